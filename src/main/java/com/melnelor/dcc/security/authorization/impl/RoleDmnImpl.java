/*
 * Spring service that implements role storage and lookup over a role repository, with role-type
 * filtering, realm scoping, paging and a free-text search. Most list and page methods pass the
 * caller's type list through getTypes, so an empty list or one whose first element is null widens
 * to the default type set in allTypes. Page numbers come in 1-based and are shifted down by one
 * before PageRequest.of is called. Writes run field validation through fieldValidateDefinitionDmn
 * before the inherited save. pageSearch builds an HQL string and runs it through genericDao.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleDmnImpl extends GenericDmnImpl<RoleEntity, Integer> implements RoleDmn {

	private final String NULL = "null";

	Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Default type set used by getTypes and by the methods that query every type; it does not
	 * include code 4, which getRoleTypeMeta can still label.
	 */
	private static List<Integer> allTypes = Arrays.asList(1, 3, 2);

	/**
	 * Shared ordering for most queries: sortNo ascending, then roleName ascending.
	 */
	private Sort defaultSort = Sort.by(Sort.Direction.ASC, "sortNo", "roleName");
	
	@Resource
	RoleRepo roleRepo;
	
	@Autowired
	GenericDao genericDao;
	
	@Autowired
	FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

	@Autowired
	OrgSvc orgSvc;
	
	@Override
	public String getEntityName() {
		return "角色";
	}
	
	public GuidCrudRepository<RoleEntity, Integer> getRepository() {
		return this.roleRepo;
	}
	
	/**
	 * Builds the JSON text for a role form: default parentGuid, selectable role types, candidate
	 * parent roles in the realm, and a fixed list of mutex types.
	 */
	@Override
	public String prepare(String guid, List<Integer> roleTypes, String parentGuid, String roleGuid) {
		String realmGuid = guid;
		List<Integer> roleTypeMeta = roleTypes;
		//类型为空时，构造角色时，给予默认类型
		if (CollectionUtils.isEmpty(roleTypeMeta)) {
			roleTypeMeta = Arrays.asList(1, 2);
		}
		//修改角色时，查询该角色的类型
		if (StringUtils.isNotBlank(roleGuid)) {
			// 获取当前角色
			RoleEntity nowRole = this.loadByGuid(roleGuid);
			// 整合当前角色类型
			roleTypeMeta = Arrays.asList(nowRole.getRoleType());
		}
		//角色上级Guid
		ArrayList<Role> parentRoles = new ArrayList<Role>();
		// 可修改的列表，listByRealmsAndTypes 会移除其中的null值
		parentRoles.addAll(this.listByRealmsAndTypes(new ArrayList<String>(Arrays.asList(realmGuid)), roleTypeMeta));
		// Quoting only a non-null value means a missing parent becomes the JSON literal null
		// rather than the string "null"; for example, parentGuid abc yields "parentGuid":"abc".
		if (parentGuid != null) {
			parentGuid = "\"" + parentGuid + "\"";
		}
		return "{\"defaults\":{\"parentGuid\":" + parentGuid + "}," + "\"roleTypes\":" + JSON.toJSONString(getRoleTypes(roleTypeMeta)) + ", \"roles\":"
				+ JSON.toJSONString(parentRoles) + ",\"mutexTypes\":[{\"mutexType\":0,\"label\":\"不互斥\"},{\"mutexType\":1,\"label\":\"配置\"},{\"mutexType\":2,\"label\":\"安全\"},{\"mutexType\":3,\"label\":\"审计\"}]}";
	}
	
	/**
	 * Keeps the caller's order, so [1, 2] produces entries for type 1 then type 2.
	 */
	JSONArray getRoleTypes(Collection<Integer> roleTypes) {
		JSONArray jsonArray = new JSONArray();
		for (Integer roleType: roleTypes) {
			jsonArray.add(getRoleTypeMeta(roleType));
		}
		return jsonArray;
	}

	/**
	 * Codes without a case, and the fall-through from case 4, leave the object with only its
	 * "type" key.
	 */
	JSONObject getRoleTypeMeta(Integer roleType) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", roleType);
		switch (roleType) {
			case 1:
				jsonObject.put("name", "系统角色");
				break;
			case 3:
				jsonObject.put("name", "业务角色");
				break;
			case 2:
				jsonObject.put("name", "岗位角色");
				break;
			case 4:
				jsonObject.put("name", "职位");
			default:				
		}
		return jsonObject;
	}

	@Override
	public Role addRole(Role dto) {
		if (dto.getRoleType() == null) {
			throw new BusinessException("不许创建没有类型的角色，角色名为{0}",  dto.getRoleName()); 
		}
		if (dto.getMutexType() == null) {
			dto.setMutexType(0);
		}
		fieldValidateDefinitionDmn.validate(dto, this.getEntityName());
		// A plain Role is copied into a new RoleEntity, since the inherited save takes the entity
		// type.
		return super.save(dto instanceof RoleEntity ? (RoleEntity) dto : BeanHelper.copyProperties(dto, RoleEntity.class));
	}

	@Override
	public Role getRole(String guid) {
		return super.getByGuid(guid);
	}

	@Override
	public void deleteRole(String guid) {
		this.delete(this.loadByGuid(guid));
	}

	@Override
	public Role modifyRole(Role dto) {
		RoleEntity entity = this.loadByGuid(dto.getGuid());
		// A role's realm may change only when the incoming role type is 2; for any other type, a
		// realmGuid different from the stored one throws.
		if (!StringUtils.equals(entity.getRealmGuid(), dto.getRealmGuid()) && !Integer.valueOf(2).equals(dto.getRoleType())) {
			throw new BusinessException("角色[{0}]不能修改域。", dto.getRoleName());
		}
		// 将dto中的属性拷贝到entity中
		BeanHelper.copyProperties(dto, entity, "realmGuid", "roleName", "remark", "parentGuid", "mutexType", "sortNo");
		fieldValidateDefinitionDmn.validate(entity, this.getEntityName());
		return super.save(entity);
	}

	@Override
	public List getAvailableRolesByOrg(String orgGuid) {
		// Resolves the organisation to its realm first, then returns every role in that realm with
		// no type filter or sort.
		return roleRepo.findByRealmGuid(orgSvc.getRealmGuidByOrgGuid(orgGuid));
	}

	@Override
	public List<Role> getRolesByName(String key, Collection<String> realmGuids, List<Integer> roleTypes) {
		String name = null;
		Collection<String> withinRoleGuid = null;
		// In the realm-scoped query a blank key is passed as null rather than as the blank text.
		if (StringUtil.isNotBlank(key)) {
			name = key;
		}
		//查询范围为null时，不限制范围
		if (realmGuids == null) {
			return roleRepo.findByRoleName(key,getTypes(roleTypes));
		}
		if (realmGuids.size()>0) {
			withinRoleGuid = realmGuids;
			return roleRepo.findByRoleName(name,withinRoleGuid,getTypes(roleTypes));
		}
		return new ArrayList<Role>();
		
	}
	
	/**
	 * 根据roleGuids查询角色列表
	 * roleGuids传入null或空时返回空，
	 * 查询范围传入null时不限制范围，传入空时返回空。
	 * */
	@Override
	public List<Role> getRolesOfRoleByGuid(Collection<String> roleGuids, Collection<String> matchRealmGuids, List<Integer> roleTypes) {
		Collection<String> roleGuid = null;
		Collection<String> realmGuids = null;
		if (!CollectionUtils.isEmpty(roleGuids)) {
			// 返回下级角色
			roleGuid = roleGuids;
			// 查询范围为null时，不限制范围
			if (matchRealmGuids == null) {
				return roleRepo.findByRoleGuid(roleGuid, getTypes(roleTypes), defaultSort);
			}
			if (matchRealmGuids.size()!=0) {
				// 限定在查询范围内
				realmGuids = matchRealmGuids;
				return roleRepo.findByRoleGuid(roleGuid, realmGuids, getTypes(roleTypes), defaultSort);
			}
			return new ArrayList<Role>();
		}
		return new ArrayList<Role>();
	}
	

	@Override
	public Page<Role> pageAll(int pageNo, int pageSize) {
		// pageNo is 1-based; PageRequest.of rejects a negative index, so a pageNo below 1 throws.
		return roleRepo.findAll(PageRequest.of(pageNo -1, pageSize, defaultSort));
	}

	public Page<Role> pageByTypes(Pageable pageable, List<Integer> roleTypes) {
		return roleRepo.findByRoleTypeIn(roleTypes, pageable);
	}

	@Override
	public Page<Role> pageByTypes(int pageNo, int pageSize, List<Integer> roleTypes) {
		return pageByTypes(PageRequest.of(pageNo -1 , pageSize, defaultSort), getTypes(roleTypes));
	}

	@Override
	public List getByName(String key) {
		return roleRepo.findByRoleName(key, defaultSort);
	}
	
	@Override
	public List<Role> getByNames(List<String> names) {
		// Null returns every role, while an empty list returns an empty list; the two inputs are
		// deliberately kept apart.
		if (names == null) {
			return roleRepo.findAll(defaultSort);
		}
		if (CollectionUtils.isEmpty(names)) {
			return Collections.EMPTY_LIST;
		}
		return roleRepo.findByRoleNameIn(names, defaultSort);
	}

	@Override
	public RoleEntity getOneByName(String name) {
		return roleRepo.findOneByRoleName(name);
	}

	@Override
	public Page<Role> pageSearch(int pageNo, int pageSize, Integer type, String name, Collection<String> realmGuids) {
		// 根据jpa分页规则（PageNo）处理前端分页号吗pageNo(pageNo=0 为第一页);
		pageNo = pageNo <= 0 ? 0 : pageNo - 1;
		// A pageSize of 0 or less selects the unpaged branch below.
		pageSize = pageSize <= 0 ? 0 : pageSize;
		String[] searchNames = StringUtil.split(name, " ");
		// 构造hql查询语句拼接
		StringBuilder hql = new StringBuilder();
		hql.append("from RoleEntity where 1=1 and (");
		List<Object> params = new ArrayList<Object>();
		// i counts positional parameters across every clause, so its value after the name loop
		// sets the number used by the type and realm conditions.
		int i = 1;
		if (!ArrayUtil.isEmpty(searchNames)) {
			// Each space-separated word adds one OR group that matches id, roleName or remark. For
			// "ab cd" this gives ?1 = %ab% and ?2 = %cd%, and i ends at 3.
			for (; i < (searchNames.length + 1); i++) {
				params.add("%" + searchNames[i - 1].toLowerCase() + "%");
				hql.append("(concat(id,'') like ?" + i + " or lower(roleName) like ?" + i + " or lower(remark) like ?" + i + ") or ");
			}
			// Cuts the trailing "or " left by the last group, then closes the parenthesis opened
			// after 1=1.
			hql.delete(hql.lastIndexOf("or"), hql.length()).append(")");
		}else {
			// With no search words the parenthesis holds an always-true condition, so the later
			// "and" clauses still parse.
			hql.append("1=1)");
		}

		if (type != null) {
			params.add(type);
			// Continuing the "ab cd" example, the type becomes ?3; with no words it would be ?1.
			hql.append(" and roleType = ?" + i);
			i++;
		}
		if (!CollectionUtils.isEmpty(realmGuids)) {
			// The whole collection is bound as one parameter for the IN clause.
			params.add(realmGuids);
			hql.append(" and realmGuid in ?" + i);
		}
		hql.append(" order by roleName asc ");
		Page<Role> page = null;
		if (pageSize > 0) {
			page = genericDao.query(pageNo, pageSize, RoleEntity.class, hql.toString(), params.toArray());
		} else {
			// Unpaged results are wrapped in a single PageImpl that holds every match.
			page = new PageImpl(genericDao.query(RoleEntity.class, hql.toString(), params.toArray()));
		}
		return page;
	}
	
	@Override
	public List<Role> getRoleChildPrepare(List<String> roleGuids, List<Integer> roleTypes) {
		// With nothing to exclude, returns every role of the requested types.
		if (CollectionUtils.isEmpty(roleGuids)) {
			return getByTypes(roleTypes);
		}
		return roleRepo.findByGuidNotInAndRoleTypeIn(roleGuids, getTypes(roleTypes), defaultSort);
	}

	@Override
	public List<RoleDTO> listByRealmGuids(List<String> realmGuids) {
		if (CollectionUtils.isEmpty(realmGuids)) {
			// Both branches restrict to allTypes and copy the results into RoleDTO objects.
			return BeanHelper.copyProperties(roleRepo.findByRoleTypeIn(allTypes, defaultSort), RoleDTO.class);
		}
		return BeanHelper.copyProperties(roleRepo.findByRealmGuidInAndRoleTypeIn(realmGuids, allTypes, defaultSort), RoleDTO.class);
	}
	
	@Override
	public List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes) {
		// Types are resolved before realmGuids is changed, so the empty-realm branch below
		// resolves them again inside getByTypes.
		List<Integer> types = getTypes(roleTypes);
		if (CollectionUtils.isEmpty(realmGuids)) {
			return getByTypes(roleTypes);
		}
		//查询公共域角色
		boolean queryPub = false;
		//移除为NULL值字段并设置标识
		for (int i = realmGuids.size() - 1; i > -1; i--) {
			if (realmGuids.get(i) == null) {
				queryPub = true;
				realmGuids.remove(i);
			}
		}
		if (queryPub) {
			// Any null entry switches to the repository method that also covers roles whose
			// realmGuid is null.
			return roleRepo.findByRealmGuidInAndRoleTypeInAndRealmGuidIsNull(realmGuids, types, defaultSort);
		}
		return roleRepo.findByRealmGuidInAndRoleTypeIn(realmGuids, types, defaultSort);
	}

	@Override
	public Page<Role> pageByRealmsAndTypes(int pageNo, int pageSize, List<String> realmGuids, List<Integer> roleTypes) {
		Pageable pageable = PageRequest.of(pageNo - 1, pageSize, defaultSort);
		// Only the first element is checked for null; a null there drops the realm filter entirely
		// and pages by type alone.
		if (CollectionUtils.isEmpty(realmGuids) || realmGuids.get(0) == null) {
			return pageByTypes(pageable, getTypes(roleTypes));
		}
		return roleRepo.findByRealmGuidInAndRoleTypeIn(realmGuids, getTypes(roleTypes), pageable);
	}
	
	@Override
	public List getByTypes(List<Integer> roleTypes) {
		return roleRepo.findByRoleTypeIn(getTypes(roleTypes), defaultSort);
	}
	
	private List<Integer> getTypes(List<Integer> roleTypes) {
		//针对外部调用传入类型为空时，默认查询所有类型
		if (CollectionUtils.isEmpty(roleTypes) || roleTypes.get(0) == null) {
			return allTypes;
		}
		return roleTypes;
	}

	@Override
	public List<RoleDTO> getByParentGuid(String groupGuid) {
		return BeanHelper.copyProperties(roleRepo.findByParentGuidAndRoleTypeIn(groupGuid, allTypes, defaultSort),RoleDTO.class);
	}

	@Override
	public Page<RoleDTO> pageChildren(int pageNo, int pageSize, String parentRoleGuid) {
		Page<RoleEntity> page = roleRepo.findByParentGuidAndRoleTypeIn(parentRoleGuid, allTypes, PageRequest.of(pageNo - 1, pageSize, defaultSort));
		return EntityUtil.convertPage(page, RoleDTO.class);
	}

	@Override
	public int countByRealmGuid(String guid) {
		return roleRepo.countByRealmGuid(guid);
	}

	@Override
	public List<RoleDTO> getChildren(String guid, List<Integer> roleType) {
		// A blank guid returns top-level roles, meaning those with a null parentGuid.
		if (StringUtils.isBlank(guid)) {
			return BeanHelper.copyProperties(roleRepo.findByParentGuidIsNullAndRoleTypeIn(getTypes(roleType), defaultSort), RoleDTO.class);
		}
		return BeanHelper.copyProperties(roleRepo.findByParentGuidAndRoleTypeIn(guid, getTypes(roleType), defaultSort), RoleDTO.class);
	}

	@Override
	public List<Role> getByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleType, List<String> roleGuids) {
		List<String> roleGuidsList = new ArrayList<String>();
		// The placeholder "-1" keeps the NOT IN list non-empty even when roleGuids is null or
		// empty.
		roleGuidsList.add("-1");
		if (!CollectionUtils.isEmpty(roleGuids)) {
			roleGuidsList.addAll(roleGuids);
		}
		return roleRepo.findByRealmGuidAndRoleTypeInAndGuidNotIn(realmGuid, getTypes(roleType), roleGuidsList);
	}

	@Override
	public long countByRoleNamePrefix(String newNamePrefix) {
		// A blank prefix returns 0 without querying.
		if(StringUtils.isNotBlank(newNamePrefix)) {
			return roleRepo.countByRoleNamePrefix(newNamePrefix);
		}
		return 0;
	}

	@Override
	public Page<Role> getTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid,int types, List<String> existedRoleGuids) {
		return roleRepo.findByRoleTypeAndGuidNotInAndRealmGuid(types, existedRoleGuids, realmGuid, pageable);
	}
	

	@Override
	public Page<Role> getTypesAndRealmGuid(Pageable pageable, String realmGuid, int types) {
		return roleRepo.findByRoleTypeAndRealmGuid(types, realmGuid, pageable);
	}

	@Override
	public List<Role> getByMutexType(List<Integer> mutexTypes) {
		List<Role> list=new ArrayList<Role>();
		// Null or empty mutexTypes returns an empty modifiable list without querying.
		if (CollectionUtil.isNotEmpty(mutexTypes)) {
			list.addAll(roleRepo.findByMutexTypeIn(mutexTypes));
		}
		return list;
	}
}
