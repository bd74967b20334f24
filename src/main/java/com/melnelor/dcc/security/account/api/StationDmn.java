/*
 * Storage operations for StationEntity keyed by Integer, on records that link an organisation, a
 * user and a role, each identified by a guid string.
 */
package com.melnelor.dcc.security.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.account.entity.StationEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.Station;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

public interface StationDmn extends GenericDmn<StationEntity, Integer> {

	/**
	 * 角色组织机构是否已经存在指定用户
	 * 
	 * @param roleGuid
	 * @param userGuid
	 * @return
	 */
	public boolean existByRoleGuidAndUserGuid(String roleGuid, String userGuid);

	/**
	 * 往某组织机构下添加用户，并且将此用户赋予某指定角色
	 * 
	 * @param roleGuid
	 * @param userGuid
	 */
	public void addRoleToOrgUser(String orgGuid, String userGuid, String roleGuid);

	/**
	 * 将某组织机构下的用户从某指定角色中移除
	 * 
	 * @param roleGuid
	 * @param userGuid
	 */
	public void removeRoleFromOrgUser(String orgGuid, String userGuid, String roleGuid);

	/**
	 * 根据角色guid、组织机构guid、用户guid获取岗位用户关联数据
	 * 
	 * @param roleGuid
	 * @param orgGuid
	 * @param userGuid
	 * @return
	 */
	public Station getByRoleGuidAndOrgGuidAndUserGuid(String orgGuid, String userGuid, String roleGuid);

	/**
	 * 岗位用户数据排序
	 * 
	 * @param stationGuid
	 * @param sort
	 */
	public void changeSort(String stationGuid, int sort);

	/**
	 * Takes one role guid and a list of user guids.
	 */
	public void deleteByRoleGuidAndUserGuidIn(String roleGuid, List<String> userGuids);

	/**
	 * Returns a raw List, so callers must cast the elements themselves.
	 */
	public List findRoleOrgInfo(List<String> orgGuids);

	/**
	 * Takes a collection of role guids and a list of integer org types, and returns organisations.
	 */
	public List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes);

	public List<Org> getOrgByRoleGuidInAndOrgTypeInAndUserGuid(List<String> roleGuids, List<Integer> orgTypes, String userGuid);

	public List<Role> getRoleByOrgGuids(Collection<String> orgGuids);

	/**
	 * Returns role guids, as strings, for one organisation and user pair.
	 */
	public List<String> getRoleGuidsByOrgUser(String orgGuid, String userGuid);

	public Long removeByOrgGuidAndUserGuid(String orgGuid, String userGuid);
}
