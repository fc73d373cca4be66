/*
 * Finds a public method by name and parameter types through reflection, turning a missing method
 * into an unchecked IllegalArgumentException.
 */
package com.welriren.mgr.editors;

import java.lang.reflect.Method;

/**
 * 为编辑页的数据绑定查找setter等公共方法
 */
public class MethodLookup {

	/**
	 * 类c的公共方法name(参数类型types); 没有该方法时抛出IllegalArgumentException
	 */
	public static Method findMethod(Class c, String name, Class... types) {
		try {
			return c.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
