/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
