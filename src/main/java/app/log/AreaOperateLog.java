package app.log;

/**
 * An operation on an administrative area, logged with the area code.
 */
public class AreaOperateLog extends OperateLog {

    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
