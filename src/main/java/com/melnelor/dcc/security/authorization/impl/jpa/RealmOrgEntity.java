/*
 * JPA entity that links one organisation to one realm by holding both GUIDs, each mapped to a
 * column of length 38 through annotations on the getters.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.authorization.api.RealmOrg;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class RealmOrgEntity extends GUIDBaseEntity implements RealmOrg {
	private static final long serialVersionUID = 4656008097948614663L;
	String orgGuid;
	String realmGuid;
	@Override
	@Column(length = 38)
	public String getOrgGuid() {
		return orgGuid;
	}
	@Override
	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}
	@Override
	@Column(length = 38)
	public String getRealmGuid() {
		return realmGuid;
	}
	@Override
	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}
	
}
