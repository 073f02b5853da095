package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * Ordered from no fill to full fill. Reordering changes each constant's ordinal.
 */
public enum PolygonFillStyle {
    NONE,  				// 不填充
    TRANSLUCENT,		// 半透明填充
    OPAQUE				// 不透明填充
}
