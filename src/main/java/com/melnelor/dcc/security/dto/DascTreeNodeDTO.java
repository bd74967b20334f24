/*
 * Tree node DTO that adds two-way links on top of TreeNodeDTO: a reference up to the parent and a
 * list down to the children.
 */
package com.melnelor.dcc.security.dto;

import com.melnelor.dcc.security.api.TreeNodeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 带上下级引用的树节点
 */
public class DascTreeNodeDTO extends TreeNodeDTO {

	private DascTreeNodeDTO parent;

	/**
	 * Starts as an empty list rather than null, so children can be added right away. setChildren
	 * replaces the list with the one passed in.
	 */
	private List<DascTreeNodeDTO> children = new ArrayList<>();

	public DascTreeNodeDTO getParent() {
		return parent;
	}

	/**
	 * Does not add this node to the parent's children list; callers keep both directions in step.
	 */
	public void setParent(DascTreeNodeDTO parent) {
		this.parent = parent;
	}

	public List<DascTreeNodeDTO> getChildren() {
		return children;
	}

	public void setChildren(List<DascTreeNodeDTO> children) {
		this.children = children;
	}
}
