// 替身（stand-in）：厂商框架 bdf 的 GUIDBaseEntity，按本项目的调用方编写。
package com.melnelor.bdf.framework.core.entity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

/**
 * 实体基类：自增 id，以及持久化时为空则自动生成的 guid。
 */
@MappedSuperclass
@Access(AccessType.PROPERTY)
public abstract class GUIDBaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String guid;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(length = 36, unique = true, nullable = false)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@PrePersist
	protected void generateGuid() {
		if (guid == null) {
			guid = UUID.randomUUID().toString();
		}
	}
}
