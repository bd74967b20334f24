/*
 * JPA entity linking one user GUID to one app GUID that the user manages. AppManagerRepo joins
 * these rows to users and apps. This class declares no unique constraint on the pair.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.authorization.api.AppManager;

import javax.persistence.Entity;

@Entity
public class AppManagerEntity extends GUIDBaseEntity implements  AppManager {
	private static final long serialVersionUID = -6000862016968544165L;
	
	protected String userGuid;
	
	protected String appGuid;

	@Override
	public String getUserGuid() {
		return userGuid;
	}

	@Override
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@Override
	public String getAppGuid() {
		return appGuid;
	}

	@Override	
	public void setAppGuid(String appGuid) {
		this.appGuid = appGuid;
	}
	
}
