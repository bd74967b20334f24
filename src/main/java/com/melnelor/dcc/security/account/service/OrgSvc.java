/*
 * Declares the organisation service on top of GenericDmn for OrgEntity with Integer keys. Most
 * lookups come in pairs, keyed either by integer id or by guid, and realm-scoped variants also
 * take a realmGuid. treeCode strings place an org in the hierarchy: in the account tests a child's
 * code is its parent's code plus three characters. After a rebuild, the child with the lowest
 * sortNo ends in 001 and the next one ends in 002.
 */
package com.melnelor.dcc.security.account.service;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.account.entity.OrgEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 机构服务
 */
public interface OrgSvc extends GenericDmn<OrgEntity, Integer> {

	String prepareByRealms(String realmGuid, String orgGuid, Integer orgType, String parentGuid);

	String prepare(String currentId);

	Iterable<OrgEntity> findAll(Collection<Integer> orgIds);

	String generateNewTreeCode(String parentCode);

	/**
	 * 按上下级关系重新生成所有机构的 treeCode
	 */
	void reGenTreeCode();

	Org addOrg(Org org);

	Org addOrgsOfRealm(String realmGuid, OrgDTO org);

	List<Org> getOrgsOfRealm(String realmGuid, String parentGuid, int childLevel, int orgType, boolean containSelf);

	List<Org> getOrgChildrenOfRealms(String parentGuid, Integer childLevel, Integer orgType, Boolean containSelf);

	String getRealmGuidByOrgGuid(String orgGuid);

	/**
	 * excludeAttributes is varargs, so callers may pass none at all.
	 */
	boolean updateOrg(Org org, String... excludeAttributes);

	/**
	 * Deletion can be asked for by integer id or by guid, through the overload below.
	 */
	boolean deleteOrg(int orgId);

	boolean deleteOrg(String guid);

	List<Org> getOrgsByShortName(String shortName);

	List<Org> getOrgsByOrgCode(String orgCode);

	List<Org> getOrgsByRemark(String remark);

	List<Org> getOrgsByOrgType(int orgType);

	/**
	 * 下级机构，childrenLevel 为 0 时查询所有下级，orgType 为 0 时不限类型
	 */
	List<Org> getChildren(String parentGuid, int childrenLevel, int orgType, boolean containSelf);

	List<Org> listOrgByGuids(Collection<String> guids);

	List<Org> listParent(Collection<String> guids, boolean endWithUnit);

	List<Org> listParentByOrgs(Iterable<Org> orgs, boolean stopWhileUnit);

	List<Org> listParentRecursion(Collection<Integer> orgIds);

	List<Org> listChildren(Collection<String> guids);

	List<Org> listChildrenByOrgsRecursive(Iterable<Org> orgs);

	List<Org> listRelatedChildrenRecursion(Collection<Integer> orgIds);

	List<Org> listUnitByOrgGuids(Collection<String> guid);

	List<Org> getOrgs();

	Org getUnit(Org org);

	Org getUnit(String guid);

	Org getOrg(int id);

	List<Org> getOrg(String orgName);

	Org getOrgByGuid(String guid);

	List<Org> getOrgByGuids(List<String> guids, List<Integer> orgTypes);

	List<Org> getOrgByGuidsNot(List<String> orgGuids, List<Integer> orgTypes);

	List<Org> getOrgansByUnitGuidsRecursion(List<String> guids);

	List<OrgDTO> getAllUnit();

	Page<Org> getOrgByPage(int index, int size);

	Org getUnitParentUnit(String unitGuid);

	Org getOrgRootUnit(String orgGuid);

	List<OrgDTO> getAllOrg();
}
