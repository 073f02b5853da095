/*
 * Callback interface with a single method that receives an int media type.
 */
package com.garralin.cloudquery_leader.configtask.util;

public interface ChangeMediaTypetypeListener {
    public void onChange(int mediatype);
}
