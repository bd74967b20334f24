/*
 * Manages the memberships that link roles to members, mostly by checking the member type and then
 * delegating to RoleMemberRepo queries and deletes. Sort numbers are derived from the repository's
 * current maximum for a role and member type, and are capped at 9999 both when generated and when
 * changed. Null role-type filters fall back to the defaults from getTypes. getMutexMembersByType
 * also asks RoleDmn for roles in the mutex group, so their members are returned along with the
 * given role's members.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleMemberRepo;
import com.melnelor.dcc.security.util.MutexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>角色成员领域模型的实现</p>
 */
@Service
public class RoleMemberDmnImpl extends GenericDmnImpl<RoleMemberEntity, Integer> implements RoleMemberDmn {
	Logger logger = LoggerFactory.getLogger(this.getClass());

	@Resource
	RoleMemberRepo roleMemberRepo;
	@Resource
	RoleDmn roleDmn;

	@Override
	public Collection<Integer> getTypes(Collection<Integer> roleTypes){
		// Only null gets the default types 1, 2 and 3; an empty collection is passed on unchanged
		// and so filters by no types.
		if(roleTypes==null){
			return Arrays.asList(1, 2, 3);
		}
		return roleTypes;
	}
	@Override
	public String getEntityName() {
		return "角色成员";
	}

	/**
	 * Exposes roleMemberRepo as the repository for the generic base class.
	 */
	public GuidCrudRepository<RoleMemberEntity, Integer> getRepository() {
		return this.roleMemberRepo;
	}

	protected Integer getMaxSortNo(String roleGuid, Integer memberType){
		Integer max = roleMemberRepo.getMaxSortNo(roleGuid,memberType);
		// A role with no members of this type gives null from the query, which becomes 0, so the
		// first generated sort number is 1.
		return max==null?0:max;
	}
	@Override
	public Integer genSortNo(String roleGuid, Integer memberType){

		Integer sortNo= getMaxSortNo(roleGuid,memberType)+1;
		// Example: a maximum of 9998 gives 9999, and a maximum of 9999 gives 10000, which is
		// capped back to 9999, so several members can end up sharing sort number 9999.
		return sortNo>9999?9999:sortNo;
	}

	@Override
	public RoleMemberEntity getEntity(String roleGuid, String memberGuid, Integer memberType) {
		return this.roleMemberRepo.getByRoleGuidAndMemberGuidAndMemberType(roleGuid,memberGuid,memberType);
	}

	@Override
	public void checkMemberType(Integer memberType) {
		// Only member types 1 and 2 are accepted; null or any other value throws a
		// BusinessException that shows the rejected value.
		if(memberType==null || (memberType.intValue()!=1 && memberType.intValue()!=2)){
			throw new BusinessException("非法的memberType：[{0}]",new Object[] {memberType});
		}
	}

	@Override
	public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids) {
		this.roleMemberRepo.delete(roleGuid,memberGuids);
	}

	@Override
	public List<RoleMember> getMembersByType(String roleGuid,Integer memberType) {
		checkMemberType(memberType);
		return this.roleMemberRepo.findByRoleGuidAndMemberType(roleGuid,memberType);
	}

	@Override
	public List<RoleMember> getMutexMembersByType(String roleGuid, int memberType, int mutex, Boolean sep) {
		checkMemberType(memberType);
		List<String> mutexRoleGuids = new ArrayList<>();
		mutexRoleGuids.add(roleGuid);
		// sep must not be null, because it is unboxed here. When it is false, only the given
		// role's members are returned.
		if(sep){
			//一并查询互斥角色的成员
			List<Role> roles = roleDmn.getByMutexType(MutexUtil.getMutexList(mutex));
			if(CollectionUtil.isNotEmpty(roles)){
				// The guids of every role whose mutex type is in MutexUtil.getMutexList(mutex) are
				// appended, so a single IN query returns the members of the whole mutex group.
				mutexRoleGuids.addAll(BeanHelper.copyPropertyToList(roles,String.class,"guid"));
			}
		}
		return this.roleMemberRepo.findByRoleGuidInAndMemberType(mutexRoleGuids,memberType);
	}

	@Override
	public List<RoleMember> getMembersByType(Collection<String> roleGuids, Integer memberType,Collection<Integer> childRoleTypes) {
		List<RoleMember> roleMembers=null;
		checkMemberType(memberType);
		// The member type is validated first, so an invalid type still throws even when the role
		// list is null or empty; otherwise an empty input returns a new empty list without running
		// a query.
		if(ArrayUtil.isEmpty(roleGuids)){
			return new ArrayList<>();
		}
		// For type 2, rows are matched by child role type, with null filters defaulting through
		// getTypes, instead of by member type.
		if(memberType.intValue()==2){
			roleMembers = this.roleMemberRepo.findByRoleGuidInAndChildRoleTypeIn(roleGuids,getTypes(childRoleTypes));
		}
		else{
			roleMembers = this.roleMemberRepo.findByRoleGuidInAndMemberType(roleGuids,memberType);
		}
		return roleMembers;
	}

	@Override
	public RoleMemberEntity getByRoleAndMember(String roleGuid, Integer memberType, String memberGuid) {
		return this.roleMemberRepo.findOneByRoleGuidAndMemberTypeAndMemberGuid(roleGuid, memberType, memberGuid);
	}

	@Override
	public List<RoleMember> getByRolesAndMember(Collection<String> roleGuids, Integer memberType, String memberGuid) {
		return this.roleMemberRepo.findOneByRoleGuidInAndMemberTypeAndMemberGuid(roleGuids, memberType, memberGuid);
	}

	@Override
	public void deleteRolesFromMember(Collection<String> roleGuids, Integer memberType,String memberGuid) {
		checkMemberType(memberType);
		// With a null or empty role list nothing is deleted. The single member guid is wrapped in
		// a list to fit the bulk delete.
		if(ArrayUtil.notEmpty(roleGuids)){
			this.roleMemberRepo.delete(roleGuids,memberType, Arrays.asList(memberGuid));
		}
	}

	private void changeMemberSort(RoleMemberEntity entity,Integer sortNo){
		// sortNo must not be null, since the comparison unboxes it. Values above 9999 are stored
		// as 9999, the same cap that genSortNo applies.
		entity.setSortNo(sortNo>9999?9999:sortNo);
		super.save(entity);
	}

	@Override
	public void changeMemberSort(String guid, Integer sortNo) {
		RoleMemberEntity entity = this.loadByGuid(guid);
		changeMemberSort(entity,sortNo);
	}

	@Override
	public void changeMemberSort(String roleGuid,Integer memberType, String memberGuid, Integer sortNo) {
		RoleMemberEntity entity = this.roleMemberRepo.findOneByRoleGuidAndMemberTypeAndMemberGuid(roleGuid,memberType,memberGuid);
		changeMemberSort(entity,sortNo);

	}

	@Override
	public List<Role> getRoleOfMember(Collection<String> memberGuids, List<Integer> roleTypes) {
		return this.roleMemberRepo.getRoleByMemberIdAndRoleType(memberGuids,getTypes(roleTypes));
	}

	@Override
	public List<String> getRolesHasMember() {
		List<String> roleGuids = this.roleMemberRepo.findRoleGuidHasRoleMember();
		// A null result is replaced with an empty list, so callers never receive null.
		roleGuids = roleGuids==null?new ArrayList<>():roleGuids;
		return roleGuids;
	}

	@Override
	public int countByRoleGuid(String roleGuid) {
		return this.roleMemberRepo.countByRoleGuid(roleGuid);
	}

	@Override
	public List<RoleMember> getByMemberGuid(String memberGuid) {
		return this.roleMemberRepo.findByMemberGuid(memberGuid);
	}

	@Override
	public List<User> getUserByRoleMutexNot(List<Integer> mutexes) {
		return this.roleMemberRepo.getUserByRoleMutexNotIn(mutexes);
	}

	@Override
	public void deleteByMemberGuid(String guid) {
		this.roleMemberRepo.deleteByMemberGuid(guid);
	}

	@Override
	public Collection<RoleMember> getByMemberGuidIn(Collection<String> subjectGuids) {
		return this.roleMemberRepo.findByMemberGuidIn(subjectGuids);
	}

	@Override
	public boolean existsByRoleGuidAndMemberGuid(String roleGuid, String userGuid) {

		// True as soon as at least one row links this role and member, whatever the member type.
		return this.roleMemberRepo.countByRoleGuidAndMemberGuid(roleGuid,userGuid)>0L;
	}

}
