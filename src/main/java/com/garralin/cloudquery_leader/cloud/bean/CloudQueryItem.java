/*
 * Describes one queryable analysis item offered by a CloudNode, as a bean with getters and
 * setters, plus nested beans describing its image and vector tables. Two values are derived rather
 * than set directly. setExchangetext combines name and time into exchangeText and fills
 * formatedTime, and FieldsBean.getDisplayValue turns a field's raw value into display text by its
 * type. CloudAnalyseEntity copies the exchange text when it wraps an item, so setExchangetext must
 * run after name and time are set and before that wrapping.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Date;
import java.util.List;

public class CloudQueryItem {
    private String datasource;
    private String displayformat;
    private String displayname;
    private String displaytext;

    /**
     * No setter takes this value; it is derived by setExchangetext from name and time.
     */
    private String exchangeText;
    /**
     * Written only by setExchangetext. It becomes empty when time is empty, becomes the formatted
     * date when formatting succeeds, and keeps its previous value when formatting throws.
     */
    private String formatedTime;
    private String id;
    private String name;
    private String nodeId;
    private int order;
    /**
     * tableContent and tableContentApp share the TableContentBean shape. This class only stores
     * them and never reads their contents.
     */
    private TableContentBean tableContent;
    private TableContentBean tableContentApp;
    private String tablename;
    private String tag;
    /**
     * setExchangetext parses this text as a long and hands it to Date(long), which treats it as
     * milliseconds since the epoch.
     */
    private String time;

    public String getDatasource() {
        return datasource;
    }
    public String getDisplayformat() {
        return displayformat;
    }
    public String getDisplayname() {
        return displayname;
    }

    public String getDisplaytext() {
        return displaytext;
    }
    /**
     * On a newly constructed item this returns null until setExchangetext has run.
     */
    public String getExchangeText() {
        return exchangeText;
    }

    public String getFormatedTime() {
        return formatedTime;
    }
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    public String getNodeId() {
        return nodeId;
    }
    public int getOrder() {
        return order;
    }

    public TableContentBean getTableContent() {
        return tableContent;
    }

    public TableContentBean getTableContentApp() {
        return tableContentApp;
    }

    public String getTablename() {
        return tablename;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public void setDisplayformat(String displayformat) {
        this.displayformat = displayformat;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDisplaytext(String displaytext) {
        this.displaytext = displaytext;
    }

    /**
     * Rebuilds exchangeText and formatedTime from the current name and time, so call it after
     * setName and setTime; later changes to either are not picked up. With an empty or null time
     * the result is just the name, e.g. X. Otherwise it is the name, an underscore and the time
     * formatted by Constant.SDF_TEMPORAL_EXCHANGE.
     */
    public void setExchangetext() {
        String exchangeText="";
        if (TextUtils.isEmpty(getTime())){
            formatedTime = "";
            // A null name makes exchangeText null on this path. The branches below use
            // StringBuilder.append, which writes the text null instead, e.g. null_abc.
            exchangeText=getName();
        }else {
            try {
                // StringUtil.getLong receives 0 as its second argument before the number is
                // wrapped in a Date.
                Date date=new Date(StringUtil.getLong(getTime(),0));
                // The same date formatting feeds both exchangeText and formatedTime, so on success
                // exchangeText equals name + "_" + formatedTime.
                exchangeText = new StringBuilder().append(getName()).append("_").append(Constant.SDF_TEMPORAL_EXCHANGE.format(date)).toString();//显示到影像上的属性
                formatedTime = Constant.SDF_TEMPORAL_EXCHANGE.format(date);
            }catch (Exception e){
                e.printStackTrace();
                exchangeText = new StringBuilder().append(getName()).append("_").append(getTime()).toString();
            }
        }
        this.exchangeText=exchangeText;
    }


    public void setId(String id) {
        this.id = id;
    }

    /**
     * Does not refresh exchangeText; call setExchangetext again after changing the name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTableContent(TableContentBean tableContent) {
        this.tableContent = tableContent;
    }

    public void setTableContentApp(TableContentBean tableContentApp) {
        this.tableContentApp = tableContentApp;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Does not refresh exchangeText or formatedTime; call setExchangetext again after changing the
     * time.
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Prints only identifying and naming fields; time, order, nodeId and the table contents are
     * left out.
     */
    @Override
    public String toString() {
        return "CloudQueryItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", tag='" + tag + '\'' +
                ", tablename='" + tablename + '\'' +
                ", displayname='" + displayname + '\'' +
                ", displaytext='" + displaytext + '\'' +
                ", exchangeText='" + exchangeText + '\'' +
                '}';
    }

    /**
     * Pairs an image table description with a vector table description. Both start null and are
     * only stored, never interpreted in this class.
     */
    public static class TableContentBean {
        /**
         * imageTable : {"name":"FACT.TJ.Object"}
         * vectorTable : {"name":"FACT.TJ.Object","summery":true,"showothers":true,"fields":[{"type":"VARCHAR","name":"Z020","display":"影像ID","group":false},{"type":"INT","name":"V001","display":"像素数量：","group":false},{"type":"NUMBER","name":"V002","display":"总面积：","group":false},{"type":"NUMBER","name":"V003","display":"L2：","group":false},{"type":"NUMBER","name":"V004","display":"L3：","group":false},{"type":"NUMBER","name":"V005","display":"L4：","group":false},{"type":"NUMBER","name":"V006","display":"L5：","group":false},{"type":"NUMBER","name":"V007","display":"L6：","group":false},{"type":"NUMBER","name":"V008","display":"L7：","group":false},{"type":"NUMBER","name":"V009","display":"L8：","group":false},{"type":"NUMBER","name":"V010","display":"l9：","group":false},{"type":"VARCHAR","name":"V041","display":"数据分辨率：","group":false},{"type":"VARCHAR","name":"V040","display":"数据类型：","group":false},{"type":"NUMBER","name":"V045","display":"合成云量：","group":false},{"type":"NUMBER","name":"V046","display":"合成无效量：","group":false},{"type":"VARCHAR","name":"V047","display":"数据源ID：","group":false}]}
         */

        private ImageTableBean imageTable;
        private VectorTableBean vectorTable;

        public ImageTableBean getImageTable() {
            return imageTable;
        }

        public VectorTableBean getVectorTable() {
            return vectorTable;
        }

        public void setImageTable(ImageTableBean imageTable) {
            this.imageTable = imageTable;
        }

        public void setVectorTable(VectorTableBean vectorTable) {
            this.vectorTable = vectorTable;
        }

        /**
         * Describes a vector table by name, two flags and an ordered list of field descriptions.
         * fields starts null, not empty.
         */
        public static class VectorTableBean {
            /**
             * name : FACT.TJ.Object
             * summery : true
             * showothers : true
             * fields : [{"type":"VARCHAR","name":"Z020","display":"影像ID","group":false},{"type":"INT","name":"V001","display":"像素数量：","group":false},{"type":"NUMBER","name":"V002","display":"总面积：","group":false},{"type":"NUMBER","name":"V003","display":"L2：","group":false},{"type":"NUMBER","name":"V004","display":"L3：","group":false},{"type":"NUMBER","name":"V005","display":"L4：","group":false},{"type":"NUMBER","name":"V006","display":"L5：","group":false},{"type":"NUMBER","name":"V007","display":"L6：","group":false},{"type":"NUMBER","name":"V008","display":"L7：","group":false},{"type":"NUMBER","name":"V009","display":"L8：","group":false},{"type":"NUMBER","name":"V010","display":"l9：","group":false},{"type":"VARCHAR","name":"V041","display":"数据分辨率：","group":false},{"type":"VARCHAR","name":"V040","display":"数据类型：","group":false},{"type":"NUMBER","name":"V045","display":"合成云量：","group":false},{"type":"NUMBER","name":"V046","display":"合成无效量：","group":false},{"type":"VARCHAR","name":"V047","display":"数据源ID：","group":false}]
             */

            private String name;
            private boolean summery;
            private boolean showothers;
            /**
             * Each entry pairs a column definition with a raw value that getDisplayValue formats.
             */
            private List<FieldsBean> fields;

            public String getName() {
                return name;
            }

            public boolean isSummery() {
                return summery;
            }

            public boolean isShowothers() {
                return showothers;
            }

            public List<FieldsBean> getFields() {
                return fields;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSummery(boolean summery) {
                this.summery = summery;
            }

            public void setShowothers(boolean showothers) {
                this.showothers = showothers;
            }

            public void setFields(List<FieldsBean> fields) {
                this.fields = fields;
            }


            /**
             * One column of a vector table. type selects how getDisplayValue formats value, and
             * display holds the label text.
             */
            public static class FieldsBean {
                /**
                 * type : VARCHAR
                 * name : Z020
                 * display : 影像ID
                 * group : false
                 * value : xxxx
                 */

                private String type;
                private String name;
                private String display;
                private boolean group;
                private String value;

                /**
                 * Chooses formatting by the type string. VARCHAR passes the text through, NUMBER
                 * or DOUBLE parse a double and format it with Constant.DF_CLOUD_RESULT_DISPLAY,
                 * and INT parses an int and prints it in decimal. For example, type INT with value
                 * 42 returns "42".
                 */
                public String getDisplayValue(){
                    // Returns null, not "", when either value or type is missing, so callers must
                    // handle null.
                    if (value==null||type==null){
                        return null;
                    }
                    String displayValue=null;
                    // The switch is case-sensitive and knows only the listed spellings. For
                    // example, Varchar or Int reach the default branch and return null.
                    switch (type){
                        case "VARCHAR":
                        case "varchar":
                            displayValue=value;
                            break;
                        case "NUMBER":
                        case "double":
                        case "number":
                        case "DOUBLE":
                            // 0 is passed as StringUtil.getDouble's second argument. Rounding and
                            // grouping of the output depend on the DF_CLOUD_RESULT_DISPLAY
                            // pattern.
                            double dValue=StringUtil.getDouble(value,0);
                            displayValue=Constant.DF_CLOUD_RESULT_DISPLAY.format(dValue);
                            break;
                        case "INT":
                        case "int":
                            // 0 is passed as StringUtil.getInt's second argument, and the parsed
                            // int is printed back as plain decimal text.
                            int iValue=StringUtil.getInt(value,0);
                            displayValue=""+iValue;
                            break;
                        // Any other type leaves displayValue null.
                        default:
                            break;
                    }
                    return displayValue;
                }
                /**
                 * Copies all five fields into a new instance. Since they are Strings and a
                 * boolean, changing the copy through its setters never alters the original.
                 */
                public FieldsBean copy(){
                    FieldsBean itemNew=new FieldsBean();
                    itemNew.type=type;
                    itemNew.name=name;
                    itemNew.display=display;
                    itemNew.group=group;
                    itemNew.value=value;
                    return itemNew;
                }

                public String getType() {
                    return type;
                }

                public String getValue() {
                    return value;
                }

                public String getName() {
                    return name;
                }

                public String getDisplay() {
                    return display;
                }

                public boolean isGroup() {
                    return group;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setDisplay(String display) {
                    this.display = display;
                }

                public void setGroup(boolean group) {
                    this.group = group;
                }
            }
        }

        public static class ImageTableBean {
            /**
             * name : FACT.TJ.Object
             */

            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
