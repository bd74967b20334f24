/*
 * Static helpers for entity objects: reflective copying of string maps and single fields into
 * beans, length and pattern checks, and conversion of entities, lists and pages into DTOs. They
 * also cover batched lookup by GUID, in-place de-duplication and search by property. Reflective
 * paths resolve a Field, make it accessible, then read or write it. Map2Entity sends every value
 * through setFieldValue, which picks a conversion from the field's declared type. Page conversions
 * rebuild a page around converted content, keeping the source's number, size and total count.
 * Failures surface as BusinessException.
 */
package com.melnelor.dcc.security.util;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.framework.api.page.PageImpl;
import com.melnelor.bdf.framework.api.page.PageRequest;
import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class EntityUtil extends BeanUtil {
	static Logger logger = LoggerFactory.getLogger(EntityUtil.class);

	/**
	 * Returns the zero-based pageIndex-th slice of pageSize items, clipped at the list end. For
	 * pageIndex 2 and pageSize 10 it copies indices 20 through 29, and a list of 25 yields only 20
	 * to 24. A page past the end gives an empty list.
	 */
	public static <T> List<T> getSubList(List<T> set, int pageIndex, int pageSize) {
		List<T> list = new ArrayList<T>();
		for (int i = pageIndex * pageSize; i < (pageIndex + 1) * pageSize && i < set.size(); i++) {
			list.add(set.get(i));
		}
		return list;
	}

	/**
	 * 将Map转换成指定类型的实体类型对象
	 */
	public static <T> T Map2Entity(Map<String, String> map, Class<T> clazz) {
		// Creates the instance through the no-arg constructor, then sets each non-static,
		// non-final field whose name is a map key; keys with no matching field are ignored.
		// Returns null when the map or the field set is empty, and wraps any failure, parse errors
		// included, in a BusinessException.
		Set<String> keySet = map.keySet();

		Set<Field> fields = getAllFields(clazz);
		if (CollectionUtil.isEmpty(keySet) || CollectionUtil.isEmpty(fields))
			return null;
		try {
			T instance = clazz.newInstance();
			Iterator<Field> fit = fields.iterator();
			while (fit.hasNext()) {
				Field field = fit.next();
				String name = field.getName();
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					// static或final字段不处理
					continue;
				}
				if (!keySet.contains(name))
					continue;
				setFieldValue(instance, field, map.get(name));
			}
			return instance;
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	/**
	 * The default date pattern is year-month-day hour:minute:second, with a fresh formatter for
	 * each call.
	 */
	private static <T> void setFieldValue(T instance, Field field, String value)
			throws IllegalAccessException, ParseException {
		setFieldValue(instance,  field,  value, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	private static <T> void setFieldValue(T instance,
			Field field, String value, DateFormat format) throws IllegalAccessException, ParseException {
		try {
			makeAccessible(field);

			Type valueType = field.getGenericType();

			// Matches on the type's string form, so a primitive and its boxed type share a case;
			// int and Integer both go through Integer.valueOf. Fields of any other type are left
			// untouched. A null or non-numeric number value throws NumberFormatException, which is
			// an IllegalArgumentException and so is logged and rethrown below. Any boolean text
			// other than "true", ignoring case, gives false.
			switch (valueType.toString()) {
			case "int":
			case "class java.lang.Integer":
				field.set(instance, Integer.valueOf(value));
				break;
			case "long":
			case "class java.lang.Long":
				field.set(instance, Long.valueOf(value));
				break;
			case "double":
			case "class java.lang.Double":
				field.set(instance, Double.valueOf(value));
				break;
			case "float":
			case "class java.lang.Float":
				field.set(instance, Float.valueOf(value));
				break;
			case "boolean":
			case "class java.lang.Boolean":
				field.set(instance, Boolean.valueOf(value));
				break;
			case "class java.lang.String":
				field.set(instance, value);
				break;
			// An all-digit string is read as epoch milliseconds, so "0" becomes the epoch start;
			// anything else, a negative number included, is parsed with the date pattern.
			case "class java.util.Date":
				// 用户同步的发送方（fastjson）把日期写成毫秒数
				field.set(instance, StringUtils.isNumeric(value) ? new Date(Long.valueOf(value)) : format.parse(value));
				break;
			}
		} catch (IllegalArgumentException e) {
			logger.error(String.format("尝试为【%s】对象的【%s】属性设置参数失败，出现了参数（IllegalArgumentException）异常！", field.getDeclaringClass().getName(), field.getName()), e);
			throw new BusinessException(e, "尝试为【{0}】对象的【{1}】属性设置参数失败，出现了参数（IllegalArgumentException）异常！", field.getDeclaringClass().getName(), field.getName());
		}
	}

	/**
	 * Reads the named field from newEntity reflectively and writes it into oldEntity through the
	 * inherited name-based setFieldValue, then returns oldEntity. A name with no matching field
	 * throws BusinessException.
	 */
	public static <T> T updateEntity(T oldEntity, T newEntity, String fieldStr)
			throws IllegalArgumentException, IllegalAccessException {
		Field field = getField(newEntity.getClass(), fieldStr);

		if (field == null) {
			throw new BusinessException(String.format("没有在找到源[Class=%s]的属性%s", newEntity == null ? null : newEntity.getClass().toString(), fieldStr));
		}

		makeAccessible(field);
		Object value = field.get(newEntity);

		setFieldValue(oldEntity, fieldStr, value);
		return oldEntity;
	}
	
	/**
	 * Reads one named field reflectively and throws BusinessException when the class has no such
	 * field.
	 */
	public static <T> Object getObjectFieldValue( T objEntity,  String fieldStr)
			throws IllegalArgumentException, IllegalAccessException {
		Object value = null;
		Field field = getField(objEntity.getClass(), fieldStr);

		if (field == null) {
			throw new BusinessException(String.format("没有在找到源[Class=%s]的属性%s", objEntity == null ? null : objEntity.getClass().toString(), fieldStr));
		}

		makeAccessible(field);
		value = field.get(objEntity);
		return value;
	}

	/**
	 * 检查字段的长度是否合法
	 * 如果不合法抛出BusinessException
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param fieldValue
	 *            字段值
	 * @param minLength
	 *            允许的最小长度
	 * @param maxLength
	 *            允许的最大长度
	 */
	public static void checkFieldLength(String fieldName, String fieldValue, int minLength, int maxLength) {
		// Bounds are inclusive and null always fails. With minLength 2 and maxLength 4, "ab" and
		// "abcd" pass, while "a" and "abcde" throw.
		if (fieldValue == null) {
			throw new BusinessException("字段{0}的长度不符合规范。", fieldName);
		}
		if (fieldValue.length() >= minLength && fieldValue.length() <= maxLength) {
			return;
		}
		throw new BusinessException("字段{0}的长度不符合规范。", fieldName);
	}

	/**
	 * This overload checks the number itself against the bounds, not its digit count: with bounds
	 * 1 and 10, 10 passes and 11 throws.
	 */
	public static void checkFieldLength(String fieldName, Integer fieldValue, int minLength, int maxLength) {
		if (fieldValue == null) {
			throw new BusinessException("字段{0}的长度不符合规范。", fieldName);
		}
		if (fieldValue >= minLength && fieldValue <= maxLength) {
			return;
		}
		throw new BusinessException("字段{0}的长度不符合规范。", fieldName);
	}

	public static void checkFieldValue(String fieldName, String fieldValue, String regex) {
		// String.matches needs the whole value to match, so the pattern \d+ rejects "12a". A null
		// value throws NullPointerException rather than the BusinessException.
		if (fieldValue.matches(regex))
			return;
		throw new BusinessException("字段{0}不符合规范。", fieldName);
	}

	/**
	 * Accepts a mix of GUID strings and Role objects and takes each Role's GUID. Elements of any
	 * other type, and nulls, are skipped.
	 */
	public static List<String> getEntityGuids(Collection rolesOrRoleGuids) {
		List<String> roleGuids = new ArrayList<>();
		for (Object role : rolesOrRoleGuids) {
			if (role instanceof String) {
				roleGuids.add((String) role);
			} else if (role instanceof Role) {
				roleGuids.add(((Role) role).getGuid());
			}
		}
		return roleGuids;
	}

	/**
	 * 将一个组织的实体对象转为组织对象
	 */
	@Deprecated
	public static OrgDTO convertToOrgVo(Org org) {
		// Copies the listed fields one by one; a null org yields null, and fields not listed here
		// stay unset in the DTO.
		OrgDTO vo = null;
		if (org != null) {
			vo = new OrgDTO();
			vo.setCreateDate(org.getCreateDate());
			vo.setFullName(org.getFullName());
			vo.setGuid(org.getGuid());
			vo.setId(org.getId());
			vo.setOrgCode(org.getOrgCode());
			vo.setOrgType(org.getOrgType());
			vo.setParentGuid(org.getParentGuid());
			vo.setParentId(org.getParentId());
			vo.setPy(org.getPy());
			vo.setRemark(org.getRemark());
			vo.setResponsibility(org.getResponsibility());
			vo.setShortName(org.getShortName());
			vo.setSortNo(org.getSortNo());
			vo.setState(org.getState());
			vo.setTreeCode(org.getTreeCode());
		}
		return vo;
	}

	@Deprecated
	public static UserDTO convertToUserVo(User user) {
		UserDTO vo = null;
		if (user != null) {
			vo = new UserDTO();
			vo.setCreateDate(user.getCreateDate());
			vo.setEmail(user.getEmail());
			vo.setGuid(user.getGuid());
			vo.setIconUrl(user.getIconUrl());
			vo.setId(user.getId());
			vo.setLastOnlineDate(user.getLastOnlineDate());
			vo.setLoginName(user.getLoginName());
			vo.setLoginFailCount(user.getLoginFailCount());
			vo.setMobilephone(user.getMobilephone());
			vo.setPostcode(user.getPostcode());
			vo.setPy(user.getPy());
			vo.setRemark(user.getRemark());
			vo.setSortNo(user.getSortNo());
			vo.setJobNumber(user.getJobNumber());
			vo.setIsInStaff(user.getIsInStaff());
			vo.setState(user.getState());
			vo.setTelephone(user.getTelephone());
			vo.setUserName(user.getUserName());
			vo.setIsLocked(user.getIsLocked());
			vo.setUserType(user.getUserType());
		}
		return vo;
	}

	/**
	 * 将一个组织的实体对象列表转为组织对象的列表
	 */
	@Deprecated
	public static List<OrgDTO> convertToOrgVo(List<Org> orgs) {
		List<OrgDTO> orgVos = new ArrayList<>();
		// A null or empty list returns an empty list, never null, and a null element becomes a
		// null entry.
		if (!CollectionUtils.isEmpty(orgs)) {
			for (Org org : orgs)
				orgVos.add(convertToOrgVo(org));
		}
		return orgVos;
	}

	@Deprecated
	public static List<UserDTO> convertToUserVo(List<User> users) {
		List<UserDTO> userVos = new ArrayList<>();
		if (!CollectionUtils.isEmpty(users)) {
			for (User user : users)
				userVos.add(convertToUserVo(user));
		}
		return userVos;
	}

	/**
	 * 将一个组织的实体对象分页列表转为组织对象的分页列表
	 */
	@Deprecated
	public static Page<OrgDTO> convertToOrgVo(Page<Org> orgs) {
		// Keeps the source page's number, size and total so the paging data survives; only the
		// content is converted.
		List<OrgDTO> orgVos = convertToOrgVo(orgs.getContent());
		Pageable pageable = new PageRequest(orgs.getNumber(), orgs.getSize());
		return new PageImpl<OrgDTO>(orgVos, pageable, orgs.getTotalElements());
	}

	@Deprecated
	public static Page<UserDTO> convertToUserVo(Page<User> users) {
		List<UserDTO> userVos = convertToUserVo(users.getContent());
		Pageable pageable = new PageRequest(users.getNumber(), users.getSize());
		return new PageImpl<UserDTO>(userVos, pageable, users.getTotalElements());
	}

	@Deprecated
	public static Page<RoleDTO> convertToRoleVo(Page<Role> roles) {
		// Role content goes through a generic property copy into RoleDTO instead of a hand-written
		// mapping.
		List<RoleDTO> roleVos = BeanHelper.copyProperties(roles.getContent(), RoleDTO.class);
		Pageable pageable = new PageRequest(roles.getNumber(), roles.getSize());
		return new PageImpl<RoleDTO>(roleVos, pageable, roles.getTotalElements());
	}

	public static <T,S> Page<T>  convertPage(Page<S>  source, Class<T> clazz ) {
		Pageable pageable = new PageRequest(source.getNumber(), source.getSize());
		return new PageImpl<T>(BeanHelper.copyProperties(source.getContent(),clazz), pageable, source.getTotalElements());
	}
	
	/** 大批量的批量查询，超过1000个guid时按每批500个分段查询后合并结果
	 */
	public static List findByGuidInBigSize(GenericDmn dmn, List<String> guids) {
		// Below 1000 GUIDs one query is made. Otherwise batches of 500 are queried and merged into
		// an insertion-ordered set, which drops entities returned twice. For 1200 GUIDs the
		// batches cover 0-499, 500-999 and 1000-1199, and count reaching 1500 ends the loop.
		// Exactly 1000 gives two batches.
		if (guids.size() < 1000)
			return dmn.findByGuids(guids);
		else {
			Set entitySet = new LinkedHashSet<>();
			int index = 0;
			int size = 500;
			int count = 0;
			do {
				List<String> list = EntityUtil.getSubList(guids, index++, size);
				entitySet.addAll(dmn.findByGuids(list));
				count += size;
			} while (count < guids.size());
			return new ArrayList(entitySet);
		}
	}
	/** 去除重复的guid实体，或者任意类型的列表
	 * @param lists
	 */
	public static void removeDuplicate(List lists) {
		// Removes every null first, because removeAll with a one-null list drops all nulls; this
		// leaves the first element below non-null.
		if (!CollectionUtils.isEmpty(lists)) {
			List nullList = new ArrayList();
			nullList.add(null);
			lists.removeAll(nullList);
		}
		if (CollectionUtils.isEmpty(lists))
			return;
		
		// The first element's type picks the comparison for the whole list: GUID equality for
		// entities, string equality for strings, equals otherwise. The casts require every element
		// to share that type.
		Object firstElement = lists.iterator().next();
		if (firstElement instanceof GUIDBaseEntity) {
			// For each i, the inner loop walks from the end down to i+1 and removes later matches,
			// so the first occurrence survives and order is kept: [a, b, a, c, a] becomes [a, b,
			// c].
			for (int i = 0; i < lists.size() - 1; i++) {
				for (int j = lists.size() - 1; j > i; j--) {
					GUIDBaseEntity entityJ = (GUIDBaseEntity) lists.get(j);
					GUIDBaseEntity entityI = (GUIDBaseEntity) lists.get(i);
					if (StringUtils.equals(entityJ.getGuid(), entityI.getGuid())) {
						lists.remove(j);
					}
				}
			}
		} else if (firstElement instanceof String) {
			for (int i = 0; i < lists.size() - 1; i++) {
				for (int j = lists.size() - 1; j > i; j--) {
					String sj = (String) lists.get(j);
					String si = (String) lists.get(i);
					if (StringUtils.equals(sj, si)) {
						lists.remove(j);
					}
				}
			}
		} else {
			for (int i = 0; i < lists.size() - 1; i++) {
				for (int j = lists.size() - 1; j > i; j--) {
					Object oj = lists.get(j);
					Object oi = lists.get(i);
					if (oj.equals(oi)) {
						lists.remove(j);
					}
				}
			}
		}
	}

	
	/**
	 * Returns the first element whose named property equals propertyValue, or null if none does.
	 * Elements without that field are skipped, and a null propertyValue matches only a null
	 * property.
	 */
	public static <T> T find(Collection<T> collection, String propertyName, Object propertyValue) {
		T obj = null;

		if (CollectionUtils.isNotEmpty(collection)) {
			for (T t : collection) {
				Field field = getField(t, propertyName);
				if (field == null)
					continue;
				makeAccessible(field);
				try {
					Object value = field.get(t);
					if (equal(propertyValue, value)) {
						obj = t;
						return obj;
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
		return obj;
	}
	
	/**
	 * Null-aware equality: null equals only null; otherwise the first argument's equals decides.
	 */
	static boolean equal(Object value, Object obj) {
		if (value == null) {
			return value == obj;
		}
		return value.equals(obj);
	}
}
