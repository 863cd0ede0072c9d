/*
 * Holds fixed Chinese label strings for describing routes: distance units, walking and transit
 * steps, departure, destination and arrival, direction, stops, intersections, category and address
 * fields, and previous/next step controls. Every value is a public static final String, so
 * references to these constants are inlined into the classes that use them at compile time.
 */
package com.oblanix.map.impl;

public class RouteLabels {
	public static final String KILOMETER = "公里";
	public static final String METER = "米";
	public static final String WALK = "步行";
	public static final String HEADING_TO = "去往";
	public static final String STATION = "车站";
	public static final String DESTINATION = "目的地";
	public static final String DEPARTURE = "出发地";
	public static final String ABOUT = "大约";
	public static final String DIRECTION = "方向";
	public static final String BOARD = "上车";
	public static final String ALIGHT = "下车";
	public static final String STOP = "站";
	public static final String INTERSECTION = "交叉路口";
	public static final String CATEGORY = "类别";
	public static final String ADDRESS = "地址";
	public static final String PREVIOUS_STEP = "上一步";
	public static final String NEXT_STEP = "下一步";
	public static final String BUS = "公交";
	public static final String RIDE = "乘车";
	public static final String ARRIVE = "到达";
}
