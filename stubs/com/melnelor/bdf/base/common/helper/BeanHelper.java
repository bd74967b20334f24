// Stand-in, written from the project's callers, for the maker's framework class BeanHelper.
package com.melnelor.bdf.base.common.helper;

import com.melnelor.bdf.base.common.exception.BusinessException;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.ObjectUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Shallow copying of same-named bean properties (through Spring's BeanUtils). */
public final class BeanHelper {

	private BeanHelper() {
	}

	/** A new cls made with its no-arg constructor, filled from src; null src gives null. Props, when given, are the only ones copied. */
	public static <T> T copyProperties(Object src, Class<T> cls, String... props) {
		if (src == null) {
			return null;
		}
		T target = BeanUtils.instantiateClass(cls);
		copy(src, target, props);
		return target;
	}

	/** Element by element; null src gives null. */
	public static <T> List<T> copyProperties(Collection<?> src, Class<T> cls, String... props) {
		if (src == null) {
			return null;
		}
		List<T> list = new ArrayList<>(src.size());
		for (Object o : src) {
			list.add(copyProperties(o, cls, props));
		}
		return list;
	}

	/** Copies the listed properties (all of them when none is listed) from src into target, and returns target. */
	public static <T> T copyProperties(Object src, T target, String... props) {
		if (src != null && target != null) {
			copy(src, target, props);
		}
		return target;
	}

	/** The value of one property of every element. */
	public static <T> List<T> copyPropertyToList(Collection<?> src, Class<T> type, String property) {
		List<T> list = new ArrayList<>();
		if (src != null) {
			for (Object o : src) {
				if (o != null) {
					list.add(type.cast(PropertyAccessorFactory.forBeanPropertyAccess(o).getPropertyValue(property)));
				}
			}
		}
		return list;
	}

	/** Throws BusinessException(msgPattern, name) for the first required property that is null or empty. */
	public static void checkNullable(Object bean, String[] requiredProps, String msgPattern) {
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (String prop : requiredProps) {
			if (ObjectUtils.isEmpty(wrapper.getPropertyValue(prop))) {
				throw new BusinessException(msgPattern, prop);
			}
		}
	}

	private static void copy(Object src, Object target, String[] props) {
		if (props == null || props.length == 0) {
			BeanUtils.copyProperties(src, target);
			return;
		}
		List<String> wanted = Arrays.asList(props);
		String[] ignored = Arrays.stream(BeanUtils.getPropertyDescriptors(target.getClass()))
				.map(PropertyDescriptor::getName).filter(name -> !wanted.contains(name)).toArray(String[]::new);
		BeanUtils.copyProperties(src, target, ignored);
	}
}
