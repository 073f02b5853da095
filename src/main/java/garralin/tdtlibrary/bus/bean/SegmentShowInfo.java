/*
 * Holds an int icon id and a piece of text for drawing one segment; the fields start as 0 and null
 * and change only through the setters.
 */
package garralin.tdtlibrary.bus.bean;

public class SegmentShowInfo {
    /**
     * 绘制的图标
     */
    private int  m_drawableId;
    /**
     * 绘制的文字
     */
    private CharSequence    m_sequence;

    /**
     * 获取图标
     */
    public int getDrawableId() {
        return  m_drawableId;
    }

    /**
     * 获取文字
     */
    public CharSequence getSequence() {
        return m_sequence;
    }

    /**
     * 设置图标
     */
    public void setDrawableId(int drawableId) {
        this.m_drawableId=drawableId;
    }

    /**
     * 设置文字
     */
    public void setSequence(CharSequence sequence) {
        this.m_sequence = sequence;
    }
}
