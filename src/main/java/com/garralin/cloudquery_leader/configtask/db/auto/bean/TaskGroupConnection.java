/*
 * Binds the older linkage JSON format, used by TaskGroupInfo.getConnection when it parses
 * f_connection. An entry holds one condition, made of a control type, a value and a judge
 * operator. It also holds a list of effects that set visible, editable, required and value on
 * named target fields. Unlike NewConnection, an entry has a single condition and no expression
 * string.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import java.util.List;

public class TaskGroupConnection {


    /**
     * condition : {"type":"ComboBoxField","value":"3","judge":"="}
     * effects : [{"visiable":0,"value":"","targetFiled":"A1_6","editable":0,"required":0},{"visiable":1,"value":"fdfff228a-59f1-42b2-9f54-daf394f7172d","targetFiled":"dchy_sflssr","editable":0,"required":0},{"visiable":1,"value":"","targetFiled":"dchy_lssqmc","editable":1,"required":1},{"visiable":1,"value":"","targetFiled":"dchy_blgy","editable":0,"required":0}]
     */

    private ConditionBean condition;
    private List<EffectsBean> effects;

    public ConditionBean getCondition() {
        return condition;
    }

    public List<EffectsBean> getEffects() {
        return effects;
    }

    public void setCondition(ConditionBean condition) {
        this.condition = condition;
    }

    public void setEffects(List<EffectsBean> effects) {
        this.effects = effects;
    }

    public static class ConditionBean {
        /**
         * type : ComboBoxField
         * value : 3
         * judge : =
         */

        private String type;
        /**
         * Declared as Object, so fastjson keeps the JSON type that arrives. The quoted "3" in the
         * sample binds as a String, while an unquoted number binds as a Number.
         */
        private Object value;
        /**
         * Comparison operator text, "=" in the sample. Nothing here checks which operator is
         * given.
         */
        private String judge;

        public String getJudge() {
            return judge;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public void setJudge(String judge) {
            this.judge = judge;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    public static class EffectsBean {
        /**
         * visiable : 0
         * value :
         * targetFiled : A1_6
         * editable : 0
         * required : 0
         */

        private int visiable;
        /**
         * The sample pairs visiable 0 and an empty value for A1_6, and visiable 1 with editable 1
         * and required 1 for dchy_lssqmc. An int key missing from the JSON stays 0.
         */
        private String value;
        private String targetFiled;
        private int editable;
        private int required;

        public int getEditable() {
            return editable;
        }

        public int getRequired() {
            return required;
        }

        public String getTargetFiled() {
            return targetFiled;
        }

        public String getValue() {
            return value;
        }

        public int getVisiable() {
            return visiable;
        }

        public void setEditable(int editable) {
            this.editable = editable;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public void setTargetFiled(String targetFiled) {
            this.targetFiled = targetFiled;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVisiable(int visiable) {
            this.visiable = visiable;
        }
    }
}
