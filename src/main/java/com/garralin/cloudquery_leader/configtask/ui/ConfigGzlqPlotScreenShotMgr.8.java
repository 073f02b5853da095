package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
	
	// Styles for geometry
	LineStyle lineStyle;
	private PointStyle pointStyle;//标准点样式
	private PointStyle selectPointStyle;//选中点样式
	private PointStyle smallSelPointStyle;//选中节点为中心点样式
	private PointStyle lastPointStyle;
	private LineStyle selLineStyle;//选中线要素样式
	private PolygonStyle polygonStyle;//面要素样式
	private PolygonStyle selPolygonStyle;//选中面要素样式
	private LineStyle lastLineStyle;
	private TextStyle textStyle;
	private TextStyleBuilder angleTextStyleBuilder;
	private PointStyle twoLengthPointStyle;
	private PointStyle twoLengthCapturedPointStyle;
	private LineStyle twoLengthLineStyle;
	
	/**
	 * Builds every style once from mContext, which the bitmaps and text sizes need, so mContext
	 * must be set before this runs. Each style gets a fresh builder so a bitmap, dash array or
	 * colour from one never carries into the next.
	 */
	private void initGeometryStyle() {
		// point style
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		// The 0xff alpha byte makes the point fully opaque.
		pointStyleBuilder.setColor(new Color(0xffBD2828));
		pointStyleBuilder.setSize(10);
		
		pointStyle = pointStyleBuilder.buildStyle();
		
		pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		pointStyleBuilder.setSize(30);
		
		selectPointStyle = pointStyleBuilder.buildStyle();
		
		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color(0xff1AFA29));
		lastPointStyleBuilder.setSize(10);
		
		lastPointStyle = lastPointStyleBuilder.buildStyle();
		
		pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(0xff0000ff));
		pointStyleBuilder.setSize(1);
		
		smallSelPointStyle = pointStyleBuilder.buildStyle();
		
		// line style
		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xff0000ff));
		
		lineStyle = lineStyleBuilder.buildStyle();
		
		// line style
		lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xff00ff00));
		
		selLineStyle = lineStyleBuilder.buildStyle();

		lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xff0000ff));

		// The dash pattern alternates drawn and gap lengths, 4 on then 4 off. Apart from it this
		// line matches lineStyle, width 2 and opaque blue.
		FloatVector fVector = new FloatVector();
		fVector.add(4f);
		fVector.add(4f);
		lineStyleBuilder.setDasharray(fVector);

		lastLineStyle = lineStyleBuilder.buildStyle();

		// polygon style
		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		// Colours are ARGB. The 0x66 alpha is 102/255, about 40% opacity, so whatever lies under a
		// filled polygon stays visible.
		polygonStyleBuilder.setColor(new Color(0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();
		
		polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x66B1D85C));
		selPolygonStyle = polygonStyleBuilder.buildStyle();
		
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xffff0000));
		textStyleBuilder.setColor(new Color(0xffff0000));
		// Labels are drawn even where they overlap other labels.
		textStyleBuilder.setHideIfOverlapped(false);
		
		textStyle = textStyleBuilder.buildStyle();
		
		// Kept as a builder, not a built style. It has the same stroke setup as textStyle but is
		// white and smaller.
		angleTextStyleBuilder = new TextStyleBuilder();
		angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		angleTextStyleBuilder.setStrokeColor(new Color(0xffffffff));
		angleTextStyleBuilder.setColor(new Color(0xffffffff));
		angleTextStyleBuilder.setHideIfOverlapped(false);
		
		// Same colour as twoLengthLineStyle, so these points match their line.
		PointStyleBuilder twoLengthPointStyleBuilder = new PointStyleBuilder();
		twoLengthPointStyleBuilder.setColor(new Color(0xff379CF4));
		twoLengthPointStyleBuilder.setSize(10);
		
		twoLengthPointStyle = twoLengthPointStyleBuilder.buildStyle();
		
		// Uses the same bitmap and size as selectPointStyle.
		twoLengthPointStyleBuilder = new PointStyleBuilder();
		twoLengthPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		twoLengthPointStyleBuilder.setSize(30);
		
		twoLengthCapturedPointStyle = twoLengthPointStyleBuilder.buildStyle();

		// twoLengthline style
		LineStyleBuilder twoLengthlineStyleBuilder = new LineStyleBuilder();
		twoLengthlineStyleBuilder.setWidth(2);
		twoLengthlineStyleBuilder.setColor(new Color(0xff379CF4));

		twoLengthLineStyle = twoLengthlineStyleBuilder.buildStyle();
	}
	

}
