// Stand-in for the Alibaba IM SDK (not served by any registry): records the advice classes bound (no chat UI ever runs them).
package com.alibaba.mobileim.aop;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
	/** The class bound last to each point cut. */
	public static final Map<PointCutEnum, Class<?>> bound = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
		bound.put(pointCut, advice);
		Log.i("AliImStandIn", "bindAdvice " + pointCut + " -> " + advice);
	}
}
