/*
 * Holds field metadata as a tree of serializable beans: a regexp string plus a list of triggers,
 * each pairing one condition with a list of effects. TaskField.getMetaInfo fills it by handing its
 * f_metadata JSON text to fastjson, which matches JSON keys to these bean properties. Renaming a
 * getter or setter therefore changes which key it reads. No method here does more than store or
 * return a value.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

public class MetaInfoBean implements Serializable {

    private String regexp;
    /**
     * Null when the JSON has no triggers key, so callers must check before iterating.
     */
    private List<TriggersBean> triggers;

    public String getRegexp() {
        return regexp;
    }

    public List<TriggersBean> getTriggers() {
        return triggers;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public void setTriggers(List<TriggersBean> triggers) {
        this.triggers = triggers;
    }

    public static class TriggersBean implements Serializable {

        /**
         * Each trigger has one condition bean and its own effects list. Neither is created here,
         * so both stay null until set.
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

        public static class ConditionBean implements Serializable {

            private String type;
            private String jugde;
            /**
             * Typed as Object so that any JSON value is kept as parsed, whether text, a number or
             * a nested structure. Readers must check its runtime type.
             */
            private Object value;

            public String getType() {
                return type;
            }

            public String getJugde() {
                return jugde;
            }

            public Object getValue() {
                return value;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setJugde(String jugde) {
                this.jugde = jugde;
            }

            public void setValue(Object value) {
                this.value = value;
            }
        }

        public static class EffectsBean implements Serializable {

            /**
             * When a key is absent, the int fields stay at 0.
             */
            private int editable;
            private String targetFiled;
            private int visiable;
            private String value;

            public int getEditable() {
                return editable;
            }

            public String getTargetFiled() {
                return targetFiled;
            }

            public int getVisiable() {
                return visiable;
            }

            public String getValue() {
                return value;
            }

            public void setEditable(int editable) {
                this.editable = editable;
            }

            public void setTargetFiled(String targetFiled) {
                this.targetFiled = targetFiled;
            }

            public void setVisiable(int visiable) {
                this.visiable = visiable;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
