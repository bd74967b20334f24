// Stand-in, written from the project's callers, for the maker's framework class BeanUtil.
package com.melnelor.bdf.util.base;

import com.melnelor.bdf.base.common.exception.BusinessException;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/** 反射读写字段的工具；EntityUtil 继承它。 */
public class BeanUtil {

	protected BeanUtil() {
	}

	/** The field of that name in the class or a superclass, or null. */
	public static Field getField(Class<?> cls, String name) {
		return ReflectionUtils.findField(cls, name);
	}

	/** The field of that name in the object's class or a superclass, or null. */
	public static Field getField(Object obj, String name) {
		return getField(obj.getClass(), name);
	}

	/** All fields of the class and its superclasses. */
	public static Set<Field> getAllFields(Class<?> cls) {
		Set<Field> fields = new LinkedHashSet<>();
		ReflectionUtils.doWithFields(cls, fields::add);
		return fields;
	}

	public static void makeAccessible(Field field) {
		ReflectionUtils.makeAccessible(field);
	}

	/** The value of the named field of the object, read directly. */
	public static Object getFieldValue(Object obj, String name) {
		Field field = requireField(obj, name);
		return ReflectionUtils.getField(field, obj);
	}

	/** Sets the named field of the object directly. */
	public static void setFieldValue(Object obj, String name, Object value) {
		ReflectionUtils.setField(requireField(obj, name), obj, value);
	}

	private static Field requireField(Object obj, String name) {
		Field field = getField(obj.getClass(), name);
		if (field == null) {
			throw new BusinessException("类[{0}]中没有字段[{1}]", obj.getClass().getName(), name);
		}
		makeAccessible(field);
		return field;
	}
}
