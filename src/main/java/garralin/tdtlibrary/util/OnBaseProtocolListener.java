package garralin.tdtlibrary.util;

/**
 * Told when a protocol request (BaseProtocol) starts and when it has ended.
 */
public interface OnBaseProtocolListener {
    void onProtocolBegin();

    void onProtocolEnd();
}
