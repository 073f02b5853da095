/*
 * Declares static native methods, each returning a String, whose code comes from the native
 * library "security", which the static block loads once when the class is first initialized.
 */
package com.mitavan.survey.security;

public class JNIBridge {
    static public native String invokeFun();

    static public native String invokeFun1();

    static public native String invokeFun2();

    static public native String invokeFun3();

    static public native String invokeFun6(String first, String second, int value1, int value2, int value3, String str1, String str2, double x, double y);

    static public native String invokeFun4();

    static {
        System.loadLibrary("security");
    }
}
