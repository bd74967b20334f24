/*
 * Spring component giving domain operations over station records, mostly by delegating to
 * StationRepo, which it also hands to the generic base class through getRepository. Role
 * assignment is keyed by the organisation, user and role GUID triple. Adding first looks up the
 * triple and creates a record only when none exists, while removal and bulk deletions go straight
 * to the repository. The remaining methods read organisations, roles or role GUIDs linked through
 * stations.
 */
package com.melnelor.dcc.security.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.account.api.StationDmn;
import com.melnelor.dcc.security.account.entity.StationEntity;
import com.melnelor.dcc.security.account.repo.StationRepo;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.Station;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StationDmnImpl extends GenericDmnImpl<StationEntity, Integer> implements StationDmn {

	@Autowired
	StationRepo stationRepo;
	
	@Override
	public String getEntityName() {
		return "岗位";
	}

	public GuidCrudRepository<StationEntity, Integer> getRepository() {
		return stationRepo;
	}

	@Override
	public boolean existByRoleGuidAndUserGuid(String roleGuid, String userGuid) {
		// Any matching row, in any organisation, makes this true.
		long count = stationRepo.countByRoleGuidAndUserGuid(roleGuid, userGuid);
		return count > 0;
	}

	@Override
	public void addRoleToOrgUser(String orgGuid, String userGuid, String roleGuid) {
		// Looking up the triple first keeps repeated calls from creating duplicate stations; the
		// new record leaves sortNo unset, which the entity's getter reports as 9999.
		StationEntity station = (StationEntity) getByRoleGuidAndOrgGuidAndUserGuid(orgGuid, userGuid, roleGuid);
		if (station == null) {
			station = new StationEntity();
			station.setOrgGuid(orgGuid);
			station.setRoleGuid(roleGuid);
			station.setUserGuid(userGuid);
			save(station);
		}
	}

	@Override
	public void removeRoleFromOrgUser(String orgGuid, String userGuid, String roleGuid) {
	    stationRepo.deleteByOrgGuidAndUserGuidAndRoleGuid(orgGuid, userGuid, roleGuid);		
	}

	@Override
	public Station getByRoleGuidAndOrgGuidAndUserGuid(String orgGuid, String userGuid, String roleGuid) {
		// If several stations share the triple, only the first one returned is used; an empty or
		// null list yields null.
		List list = stationRepo.findByOrgGuidAndUserGuidAndRoleGuid(orgGuid, userGuid, roleGuid);
		if (CollectionUtils.isNotEmpty(list)) {
			return (Station) list.get(0);
		}
		return null;
	}

	@Override
	public void changeSort(String stationGuid, int newSort) {
		// The new sort number is stored as given and other stations keep theirs, so two stations
		// can end up with equal numbers.
		StationEntity station = this.loadByGuid(stationGuid);
		station.setSortNo(newSort);
		save(station);
	}

	@Override
	public void deleteByRoleGuidAndUserGuidIn(String roleGuid, List<String> userGuids) {
		// Removes the role from every listed user in one call, with no organisation filter.
		stationRepo.deleteByRoleGuidAndUserGuidIn(roleGuid, userGuids);
		
	}

	@Override
	public List findRoleOrgInfo(List<String> orgGuids) {
		return stationRepo.findRoleOrgInfo(orgGuids);
		
	}

	@Override
	public List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids,  List<Integer> orgTypes){
		return stationRepo.findOrgByRoleGuidAndOrgTypes(roleGuids, orgTypes);
	}

	@Override
	public List<Org> getOrgByRoleGuidInAndOrgTypeInAndUserGuid(List<String> roleGuids, List<Integer> orgTypes,
															   String userGuid) {
		return stationRepo.findOrgByRoleGuidInAndOrgTypeInAndUserGuid(roleGuids, orgTypes, userGuid);
	}

	@Override
	public List<Role> getRoleByOrgGuids(Collection<String> orgGuids) {
		return stationRepo.findRoleByOrgGuids(orgGuids);
	}
	@Override
	public List<String> getRoleGuidsByOrgUser(String orgGuid, String userGuid) {
		return stationRepo.findRoleGuidByOrgUser(orgGuid, userGuid);
	}

	@Override
	public Long removeByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
		return stationRepo.removeByOrgGuidAndUserGuid(orgGuid, userGuid);
	}
}
