package app.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One user operation written to the operate log (see LogUtils2.saveOperateLog): its type, the
 * time it was done (kept as yyyy-MM-dd HH:mm:ss) and whether it succeeded.
 */
public class OperateLog {

    private String type;
    private String time;
    private boolean success;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
