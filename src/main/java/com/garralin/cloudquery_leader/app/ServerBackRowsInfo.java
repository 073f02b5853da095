/*
 * Holds one server reply as three strings (message, rows and status). Each is read and written
 * through a plain getter and setter, with no checks or conversion.
 */
package com.garralin.cloudquery_leader.app;

public class ServerBackRowsInfo {
    private String message;
    private String rows;
    private String status;

    public String getMessage() {
        return message;
    }

    public String getRows() {
        return rows;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
