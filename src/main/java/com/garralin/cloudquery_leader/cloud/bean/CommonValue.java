/*
 * Holds up to four field descriptors of type FieldsBean, in slots fieldValue1 to fieldValue4, plus
 * a count fieldNums given at construction. Nothing in the class ties the count to how many slots
 * are filled. Slots never set stay null, so callers of getFieldValueN must handle null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CommonValue {
    /**
     * Number of slots the caller means to use. setFieldNums can change it later without clearing
     * or filling any slot.
     */
    private int fieldNums;
    //用于表明value1中装的是哪一个要素的信息
    private CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue1;
    /**
     * Slots 2 to 4 work like slot 1, each holding a separate field's information.
     */
    private CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue2;
    private CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue3;
    private CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue4;

    public CommonValue(int fieldNums) {
        this.fieldNums = fieldNums;
    }

    public int getFieldNums() {
        return fieldNums;
    }

    public CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean getFieldValue1() {
        return fieldValue1;
    }

    public CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean getFieldValue2() {
        return fieldValue2;
    }

    public CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean getFieldValue3() {
        return fieldValue3;
    }

    public CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean getFieldValue4() {
        return fieldValue4;
    }

    public void setFieldNums(int fieldNums) {
        this.fieldNums = fieldNums;
    }

    public void setFieldValue1(CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue1) {
        this.fieldValue1 = fieldValue1;
    }

    public void setFieldValue2(CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue2) {
        this.fieldValue2 = fieldValue2;
    }

    public void setFieldValue3(CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue3) {
        this.fieldValue3 = fieldValue3;
    }

    public void setFieldValue4(CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue4) {
        this.fieldValue4 = fieldValue4;
    }

}
