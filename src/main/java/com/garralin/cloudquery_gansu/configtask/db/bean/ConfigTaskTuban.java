/*
 * One item made of a TaskField list, a type code and a selection flag; getShareJson writes only
 * type and the fields, so isChose never appears in the JSON form.
 */
package com.garralin.cloudquery_gansu.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTuban implements Serializable {

    private List<TaskField> taskFields;
    private int type;
    private boolean isChose;

    /**
     * Each TaskField's own getShareJson becomes one array element in list order, so an empty list
     * yields an empty taskFields array next to type.
     */
    public JSONObject getShareJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);

            JSONArray taskFieldsArray = new JSONArray();
            for (TaskField taskField:taskFields) {
                JSONObject shareJson = taskField.getShareJson();
                taskFieldsArray.put(shareJson);
            }
            jsonObject.put("taskFields",taskFieldsArray);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    public List<TaskField> getTaskFields() {
        return taskFields;
    }

    public int getType() {
        return type;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public void setTaskFields(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    public void setType(int type) {
        this.type = type;
    }
}
