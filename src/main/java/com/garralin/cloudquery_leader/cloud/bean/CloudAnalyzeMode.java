/*
 * Maps the four analysis modes between integer codes 1 to 4 and their localized names from string
 * resources. For these four modes, getCloudAnalyzeModeByName and getCloudAnalyzeModeName are
 * inverses.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.content.Context;
import android.content.res.Resources;

import com.garralin.cloudquery_gansu.R;

public class CloudAnalyzeMode {
	
	public static final int Basic=1;
	public static final int Professional=2;
	public static final int MultiTemporal=3;
	public static final int Aggregate=4;
	
	/**
	 * Compares name exactly against each localized mode string in turn and returns the first
	 * match. It returns -1 for a null context, a null name or no match, e.g. a name with a
	 * trailing space.
	 */
	public static int getCloudAnalyzeModeByName(Context ctx,String name) {
		int mode = -1;
		if(ctx==null||name==null) return mode;
		if(name.equals(ctx.getResources().getString(R.string.str_analyze_mode_basic))) return CloudAnalyzeMode.Basic;
		if(name.equals(ctx.getResources().getString(R.string.str_analyze_mode_profression))) return CloudAnalyzeMode.Professional;
		if(name.equals(ctx.getResources().getString(R.string.str_analyze_mode_multitemporal))) return CloudAnalyzeMode.MultiTemporal;
		if(name.equals(ctx.getResources().getString(R.string.str_analyze_mode_aggregate))) return CloudAnalyzeMode.Aggregate;
		
		return mode;
	}
	
	/**
	 * Returns "" for any code outside 1 to 4 without touching the context, so an unknown mode with
	 * a null context still yields "". The four known codes need a non-null context.
	 */
	public static String getCloudAnalyzeModeName(Context ctx,int mode) {
		Resources resources;
		int resId;
		switch (mode) {
			case CloudAnalyzeMode.Basic:
				resources = ctx.getResources();
				resId = R.string.str_analyze_mode_basic;
				break;
		
			case CloudAnalyzeMode.Professional:
				resources = ctx.getResources();
				resId = R.string.str_analyze_mode_profression;
				break;
		
			case CloudAnalyzeMode.MultiTemporal:
				resources = ctx.getResources();
				resId = R.string.str_analyze_mode_multitemporal;
				break;
				
			case CloudAnalyzeMode.Aggregate:
				resources = ctx.getResources();
				resId = R.string.str_analyze_mode_aggregate;
				break;
		
			default:
				return "";
		}
		
		return resources.getString(resId);
	}
	
}
