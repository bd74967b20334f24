/*
 * JPA entity linking one user GUID to one realm GUID that the user manages. It only holds these
 * two values for the RealmManager interface and declares no constraint against storing the same
 * pair twice.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.authorization.api.RealmManager;

import javax.persistence.Entity;

@Entity
public class RealmManagerEntity extends GUIDBaseEntity implements  RealmManager{

	private static final long serialVersionUID = 4672047189574729964L;
	
	protected String userGuid;
	
	protected String realmGuid;

	@Override
	public String getUserGuid() {
		return userGuid;
	}

	@Override
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@Override
	public String getRealmGuid() {
		return realmGuid;
	}

	@Override
	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}
	
	
}
