/*
 * Turns organisations, users and roles into TreeNodeDTO nodes for one mixed tree. Each node is
 * marked with treeNodeType org, user or role and linked to its parent by id and guid.
 */
package com.melnelor.dcc.security.util;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;

public class TreeNodeDTOHelper {

	/**
	 * 机构节点
	 */
	public static TreeNodeDTO transformToTreeNode(Org org) {
		TreeNodeDTO node = new TreeNodeDTO();
		node.setId(org.getId());
		node.setGuid(org.getGuid());
		// The short name, not the full name, becomes the label.
		node.setName(org.getShortName());
		// A missing parent id becomes 0 rather than null.
		node.setParentId(org.getParentId() == null ? 0 : org.getParentId());
		node.setParentGuid(org.getParentGuid());
		node.setTreeNodeType("org");
		node.setObjectType(org.getOrgType());
		// TreeNodeDTO has no sortNo field, so the value goes into extMap, with -1 when unset.
		node.getExtMap().put("sortNo", org.getSortNo() == null ? -1 : org.getSortNo());
		return node;
	}

	/**
	 * 用户节点，上级为所在机构（可为空）
	 */
	public static TreeNodeDTO transformToTreeNode(User user, Org parentOrg) {
		TreeNodeDTO node = new TreeNodeDTO();
		node.setId(user.getId());
		node.setGuid(user.getGuid());
		node.setName(user.getUserName());
		// extStr carries the login name for user nodes.
		node.setExtStr(user.getLoginName());
		// With no organisation, or with one that has no id, the parent id is 0; the parent guid is
		// null only when there is no organisation.
		node.setParentId(parentOrg == null || parentOrg.getId() == null ? 0 : parentOrg.getId());
		node.setParentGuid(parentOrg == null ? null : parentOrg.getGuid());
		node.setTreeNodeType("user");
		node.getExtMap().put("sortNo", user.getSortNo() == null ? -1 : user.getSortNo());
		return node;
	}

	/**
	 * 角色节点，上级为 parentGuid 对应的节点
	 */
	public static TreeNodeDTO transformToTreeNode(Role role, String parentGuid) {
		TreeNodeDTO node = new TreeNodeDTO();
		node.setId(role.getId());
		node.setGuid(role.getGuid());
		node.setName(role.getRoleName());
		// Role nodes get neither a parent id nor a sortNo entry, only the given parent guid.
		node.setParentGuid(parentGuid);
		node.setTreeNodeType("role");
		node.setObjectType(role.getRoleType());
		return node;
	}
}
