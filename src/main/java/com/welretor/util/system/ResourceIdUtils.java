package com.welretor.util.system;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * @类说明 通过反射获取资源ID
 */
public class ResourceIdUtils {
	/**
	 * 得到资源ID 
	 * @param context 上下文
	 * @param name 前缀+资源名称 
	 * @return
	 */
	public static int getLayoutId(Context context, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists. The same holds
		// for the three methods below.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	/**
	 * 得到资源ID 
	 * @param context 上下文
	 * @param name 前缀+资源名称 
	 * @return
	 */
	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	/**
	 * 得到资源ID 
	 * @param context 上下文
	 * @param name 前缀+资源名称 
	 * @return
	 */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * 得到资源ID 
	 * @param context 上下文
	 * @param name 前缀+资源名称 
	 * @return
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	/**
	 * 通过反射获取资源ID
	 * @param ctx
	 * @param subClassName R的内部类名
	 * @param fieldName 字段名
	 * @return
	 */
	public static int getStaticIntField(Context ctx, String subClassName, String fieldName) {
		int resId = 0;
		try {
			// The class name is built from getPackageName(), so the R class must live in that
			// package for the lookup to succeed.
			Class<?> idClass = Class.forName(ctx.getPackageName() + ".R" + "$" + subClassName);
			Field i = idClass.getField(fieldName);
			// The field is static, so the argument passed to get is ignored.
			Object o = i.get(i.getName());
			resId = Integer.parseInt(o.toString());
		} catch (Exception e) {
			Log.e("getIdByReflection error", e.getMessage());
		}
		// 0 signals any failure, the same value getIdentifier uses for "not found".
		return resId;
	}
	
	/**
	 * 通过反射获取资源ID数组
	 * @param ctx
	 * @param subClassName R的内部类名
	 * @param fieldName 字段名
	 * @return
	 */
	public static int[] getStaticIntArrayField(Context ctx, String subClassName, String fieldName) {
		int[] resId;
		try {
			Class<?> idClass = Class.forName(ctx.getPackageName() + ".R" + "$" + subClassName);
			Field i = idClass.getField(fieldName);
			// Fields read here must be int[] (for example styleable arrays). Any other type lands
			// in the catch and yields null.
			resId = (int[]) i.get(i.getName().toString());
		} catch (Exception e) {
			resId=null;
			Log.e("getIdByReflection error", e.getMessage());
		}
		return resId;
	}
}
