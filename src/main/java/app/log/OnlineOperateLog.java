package app.log;

/**
 * An operation logged with whether it was done online.
 */
public class OnlineOperateLog extends OperateLog {

    private boolean online;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
