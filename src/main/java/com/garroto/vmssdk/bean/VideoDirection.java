package com.garroto.vmssdk.bean;

/**
 * The eight directions a PTZ camera turns to.
 */
public enum VideoDirection {
    Top, Bottom, Left, Right, Left_Top, Left_Bottom, Right_Top, Right_Bottom
}
