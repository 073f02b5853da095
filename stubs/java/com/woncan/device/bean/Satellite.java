package com.woncan.device.bean;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): one satellite in view.
 */
public class Satellite {
}
