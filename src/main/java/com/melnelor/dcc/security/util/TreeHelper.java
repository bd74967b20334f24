/*
 * Rebuilds tree codes for a whole repository table. reGenTreeCode loads every entity in a fixed
 * order and groups them under their parent guid. setTreeCode then walks from the roots depth
 * first, giving each node its parent's code plus its own position. Only entities whose code
 * changes are saved.
 */
package com.melnelor.dcc.security.util;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.domain.Sort;

public class TreeHelper {

	/**
	 * 按 parentGuid 的上下级关系重新生成仓库中所有实体的 treeCode，每级 3 位，同级按 sortNo 排序。
	 * 实体须有 guid、parentGuid、treeCode、sortNo 属性；parentGuid 为空或找不到上级的实体作为根。
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void reGenTreeCode(GuidCrudRepository repo) {
		// Sorting by sortNo, then id, fixes sibling order, because the LinkedHashMap and the child
		// lists keep this order.
		List entities = repo.findAll(Sort.by("sortNo", "id"));
		Map<String, BeanWrapper> byGuid = new LinkedHashMap<>();
		for (Object entity : entities) {
			BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(entity);
			// If two entities share a guid, the later one replaces the earlier, and the earlier
			// one is never given a code.
			byGuid.put((String) bean.getPropertyValue("guid"), bean);
		}
		Map<String, List<BeanWrapper>> children = new HashMap<>();
		List<BeanWrapper> roots = new ArrayList<>();
		for (BeanWrapper bean : byGuid.values()) {
			String parentGuid = (String) bean.getPropertyValue("parentGuid");
			if (StringUtils.isBlank(parentGuid) || !byGuid.containsKey(parentGuid)) {
				roots.add(bean);
			} else {
				children.computeIfAbsent(parentGuid, k -> new ArrayList<>()).add(bean);
			}
		}
		setTreeCode(repo, roots, "", children);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void setTreeCode(GuidCrudRepository repo, List<BeanWrapper> siblings, String parentTreeCode,
			Map<String, List<BeanWrapper>> children) {
		for (int i = 0; i < siblings.size(); i++) {
			BeanWrapper bean = siblings.get(i);
			// For example, the third child of "001" gets "001003". A thousandth sibling would get
			// four digits.
			String treeCode = parentTreeCode + String.format("%03d", i + 1);
			// Skips the save when the code is already right, so a rerun on an unchanged tree
			// writes nothing.
			if (!treeCode.equals(bean.getPropertyValue("treeCode"))) {
				bean.setPropertyValue("treeCode", treeCode);
				repo.save(bean.getWrappedInstance());
			}
			// Removing the list means each child group is walked once. Entities whose parent guids
			// only form a loop are never roots, so they are never reached and keep their old code.
			List<BeanWrapper> subs = children.remove((String) bean.getPropertyValue("guid"));
			if (subs != null) {
				setTreeCode(repo, subs, treeCode, children);
			}
		}
	}
}
