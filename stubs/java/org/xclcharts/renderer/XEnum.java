/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.renderer;

public class XEnum {
    public enum SliceLabelStyle { INSIDE, OUTSIDE, BROKENLINE, HIDE }

    public enum LabelLinePoint { NONE, BEGIN, END, ALL }

    public enum DotStyle { DOT, RECT, TRIANGLE, HIDE }

    public enum DyLineStyle { Cross, Horizontal, Vertical, BackwardDiagonal }

    public enum Direction { VERTICAL, HORIZONTAL }
}
