/*
 * Spring Data JPA repository for OrgEntity keyed by Integer id. Direct children are found by
 * parentId or parentGuid, and whole subtrees by a treeCode prefix plus a length limit, where a
 * child's code is its parent's code plus a step of characters, as getMaxChildTreeCode assumes.
 * Methods typed as raw List return OrgEntity rows.
 */
package com.melnelor.dcc.security.account.repo;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.account.entity.OrgEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

@SuppressWarnings("rawtypes")
public interface OrgRepo extends GuidCrudRepository<OrgEntity, Integer> {

	/**
	 * 直属下级机构
	 */
	@Query("select o from OrgEntity o where o.parentId = ?1 and o.state <> 3")
	List<OrgEntity> getDirectChildren(Integer parentId);

	/**
	 * Unlike the one-argument form, this form and the collection form keep rows of every state.
	 */
	@Query("select o from OrgEntity o where o.parentId = ?1")
	List<OrgEntity> getDirectChildren(Integer parentId, Sort sort);

	@Query("select o from OrgEntity o where o.parentId in ?1")
	List<OrgEntity> getDirectChildren(Collection<Integer> parentIds);

	/**
	 * treeCode 以 treeCode 开头（含自身）且长度不超过 maxLength 的机构
	 */
	@Query("select o from OrgEntity o where o.treeCode like ?1% and length(o.treeCode) <= ?2")
	List getChildren(String treeCode, int maxLength);

	/**
	 * With codes in steps of 3, getChildren("001", 6) returns 001 and children such as 001002 but
	 * not 001002003; this form drops the prefix and returns every org of depth one or two.
	 */
	@Query("select o from OrgEntity o where length(o.treeCode) <= ?1")
	List getChildren(int maxLength);

	/**
	 * Same as the two forms above, narrowed to a single orgType.
	 */
	@Query("select o from OrgEntity o where o.treeCode like ?1% and length(o.treeCode) <= ?2 and o.orgType = ?3")
	List getChildren(String treeCode, int maxLength, int orgType);

	@Query("select o from OrgEntity o where length(o.treeCode) <= ?1 and o.orgType = ?2")
	List getChildren(int maxLength, int orgType);

	/**
	 * treeCode 的前 length 位在 treeCodes 中的机构，即这些机构及其所有下级
	 */
	@Query("select o from OrgEntity o where substring(o.treeCode, 1, ?2) in ?1")
	List getChildrenByTreecode(Collection<String> treeCodes, Integer length);

	/**
	 * Exact matches only, so passing the prefixes of a code, such as 001 and 001002 for 001002003,
	 * returns those ancestors.
	 */
	@Query("select o from OrgEntity o where o.treeCode in ?1")
	List<OrgEntity> getAllParent(Collection<String> treeCodes);

	/**
	 * Largest code exactly one step below the parent: parent 001, parentLength 3 and step 3 match
	 * codes of length 6 starting with 001, for example 001004 when 001001 to 001004 exist. Returns
	 * null when there is no such child, because max over no rows is null.
	 */
	@Query("select max(o.treeCode) from OrgEntity o where o.treeCode like ?1% and length(o.treeCode) = ?2 + ?3")
	String getMaxChildTreeCode(String parentTreeCode, int parentLength, int step);

	/**
	 * Largest top-level code, one whose length equals step; null when none exist.
	 */
	@Query("select max(o.treeCode) from OrgEntity o where length(o.treeCode) = ?1")
	String getRootMaxTreeCode(int step);

	/**
	 * Self-join from child to parent through parentGuid; null when the org is missing or has no
	 * parent row.
	 */
	@Query("select p from OrgEntity p, OrgEntity o where p.guid = o.parentGuid and o.guid = ?1")
	OrgEntity getParentByGuid(String guid);

	@Query("select count(o) from OrgEntity o where o.parentGuid = ?1")
	long countChildren(String parentGuid);

	/**
	 * Queries derived from the method names; orgType and state are primitive ints here, so null
	 * cannot be passed to them.
	 */
	List getByOrgType(int orgType, Sort sort);

	List<OrgEntity> getByParentIdAndOrgType(Integer parentId, int orgType, Sort sort);

	List getByShortNameAndState(String shortName, int state);

	List getByOrgCodeAndState(String orgCode, int state);

	List getByRemarkAndState(String remark, int state);

	List getByOrgTypeAndState(int orgType, int state);

	List getByFullName(String fullName);

	/**
	 * The guid and orgType collections become IN clauses; state must match exactly and sort orders
	 * the result.
	 */
	List findByGuidInAndOrgTypeInAndState(Collection<String> guids, Collection<Integer> orgTypes, int state, Sort sort);

	List findByGuidNotInAndOrgTypeIn(Collection<String> guids, Collection<Integer> orgTypes);
}
