/*
 * Declares organisation lookups keyed by integer ids, together with chain, parent, child, unit and
 * bureau queries and one sort update. Callers rely only on these signatures. The account tests
 * call getAllOrgsByRemark and expect each returned OrgDTO to carry its nested children.
 */
package com.melnelor.dcc.security.account.dap.service;

import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;

import java.util.Collection;
import java.util.List;

/**
 * 按整数 id 访问机构的服务
 */
public interface OrgDapSvc {

	/**
	 * Both overloads take the same ids, one as a collection and the other as an array.
	 */
	List<OrgDTO> listOrgChainByIds(Collection<Integer> orgIds);

	List<OrgDTO> listOrgChainByIds(Integer[] orgIds);

	List<Org> getChildren(Integer orgId, int childrenLevel, boolean containSelf, int orgType);

	/**
	 * Only this method and updateOrgSort declare a checked Exception, so their callers must handle
	 * it or rethrow it.
	 */
	List<Org> getBureauChildren(int parentId) throws Exception;

	boolean updateOrgSort(Integer orgUpId, Integer orgDownId) throws Exception;

	Org getOrgById(Integer organizationId);

	Org getUnit(Integer orgId);

	List<Org> listOrgByBusinessRole(List<Integer> businessRoleIds, List<Integer> userIds);

	List<Org> listOrgByIds(Collection<Integer> ids);

	List<Org> listParentByIds(Collection<Integer> orgIds, boolean stopWhileUnit);

	List<Org> listChildrenByIds(Collection<Integer> orgIds);

	List<Org> getOrgsByUnitIdsRecursion(List<Integer> ids);

	/**
	 * type：0 直属下级，1 所有下级
	 */
	List<Org> getSubOrgs(Integer type, Integer orgId);

	List<Org> getOfficesOfParents(Integer... organIds);

	List<Org> listUnitByOrgIds(Collection<Integer> orgIds);

	Org getBureau(int organId);

	List<Org> getOrgByBureau(Integer bureauId);

	List<Org> getBureauById(Integer orgId);

	Org getMainBureau();

	List<OrgDTO> getAllBureau();

	List<OrgDTO> getAllOrgsByRemark(String remark);

	List<Org> getOrgByParentId(int parentId);

	long countChildren(String parentGuid);
}
