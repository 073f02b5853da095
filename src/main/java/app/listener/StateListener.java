/*
 * Receives callbacks for an updated item at a position, a new count, and a status code.
 */
package app.listener;

/**
 * 状态监听器接口
 */
public interface StateListener {
    void onItemUpdated(StateItem item, int position);
    
    void onCountChanged(int size);
    
    void onStatusChanged(int state);
}
