package garralin.tdtlibrary.util;

/**
 * A callback carrying an object, a code and a second object (e.g. a dialog being cancelled).
 */
public interface ICallBack {
    void callBack(Object obj, int code, Object extra);
}
