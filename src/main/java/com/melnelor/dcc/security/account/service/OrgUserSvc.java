/*
 * Service contract for org membership and stations. It links users to orgs and removes those
 * links, assigns roles to a user within an org, lists users by org and orgs by user or role,
 * builds org trees carrying users or roles, and pages candidates for adding. Raw types are
 * suppressed because the tree method takes an untyped collection.
 */
package com.melnelor.dcc.security.account.service;

import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 机构用户（岗位）服务
 */
@SuppressWarnings("rawtypes")
public interface OrgUserSvc {

	/**
	 * The second overload also takes the manager flag for the new link.
	 */
	OrgUser addUserToOrg(String userGuid, String orgGuid);

	OrgUser addUserToOrg(String userGuid, String orgGuid, boolean isManager);

	void addUsersToOrg(String orgGuid, List<String> userGuids);

	boolean deleteOrgUser(String userGuid, String orgGuid);

	void deleteUsersFromOrg(String orgGuid, List<String> userGuids);

	boolean setManager(String userGuid, String orgGuid, boolean isManager);

	OrgUser getOrgUser(String userGuid, String orgGuid);

	List<OrgUser> getOrgUsers(String userGuid, String orgGuid);

	OrgUser updateOrgUser(OrgUser dto);

	List<User> getUserByOrg(String orgGuid, int level);

	/**
	 * Both forms take org ids, a level and an excludeChildUnit flag; the first returns user guids,
	 * the second users.
	 */
	List<String> getUserGuidsByOrg(Collection<Integer> orgIds, int level, boolean excludeChildUnit);

	List<User> getUsersByOrg(Collection<Integer> orgIds, int level, boolean excludeChildUnit);

	List<User> getUsersByOrgGuids(List<String> orgGuids);

	/**
	 * Paged counterpart of getUsersByOrgGuids, with page index and size passed as ints.
	 */
	Page<User> pageUsersByOrgGuids(int pageIndex, int pageSize, List<String> orgGuids);

	List<Org> getOrgByUser(String userGuid, List<Integer> orgTypes);

	List<Org> getOrgsByUserGuid(String userGuid);

	List<Org> getUserUnit(Integer type, String loginName);

	Org getUserUnit(String userGuid);

	List<Org> getUserFirstUnitInUnit(Integer userId, Integer unitId);

	List<Org> getUserDirectUnitInUnit(Integer userId, Integer unitId);

	List<Org> listUserUnit(String userGuid);

	/**
	 * 机构树，resultMode 为 1 时带用户，为 2 时带岗位角色
	 */
	List<TreeNodeDTO> getOrgTreeWithUserWithRole(String realmGuid, Collection orgIdOrOrgGuids, int resultMode);

	List<Org> getOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes);

	List<Org> getOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes);

	/**
	 * Converts to OrgUserDTO, which adds userName, userLoginName and orgName that OrgUser does not
	 * have.
	 */
	OrgUserDTO convertToDTO(OrgUser orgUser);

	List<OrgUserDTO> convertToDTO(Collection<OrgUser> orgUsers);

	List<Role> getRoleOfOrg(Collection<String> orgGuids);

	List<Role> getRoleOfOrgByOrgId(Collection<Integer> orgIds);

	/**
	 * Takes the entity type itself, while updateOrgUser takes the OrgUser interface.
	 */
	OrgUser modify(OrgUserEntity orgUser);

	List<Org> getOrgList(Integer type, String loginName);

	List<Org> getUserUnitInUnit(Integer type, Integer unitId, String loginName);

	/**
	 * Page index, page size, sort property names and a direction string define the page; orgGuid
	 * and searchContent narrow the candidates.
	 */
	Page<UserDTO> prepareAdd(Integer pageIndex, Integer pageSize, Set<String> sortProperties,
			String direction, String orgGuid, String searchContent);

	void deleteOrgUsers(Collection<String> guids);

	void deleteStationRoles(String roleGuid, List<String> userGuids);

	void addUserToRealm(String userGuid, String realmGuid, List<String> orgGuids);

	void addUserToStationRole(String orgGuid, String userGuid, String roleGuid);

	/**
	 * Takes a Spring Pageable directly, unlike prepareAdd, which takes index, size and sort as
	 * separate values.
	 */
	Page<OrgUser> prepareStationUserMember(Pageable pageable, String realmGuid, String roleGuid, String searchContent);

	List<Role> getRolesByOrgUser(String orgGuid, String userGuid);

	/**
	 * Both take a list of role guids for one org and user pair.
	 */
	void addStationRole(String orgGuid, String userGuid, List<String> roleGuids);

	void deleteStationRole(String orgGuid, String userGuid, List<String> roleGuids);

	Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid);
}
