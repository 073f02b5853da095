/*
 * Holds one storage operation record and renders it as a pipe-separated line through toString.
 * Version "1", category "Storage" and format "HTTP+XML" are fixed at creation, and the creation
 * time is the moment of construction. Callers add the update time, error code and error message
 * through setters, and the time-text getters format the Date fields on demand.
 */
package app.log2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OperationRecord {
    private String sourceId;
    private String extra;
    private String detail;
    private String description;
    private String remark = "";
    private String createTimeText;
    private String version = "1";
    private String category = "Storage";
    private String format = "HTTP+XML";
    private String updateTimeText;
    private String errorCode;
    private String errorMessage;
    private Date updatedAt;
    private Date createdAt = new Date();

    /**
     * The name argument is not stored; extra and detail start empty.
     */
    public OperationRecord(String targetId, String name, String description) {
        this.sourceId = targetId;
        this.extra = "";
        this.detail = "";
        this.description = description;
    }

    public String getVersion() {
        return this.version;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getCategory() {
        return this.category;
    }

    public String getFormat() {
        return this.format;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * No shown code sets createTimeText, so each call formats createdAt as "yyyy-MM-dd HH:mm:ss"
     * in the default time zone with a new formatter.
     */
    public String getCreateTimeText() {
        if (this.createTimeText == null && this.createdAt != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.format(this.createdAt);
        }

        return this.createTimeText;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getUpdateTimeText() {
        // Returns null until setUpdatedAt supplies a Date.
        if (this.updateTimeText == null && this.updatedAt != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.format(this.updatedAt);
        }

        return this.updateTimeText;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setErrorCode(String code) {
        this.errorCode = code;
    }

    public void setUpdatedAt(Date time) {
        this.updatedAt = time;
    }

    public void setError(String code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    @Override
    public String toString() {
        // Twelve fields, each followed by "|". Remark, update time, description and the error
        // fields print empty when null, while a null source id prints "null". For example, a new
        // record for source b1 with description put gives
        // "Storage|1|HTTP+XML|b1||||<created>||put|||".
        return this.getCategory() + "|" + this.getVersion() + "|" + this.getFormat() + "|" + this.getSourceId() + "|" + this.getExtra() + "|" + this.getDetail() + "|" + (this.getRemark() == null ? "" : this.getRemark()) + "|" + this.getCreateTimeText() + "|" + (this.getUpdateTimeText() == null ? "" : this.getUpdateTimeText()) + "|" + (this.getDescription() == null ? "" : this.getDescription()) + "|" + (this.getErrorCode() != null ? this.getErrorCode() : "") + "|" + (this.getErrorMessage() != null ? this.getErrorMessage() : "") + "|";
    }
}
