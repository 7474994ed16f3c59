/*
 * Resolves resource IDs from keys shaped like "R.type.name", either through
 * Resources.getIdentifier or by reflecting on the app's generated R class.
 */
package com.xxx.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {
	/**
	 * Loads <package>.R, finds the nested class whose simple name is clsName and reads its static
	 * field name; returns null if any step fails.
	 */
	private static Object getRFieldValue(Context context, String name, String clsName) {
		String r_name = context.getPackageName() + ".R";
		try {
			Class<?> cls = Class.forName(r_name);
			for (Class<?> item : cls.getClasses()) {
				if (item.getSimpleName().equals(clsName)) {
					for (Field field : item.getFields()) {
						if (field.getName().equals(name)) {
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getIdentifier(Context context, String key) {
		if (key != null) {
			// Split with limit 3: "R.drawable.icon" gives type drawable and name icon; fewer than
			// three parts returns 0.
			String[] name = key.split("\\.", 3);
			if (name.length == 3) {
				return context.getResources().getIdentifier(name[2], name[1], context.getPackageName());
			}
		}
		return 0;
	}
	
	public static int getResource(Context context, String key) {
		int ret = 0;
		// Unlike getIdentifier, key must not be null here.
		String[] name = key.split("\\.", 3);
		if (name.length == 3) {
			Object obj = getRFieldValue(context, name[2], name[1]);
			if (obj != null) {
				ret = (Integer) obj;
			}
		}
		return ret;
	}
	
	public static int[] getResouceArray(Context context, String key) {
		int[] ret;
		String[] name = key.split("\\.", 3);
		if (name.length == 3) {
			Object obj = getRFieldValue(context, name[2], name[1]);
			// A missing field gives an empty array rather than null.
			ret = obj == null ? new int[0] : (int[]) obj;
		} else {
			ret = new int[0];
		}
		return ret;
	}
}
