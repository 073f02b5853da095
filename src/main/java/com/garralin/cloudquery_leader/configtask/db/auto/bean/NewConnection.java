/*
 * Binds one entry of a JSON linkage list. Each entry holds a target field name and a list of
 * conditions. Each condition carries an expression string, the fields it reads, display texts, an
 * optional correctness check and a list of effects that set visible, required, editable and value
 * flags on a target field. The classes have plain getters and setters and no logic, which suits
 * fastjson binding, and TaskGroupInfo.getNewConnection parses f_connection into these. JSON
 * property names, including the spellings targetFiled and visiable, must match the accessor names
 * for values to be filled.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import java.util.List;

public class NewConnection {

    /**
     * targetFiled : source110_1
     * conditions : [{"condition":"1","conditionsName":"显示","conditionsDesc":"目标字段勾选","fields":"xm_X,qlrmc","effects":[{"targetFiled":"source110_2","visiable":1,"required":0,"editable":0,"valueFields":"","value":"房地产开发"},{"targetFiled":"source110_2","visiable":1,"required":1,"editable":1,"valueFields":"","value":"国有"}]},{"condition":"1&&1&&or(1,2)","conditionsDesc":"111","conditionsName":"222","effects":[{"editable":0,"required":0,"targetFiled":"source110_2","value":"","valueFields":"11","visiable":1}],"fields":"qlrmc","correctCheck":{"errorMessage":"24","valueFields":"xm_Project","ruleConfig":"testA"}}]
     */

    private String targetFiled;
    /**
     * Stays null when the JSON has no conditions key, so callers test it before iterating, as
     * TaskGroupInfo.hasNotnullConnection does.
     */
    private List<ConditionsBean> conditions;

    /**
     * One rule for the target. condition holds an expression string, such as "1" or
     * "1&&1&&or(1,2)" in the sample above. fields is a comma-separated list such as "xm_X,qlrmc",
     * and effects lists the changes the rule carries.
     */
    public static class ConditionsBean {
        /**
         * condition : 1
         * conditionsName : 显示
         * conditionsDesc : 目标字段勾选
         * fields : xm_X,qlrmc
         * effects : [{"targetFiled":"source110_2","visiable":1,"required":0,"editable":0,"valueFields":"","value":"房地产开发"},{"targetFiled":"source110_2","visiable":1,"required":1,"editable":1,"valueFields":"","value":"国有"}]
         */

        private String condition;
        private String conditionsName;
        private String conditionsDesc;
        private String fields;

        /**
         * Optional validation block. It stays null for a condition whose JSON lacks correctCheck,
         * as in the first sample condition.
         */
        private CorrectCheckBean correctCheck;
        private List<EffectsBean> effects;

        public String getCondition() {
            return condition;
        }

        public String getConditionsDesc() {
            return conditionsDesc;
        }

        public String getConditionsName() {
            return conditionsName;
        }

        public CorrectCheckBean getCorrectCheck() {
            return correctCheck;
        }

        public List<EffectsBean> getEffects() {
            return effects;
        }

        public String getFields() {
            return fields;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setConditionsDesc(String conditionsDesc) {
            this.conditionsDesc = conditionsDesc;
        }

        public void setConditionsName(String conditionsName) {
            this.conditionsName = conditionsName;
        }

        public void setCorrectCheck(CorrectCheckBean correctCheck) {
            this.correctCheck = correctCheck;
        }

        public void setEffects(List<EffectsBean> effects) {
            this.effects = effects;
        }

        public void setFields(String fields) {
            this.fields = fields;
        }

        /**
         * correctCheck and effects are printed through their own toString. Neither nested class
         * overrides it, so they show as default object identities.
         */
        @Override
        public String toString() {
            return "ConditionsBean{" +
                    "conditionsName='" + conditionsName + '\'' +
                    ", conditionsDesc='" + conditionsDesc + '\'' +
                    ", condition='" + condition + '\'' +
                    ", fields='" + fields + '\'' +
                    ", correctCheck=" + correctCheck +
                    ", effects=" + effects +
                    '}';
        }

    /**
     * targetFiled : source110_2
     * visiable : 1
     * required : 0
     * editable : 0
     * valueFields :
     * value : 房地产开发
     */

        public static class EffectsBean {
            /**
             * visiable, required and editable hold 0 or 1 in the sample data. A key missing from
             * the JSON leaves its int at 0.
             */
            private String targetFiled;
            private int visiable;
            private int required;
            private int editable;
            /**
             * In the samples one of valueFields and value is empty. One effect has valueFields ""
             * with value "国有", and another has valueFields "11" with value "".
             */
            private String valueFields;
            private String value;
            /**
             * Not present in the sample JSON, so it stays null unless the JSON or a caller sets
             * it.
             */
            private String domain;

            public String getDomain() {
                return domain;
            }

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

            public String getValueFields() {
                return valueFields;
            }

            public int getVisiable() {
                return visiable;
            }

            public void setDomain(String domain) {
                this.domain = domain;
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

            public void setValueFields(String valueFields) {
                this.valueFields = valueFields;
            }

            public void setVisiable(int visiable) {
                this.visiable = visiable;
            }
        }

    /**
     * correctCheck : {"errorMessage":"24","valueFields":"xm_Project","ruleConfig":"testA"}
     */

        public static class CorrectCheckBean {
            /**
             * errorMessage : 24
             * valueFields : xm_Project
             * ruleConfig : testA
             */

            private String errorMessage;
            /**
             * In the sample, errorMessage is "24", valueFields is "xm_Project" and ruleConfig is
             * "testA".
             */
            private String valueFields;
            private String ruleConfig;

            public String getErrorMessage() {
                return errorMessage;
            }

            public String getRuleConfig() {
                return ruleConfig;
            }

            public String getValueFields() {
                return valueFields;
            }

            public void setErrorMessage(String errorMessage) {
                this.errorMessage = errorMessage;
            }

            public void setRuleConfig(String ruleConfig) {
                this.ruleConfig = ruleConfig;
            }

            public void setValueFields(String valueFields) {
                this.valueFields = valueFields;
            }
        }

    }

    /**
     * Returns the held list itself, so a caller that changes it changes this object.
     */
    public List<ConditionsBean> getConditions() {
        return conditions;
    }

    public String getTargetFiled() {
        return targetFiled;
    }

    public void setConditions(List<ConditionsBean> conditions) {
        this.conditions = conditions;
    }

    public void setTargetFiled(String targetFiled) {
        this.targetFiled = targetFiled;
    }
}
