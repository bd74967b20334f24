/*
 * Implements the organization service over a tree of units (orgType 1), departments (2) and teams
 * (3), where each org's treeCode is its parent's treeCode plus three digits, so "001002" is the
 * second child of root "001". Nearly every query is a treeCode prefix or length match against
 * OrgRepo, with 45 characters (15 levels) as the no-depth-limit value. Realms are linked to units
 * through RealmOrgDmn, and realm queries expand each linked unit into its own departments but stop
 * at nested units. Removal is a soft delete that sets state 3; most list results are ordered by
 * sortNo. prepare* methods build JSON option payloads for org forms.
 */
package com.melnelor.dcc.security.account.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.account.entity.OrgEntity;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.account.repo.OrgRepo;
import com.melnelor.dcc.security.account.repo.OrgUserRepo;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.authorization.api.RealmOrgDmn;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.util.EntityUtil;
import com.melnelor.dcc.security.util.TreeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("orgSvc")
public class OrgSvcImpl extends GenericDmnImpl<OrgEntity, Integer> implements OrgSvc {

	/**
	 * Backs every tree query and is also returned by getRepository for the generic base class and
	 * TreeHelper.
	 */
	@Autowired
	OrgRepo orgRepo;

	/**
	 * Holds the links between realms and units, read by the realm queries and updated by
	 * addOrgsOfRealm and deleteOrg.
	 */
	@Autowired
	RealmOrgDmn realmOrgDmn;
	
	/**
	 * Read only by deleteOrg to refuse revoking an org that still has members.
	 */
	@Autowired
	OrgUserRepo orgUserRepo;
	
	Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Digits only: "123" is true, "-1", "a1" and "" are false; a null argument throws. prepare
	 * uses it to tell a numeric id from a guid.
	 */
	boolean isNumeric(String num){
		return num.matches("[0-9]+");
	}
	
	/**
	 * The label is also passed as the entity name to fieldValidateDefinitionDmn.validate in
	 * addOrg.
	 */
	@Override
	public String getEntityName() {
		return "机构";
	}

	public GuidCrudRepository getRepository() {
		return orgRepo;
	}

	/**
	 * Builds the option JSON from the orgs of one realm at any depth, with a null orgType meaning
	 * any type; when orgGuid is given, that org and its whole subtree are dropped so they cannot
	 * be offered, for example, as its own parent.
	 */
	@Override
	public String prepareByRealms(String realmGuid, String orgGuid, Integer orgType, String parentGuid) {
		int queryType = orgType == null ? 0 : orgType;
		List<Org> realmOrgs = getOrgsOfRealm(realmGuid, "", 0, queryType, false);
		if (!StringUtils.isBlank(orgGuid)) {
			//如果是在领域中，那么要排除掉已经选择的范围及其子机构
			Org current = loadByGuid(orgGuid);
			// Iterates backwards so that remove(i) does not shift the entries still to be checked;
			// the prefix test drops the org itself and every descendant.
			for (int i = realmOrgs.size() - 1; i > -1; i--) {
				if (realmOrgs.get(i).getTreeCode().startsWith(current.getTreeCode())) {
					realmOrgs.remove(i);
				}
			}
		}
		return prepareOrg(realmOrgs, orgType, parentGuid);
	}

	/**
	 * Same payload as prepareByRealms but over all orgs, sorted by sortNo then id; a currentId
	 * made only of digits is treated as a database id, otherwise as a guid. A digit string outside
	 * int range makes Integer.valueOf throw NumberFormatException.
	 */
	@Override
	public String prepare(String currentId) {
		List<OrgDTO> orgs = getAllOrg();
		if (!StringUtil.isEmpty(currentId)) {
			List<OrgDTO> forDel = new ArrayList<>();
			//获得当前的机构
			Org thisOrg;
			if(isNumeric(currentId)) {
				thisOrg = loadById(Integer.valueOf(currentId));
			} else {
				thisOrg = loadByGuid(currentId);
			}
			//获得当前机构下的所有机构
			List<Org> children = orgRepo.getChildren(thisOrg.getTreeCode(), 45);
			//把当前机构及其下级机构从列表中移除
			for (Org org : children) {
				// getChildren(treeCode, 45) is matched back to the DTO list by guid, because the
				// DTO and entity lists hold different objects and removeAll relies on equals.
				for (OrgDTO vo : orgs) {
					if (vo.getGuid().equals(org.getGuid())) {
						forDel.add(vo);
						break;
					}
				}
			}
			orgs.removeAll(forDel);
		}
		return prepareOrg(orgs, null, null);
	}
	
	/**
	 * Hand-assembles the JSON; only the orgs list goes through fastjson, with circular-reference
	 * detection off so repeated objects are written out in full instead of as "$ref" markers. A
	 * null orgType offers all three types; otherwise it offers only that type, named by
	 * OrgDTO.switchTypeName. The defaults block is added only for a non-empty parentGuid.
	 */
	String prepareOrg(List orgs, Integer orgType, String parentGuid) {
		String orgTypes;
		if (orgType == null) {
			orgTypes = "\"orgTypes\":[{\"type\":1,\"name\":\"单位\"},{\"type\":2,\"name\":\"部门\"},{\"type\":3,\"name\":\"团队\"}]";
		} else {
			orgTypes = "\"orgTypes\":[{\"type\":" + orgType + ",\"name\":\"" + OrgDTO.switchTypeName(orgType) + "\"}]";
		}
		return new StringBuilder().append("{").append(orgTypes)
			.append(",\"states\":[{\"type\":1,\"name\":\"正常\"},{\"type\":2,\"name\":\"已挂起\"},{\"type\":3,\"name\":\"已撤销\"}]")
			.append(",\"orgs\":").append(JSON.toJSONString(orgs, SerializerFeature.DisableCircularReferenceDetect))
			.append(StringUtil.isEmpty(parentGuid)?"":", \"defaults\":{\"parentGuid\":\"" + parentGuid + "\"}")
			.append("}").toString();
	}

	/**
	 * 将机构添加到repository中去
	 * @param org 需要保存的机构
	 * @return 返回被保存的机构
	 */
	private Org save(Org org) {
		// The base save needs an OrgEntity, so any other Org implementation has its properties
		// copied into a new entity first.
		return super.save(org instanceof OrgEntity ? (OrgEntity) org : BeanHelper.copyProperties(org, OrgEntity.class));
	}
	
	/**
	 * 将传入的参数转化为List<Org>
	 * @param orgEntitys 机构实体
	 * @return List<Org>
	 */
	private List<Org> listOrg(Iterable<OrgEntity> orgEntitys){
		// Null iterables and null elements are skipped, so callers always get a non-null, mutable
		// list.
		List<Org> orgs = new ArrayList<>();
		if (orgEntitys != null) {
			for (OrgEntity entity: orgEntitys) {
				if (entity != null) {
					orgs.add(entity);
				}
			}
		}
		return orgs;
	}
	
	/**
	 * 获取机构的排序器
	 * @return 用于排序机构的排序器
	 */
	private Comparator<Org> getSorter(){
		// Ascending by sortNo, with a null sortNo sorted as 0, ahead of orgs that have the default
		// 9999 from addOrg.
		return new Comparator<Org>() {
			public int compare(Org o1, Org o2) {
				int numO1 = o1.getSortNo() == null ? 0 : o1.getSortNo();
				int numO2 = o2.getSortNo() == null ? 0 : o2.getSortNo();
				return numO1 - numO2;
			}
		};
	}

	/**
	 * 根据机构id集合批量获取机构实体
	 */
	@Override
	public Iterable<OrgEntity> findAll(Collection<Integer> orgIds) {
		return orgRepo.findAll(orgIds);
	}

	/**
	 * Finds the largest existing child code under parentCode, takes the three digits after the
	 * parent part, adds one and zero-pads back to three digits. Example: parent "001" with max
	 * child "001005" gives 5, then 6, then "0006", whose last three characters give "001006". With
	 * no existing child the result is parent + "001".
	 */
	@Override
	public String generateNewTreeCode(String parentCode) {
		if(parentCode == null){
			parentCode = "";
		} else {
			parentCode.trim();
		}
		int length = parentCode.length();
		String maxTreeCode = null;
		// An empty or null parent means a new root code, looked up among the three-character root
		// codes.
		if (length > 1) {
			maxTreeCode = orgRepo.getMaxChildTreeCode(parentCode, length, 3);
		} else {
			maxTreeCode = orgRepo.getRootMaxTreeCode(3);
		}
		
		StringBuffer prefix = new StringBuffer("");
		for (int i = 0; i < 3; i++) {
			prefix.append("0");
		}

		int currentNum = maxTreeCode == null ? 0 : Integer.valueOf(maxTreeCode.substring(length)).intValue();
		currentNum++;
		prefix.append(currentNum);
		// Keeps only the last three characters of the "000"-prefixed number, which is the zero
		// padding.
		int subIndex = prefix.length() - 3;
		return parentCode + prefix.substring(subIndex);
	}
	
	/**
	 * Checks only the fields that are set, using the length bounds shown; required-field checks
	 * are done by the callers.
	 */
	private void checkFieldValueValid(Org org){
		if(org.getFullName() != null){
			EntityUtil.checkFieldLength("全称", org.getFullName(), 1, 50);
		}
		if(org.getOrgType() != null){
			EntityUtil.checkFieldLength("机构类型", org.getOrgType(), 1, 3);
		}
		if(org.getState() != null){
			EntityUtil.checkFieldLength("状态", org.getState(), 1, 3);
		}
		if(!StringUtil.isEmpty(org.getRemark())){
			EntityUtil.checkFieldLength("remark", org.getRemark(), 1, 200);
		}
		if(!StringUtil.isEmpty(org.getResponsibility())){
			EntityUtil.checkFieldLength("职责", org.getResponsibility(), 1, 200);
		}
		if(!StringUtil.isEmpty(org.getShortName())){
			EntityUtil.checkFieldLength("简称", org.getShortName(), 2, 50);
		}
	}

	@Override
	public void reGenTreeCode() {
		TreeHelper.reGenTreeCode(getRepository());
	}
	
	/**
	 * Order matters: shortName is defaulted before validation, so a missing shortName passes the
	 * required check. The parent is resolved before the treeCode is generated, because the new
	 * code is derived from the parent's treeCode. New orgs always start in state 1, and sortNo
	 * defaults to 9999.
	 */
	@Override
	public Org addOrg(Org org){
		if (org == null) {
			return null;
		}
		//如果简称为空，就使用全称
		if(StringUtils.isBlank(org.getShortName())) {
			org.setShortName(org.getFullName());
		}
		checkFieldValueValid(org);
		//必须属性不能为空
		String[] requiredFields = new String[] {"fullName", "shortName", "orgType"};
		BeanHelper.checkNullable(org, requiredFields, "无法添加新的机构，因为没有为它指定字段[{0}]的值。");
		//获取此机构的父机构
		String parentTreeCode = "";
		Org parent = null;
		// A parentGuid takes precedence over parentId; a parentId of 0 means no parent.
		if(!StringUtil.isEmpty(org.getParentGuid())){
			parent = loadByGuid(org.getParentGuid());
		} else if(org.getParentId() != null && org.getParentId().intValue() != 0){
			parent = loadById(org.getParentId());
		}
		//如果父机构不为空则设置父机构信息
		if(parent != null){
			parentTreeCode = parent.getTreeCode();
			org.setParentGuid(parent.getGuid());
			org.setParentId(parent.getId());
		}
		//若此机构非单位且其没有父机构，则异常
		if(1 != org.getOrgType() && StringUtils.isBlank(org.getParentGuid())) {
			throw new BusinessException("不能创建没有父级机构的普通部门。");
		}
		String treeCode = generateNewTreeCode(parentTreeCode);
		org.setTreeCode(treeCode);
		org.setState(1);
		//给sortNo设置默认的值
		if(org.getSortNo() == null) {
			org.setSortNo(9999);
		}
		org.setCreateDate(new Date());
		fieldValidateDefinitionDmn.validate(org, getEntityName());
		return save(org);
	}

	/**
	 * The realm link is only made for units; a department or team added here is saved but not
	 * linked, because realms reach departments through their units.
	 */
	@Override
	public Org addOrgsOfRealm(String realmGuid, OrgDTO org) {
		org = BeanHelper.copyProperties(addOrg(org), OrgDTO.class);
		if (1 == org.getOrgType()) {
			realmOrgDmn.add(realmGuid, org.getGuid());
		}
		return org;
	}

	/**
	 * With a parentGuid, the realm's units are narrowed first. For a unit parent, this keeps the
	 * parent and the units below it; for a non-unit parent, it keeps the units above it. Each kept
	 * unit is expanded to its own subtree, excluding nested units. Only state-1 orgs are returned.
	 * The depth limit, the prefix check and containSelf only apply when childLevel is nonzero and
	 * the parent was found.
	 */
	@Override
	public List<Org> getOrgsOfRealm(String realmGuid, String parentGuid, int childLevel, int orgType, boolean containSelf) {
		List<Org> orgs = null;
		if (StringUtils.isBlank(realmGuid)) {
			orgs = new ArrayList<>();
		} else {
			OrgEntity parent = null;
			if (!StringUtils.isBlank(parentGuid)) {
				parent = loadByGuid(parentGuid);
			}
			//获得所有领域下的单位信息
			List<Org> orgUnits = realmOrgDmn.getOrgsByRealm(realmGuid);
			if (parent != null) {
				//删除该领域无关的单位信息
				for (int i = orgUnits.size() - 1; i > -1; i--) {
					Org unit = orgUnits.get(i);
					if (parent.getOrgType() == 1) {
						if (!unit.getTreeCode().startsWith(parent.getTreeCode())) {
							orgUnits.remove(i);
						}
					} else {
						if (!parent.getTreeCode().startsWith(unit.getTreeCode())) {
							orgUnits.remove(i);
						}
					}
				}
			}
			orgs = getChildrenEndByUnit(orgUnits, 0, orgType, true);
			// Tree depth in characters: childLevel 2 with parent "001002" keeps codes up to 12
			// characters, so "001002003004" is kept and "001002003004005" is removed.
			int maxDist = childLevel * 3;
			for (int i = orgs.size() - 1; i > -1; i--) {
				Org org = orgs.get(i);
				if (org.getState() != 1) {// 机构状态为1(正常)时，返回
					orgs.remove(i);
					continue;
				}
				if(0 != childLevel && parent != null) {// childLevel是0时，为无限极查询
					//该机构不是parent的下级机构
					if (!org.getTreeCode().startsWith(parent.getTreeCode())) {
						orgs.remove(i);
					} else if((org.getTreeCode().length() - parent.getTreeCode().length()) <= maxDist && org.getTreeCode().length() >= parent.getTreeCode().length()) {// i)没有超过childLevel限制
						if(!containSelf && StringUtils.equals(parentGuid, org.getGuid())) {// ii)!containSelf+该机构是parent→去掉
							orgs.remove(i);
						}
					} else {// 超过childLevel限制
						orgs.remove(i);
					}
				}			
			}
		}
		//去重，保证有顺序
		LinkedHashSet tmp = new LinkedHashSet(orgs);
		// The LinkedHashSet drops repeated entries, as judged by equals, while keeping the sortNo
		// order built above.
		return new ArrayList(tmp);
	}

	/**
	 * The realm is derived from the parent itself, and null arguments fall back to unlimited
	 * depth, any type and excluding the parent.
	 */
	@Override
	public List<Org> getOrgChildrenOfRealms(String parentGuid, Integer childLevel, Integer orgType, Boolean containSelf) {
		if (StringUtils.isBlank(parentGuid)) {
			return new ArrayList<>();
		}
		childLevel = childLevel == null ? 0 : childLevel;
		orgType = orgType == null ? 0 : orgType;
		containSelf = containSelf == null ? false : containSelf;
		return getOrgsOfRealm(getRealmGuidByOrgGuid(parentGuid), parentGuid, childLevel, orgType, containSelf);
	}
	
	/**
	 * A non-unit org is mapped to the unit returned by getUnit(String) before the realm lookup,
	 * because realms are linked to units only.
	 */
	@Override
	public String getRealmGuidByOrgGuid(String orgGuid) {
		OrgEntity parent = loadByGuid(orgGuid);
		Org unit;
		if (parent.getOrgType() == 1) {
			unit = parent;
		} else {
			unit = getUnit(orgGuid);
		}
		return  realmOrgDmn.getRealmGuidByOrgUnitGuid(unit.getGuid());
	}

	/**
	 * 根据传入的单位查询其所有下级机构，下级单位及其下属机构不包含在内
	 * @param orgUnits 单位信息
	 * @param childrenLevel 查询的范围
	 * @param orgType 机构类型
	 * @param containSelf 是否包含自己
	 * @return List<Org>
	 */
	private List<Org> getChildrenEndByUnit(List<Org> orgUnits, int childrenLevel, int orgType, boolean containSelf){
		// Each unit's subtree is fetched with no depth limit, and every other unit found in it is
		// collected so that its whole branch can be cut off. Example: unit "001" with a department
		// "001001" and a child unit "001002" that has a department "001002001" keeps "001" and
		// "001001" only. The merged list is re-sorted by sortNo.
		List<Org> orgs = new ArrayList<>();
		if(!CollectionUtils.isEmpty(orgUnits)){
			for (Org unit:orgUnits) {
				List<Org> children = getChildren(unit.getGuid(), childrenLevel, orgType, containSelf);
				List<Org> childUnits = new ArrayList<>();
				for (Org child:children) {
					if(!StringUtils.equals(child.getGuid(), unit.getGuid()) && child.getOrgType() == 1){
						childUnits.add(child);
					}
				}
				if(!CollectionUtils.isEmpty(childUnits)){
					// Backwards removal; a child unit matches its own prefix, so it is removed
					// together with everything below it.
					for (int i = children.size() - 1; i > -1; i--) {
						Org child = children.get(i);
						for (Org childUnit: childUnits) {
							if(child.getTreeCode().startsWith(childUnit.getTreeCode())){
								children.remove(i);
								break;
							}
						}
					}
				}
				orgs.addAll(children);
			}
		}
		Collections.sort(orgs, getSorter());
		return orgs;
	}
	
	/**
	 * 为org设置父机构，如果没有父机构，则设置为0，否则设置到所传入guid的机构上
	 * @param org 某个机构
	 * @param parentGuid org的父机构的guid
	 * @return 返回org自身
	 */
	private Org setParent(OrgEntity org, String parentGuid){
		// An empty parentGuid turns the org into a root with parentId 0. A different parentGuid
		// moves the whole branch under the new parent. If the parent is unchanged, nothing
		// happens.
		if (StringUtil.isEmpty(parentGuid)) {
			org.setParentId(0);
			org.setParentGuid("");
		} else if (!StringUtils.equals(parentGuid, org.getParentGuid())) {
			OrgEntity parent = loadByGuid(parentGuid);
			//生成新的treecode并更新所有下级机构的treecode
			String newTreeCode = generateNewTreeCode(parent.getTreeCode());
			String currentTreeCode = org.getTreeCode();
			// The new code is generated before any rewrite, from the target parent's existing
			// children; each org in the moved branch then has its old prefix replaced and is saved
			// at once.
			List<OrgEntity> children = orgRepo.getChildren(currentTreeCode, 45);
			for (OrgEntity child: children) {
				// replaceFirst treats currentTreeCode as a regular expression; codes made only of
				// digits match literally.
				child.setTreeCode(child.getTreeCode().replaceFirst(currentTreeCode, newTreeCode));
				orgRepo.save(child);
			}
			//将org设置到parentGuid对应的机构上
			org.setParentId(parent.getId());
			org.setParentGuid(parentGuid);
		}
		return org;
	}
	
	/**
	 * Only the listed fields can change, minus any in excludeAttributes. setParent runs before the
	 * copy and regardless of the exclusions, so a branch move and its treeCode rewrites are saved
	 * even when no field is left to copy. The method always returns true when no exception is
	 * thrown.
	 */
	@Override
	public boolean updateOrg(Org org, String... excludeAttributes) {
		checkFieldValueValid(org);
		//必须属性不能为空
		String[] requiredFields = new String[] {"fullName", "shortName", "orgType", "state"}; 
		BeanHelper.checkNullable(org, requiredFields, "无法更新的机构，因为没有为它尝试将必要字段[{0}]的值设置为空。");
		//可被更新的属性字段
		String[] canUpdatedField = new String[]{"fullName", "orgCode", "orgType", "py", "remark", "responsibility", "shortName", "sortNo", "parentGuid", "state"};
		List<String> updateField = new ArrayList<>();
		if(ArrayUtils.isNotEmpty(excludeAttributes)){
			for (String field : canUpdatedField) {
				if(!ArrayUtils.contains(excludeAttributes, field)){
					updateField.add(field);
				}
			}
			canUpdatedField = updateField.toArray(new String[0]);
		}
		// The stored entity is updated rather than the argument, so fields outside the whitelist,
		// such as treeCode, id and createDate, keep their stored values.
		OrgEntity current = loadByGuid(org.getGuid());
		//设置父机构
		setParent(current, org.getParentGuid());
		if(ArrayUtils.isNotEmpty(canUpdatedField)){
			BeanHelper.copyProperties(org, current, canUpdatedField);
			orgRepo.save(current);
		}
		return true;
	}

	/**
	 * Both overloads resolve the entity and delegate to the private deleteOrg, which throws when
	 * it is not found.
	 */
	@Override
	public boolean deleteOrg(int orgId) {
		OrgEntity org = orgRepo.findOne(orgId);
		return deleteOrg(org);
	}
	
	@Override
	public boolean deleteOrg(String guid){
		OrgEntity org = orgRepo.getByGuid(guid);
		return deleteOrg(org);
	}

	/**
	 * This and the next two lookups return null for an empty argument, rather than an empty list,
	 * and otherwise match only orgs in state 1.
	 */
	@Override
	public List<Org> getOrgsByShortName(String shortName) {
		if(!StringUtil.isEmpty(shortName)){
			return orgRepo.getByShortNameAndState(shortName, 1);
		} else {
			return null;
		}
	}

	@Override
	public List<Org> getOrgsByOrgCode(String orgCode) {
		if(!StringUtil.isEmpty(orgCode)){
			return orgRepo.getByOrgCodeAndState(orgCode, 1);
		} else {
			return null;
		}
	}

	@Override
	public List<Org> getOrgsByRemark(String remark) {
		if(!StringUtil.isEmpty(remark)){
			return orgRepo.getByRemarkAndState(remark, 1);
		} else {
			return null;
		}
	}

	@Override
	public List<Org> getOrgsByOrgType(int orgType) {
		return orgRepo.getByOrgTypeAndState(orgType, 1);
	}

	/**
	 * 依据org实体撤销该机构，首先要查询是否有下级机构，若有，不能删除
	 * 若没有下级机构，则查询是否有人员隶属于该机构，若有，则不能删除
	 * @param org org实体
	 * @return 是否撤销成功
	 */
	private boolean deleteOrg(OrgEntity org) {
		if(org == null){
			throw new BusinessException(String.format("无法更新机构信息[org=%s]，因为没有在数据库中找到对应的记录", org));
		}
		// The checks run in order: no direct children, then no members. Only then is the realm
		// link removed and the org marked state 3, which the states list in prepareOrg names as
		// revoked. The row itself is kept.
		List<OrgEntity> orgs = orgRepo.getDirectChildren(org.getId());
		if(orgs != null && orgs.size() > 0){
			throw new BusinessException(String.format("无法删除机构[org=%s]，因为它拥有子级机构。", org.getFullName()));
		}
		List<OrgUserEntity> ous = orgUserRepo.getByOrgGuid(org.getGuid(), sort);
		if (ous != null && ous.size() > 0) {
			throw new BusinessException(String.format("无法删除机构[org=%s]，因为有人隶属于该机构。", org.getFullName()));
		}
		realmOrgDmn.deleteByOrgGuid(org.getGuid());
		org.setState(3);
		orgRepo.save(org);
		return true;
	}
	
	/**
	 * 依据org的id值进行删除该实体及其下属部门
	 * @param orgId org实体的Id
	 * @return 删除后的org实体的boolean
	 * 注意：由于该方法停止使用，所以描述此处不写
	 */
	@Deprecated
	public boolean deleteOrgRecursion (int orgId) {
		// Each direct child goes through deleteOrg(int), which throws if that child still has
		// children or members. Only the given org is then hard-deleted by id, and any exception is
		// logged and rethrown as a BusinessException.
		try{
			List<OrgEntity> orgs = orgRepo.getDirectChildren(orgId);
			if (orgs != null) {
				for (Org org : orgs) {
					if (org != null) {
						deleteOrg(org.getId());
					}
				}
			}
			orgRepo.delete(orgId);
			return true;
		}catch(Exception e){
			String message = String.format("删除部门失败，因为出现了错误：%s", e.getMessage());
			logger.error(message, e);
			throw new BusinessException(message);
		}
	}

	/**
	 * An empty parentGuid searches from the roots. childrenLevel 0 means no depth limit, and
	 * orgType 0 means any type. Whether the parent itself is in the result is decided by
	 * containSelf, whatever the repository returned. The result is sorted by sortNo.
	 */
	@Override
	public List<Org> getChildren(String parentGuid, int childrenLevel, int orgType, boolean containSelf) {
		//如果传入的查询级别是负数，那么就抛出异常
		if (childrenLevel < 0){
			throw new BusinessException("查询的级别不能为负数。");
		}
		Org orgSelf = null;
		String orgTree;
		if(StringUtil.isEmpty(parentGuid) ){//个人所在单位（最上级单位）的下级机构
			orgTree = "";
		} else {//某机构的下级机构
			orgSelf = loadByGuid(parentGuid);
			orgTree = orgSelf.getTreeCode();
		}
		int treeCodeLength = 45;
		if(0 != childrenLevel){
			// Example: parent "001002" with childrenLevel 1 gives a limit of 9 characters, which
			// means direct children only.
			treeCodeLength = orgTree.length() + childrenLevel * 3;
		}
		List<OrgEntity> orgs;
		if(orgType == 0) {
			if(StringUtil.isEmpty(orgTree)) {
				orgs = orgRepo.getChildren(treeCodeLength);
			} else {
				orgs = orgRepo.getChildren(orgTree, treeCodeLength);
			}
		} else {//orgType有值，表示要限定机构类型
			if(!StringUtil.isEmpty(orgTree)) {
				orgs = orgRepo.getChildren(orgTree, treeCodeLength, orgType);
			} else {
				orgs = orgRepo.getChildren(treeCodeLength, orgType);
			}
		}
		// contains and remove rely on OrgEntity equality, because orgSelf is a separately loaded
		// instance.
		if (orgSelf != null) {
			//获取的机构中包含自身，但不需要包含
			if (orgs.contains(orgSelf)) {
				if (!containSelf) {
					orgs.remove(orgSelf);
				}
			} else {
				//获取的机构中不包含自身，但需要包含
				if (containSelf) {
					orgs.add((OrgEntity) orgSelf);
				}
			}
		}
		Collections.sort(orgs, getSorter());
		return listOrg(orgs);
	}

	@Override
	public List<Org> listOrgByGuids(Collection<String> guids) {
		return findByGuids(guids);
	}

	public List<Org> listParentByIds(Collection<Integer> orgIds, boolean stopWhileUnit) {
		Iterable orgs = orgRepo.findAll(orgIds);
		return listParentByOrgs(orgs, stopWhileUnit);
	}

	@Override
	public List<Org> listParent(Collection<String> guids, boolean endWithUnit) {
		List<Org> orgUnits = new ArrayList<>();
		if (guids != null && guids.size() > 0) {
			List orgs = findByGuids(guids);
			orgUnits = listParentByOrgs(orgs, endWithUnit);
		}
		return orgUnits;
	}

	/**
	 * Each input org's ancestor codes come from cutting its treeCode three characters at a time:
	 * "001002003" yields "001002" and "001". The input orgs are always in the result; when none
	 * has an ancestor they are returned unsorted.
	 */
	@Override
	public List<Org> listParentByOrgs(Iterable<Org> orgs, boolean stopWhileUnit) {
		if (orgs == null){
			return new ArrayList<>();
		}
		List<Org> result = new ArrayList<>();
		Set<String> treeCodes = new HashSet<>();
		for (Org org: orgs) {
			String treeCode = org.getTreeCode();
			int length = treeCode.length();
			length -= 3;
			while (length > 0) {
				treeCode = treeCode.substring(0, length);
				treeCodes.add(treeCode);
				length -= 3;
			}
			result.add(org);
		}
		if(treeCodes.size() == 0){
			return result;
		}
		List<OrgEntity> parents = orgRepo.getAllParent(treeCodes);
		//如果找到单位是否就此停止
		if(stopWhileUnit){
			// With stopWhileUnit, a unit ancestor is kept only if it is the direct parent of a
			// non-unit in the chain, either an ancestor or an input org. Example: input department
			// "001002003" under unit "001002" under unit "001" returns the department and
			// "001002"; "001" is dropped.
			Map<String, Org> orgMap = new HashMap<>();
			Set<Org> unitSet = new HashSet<>();
			Set<Org> unitwithDept = new HashSet<>();
			for (Org org : parents) {
				orgMap.put(org.getGuid(), org);
			}
			for (int l = parents.size() - 1; l > -1; l--) {
				OrgEntity org = parents.get(l);
				if(org.getOrgType() == 1){
					unitSet.add(org);
				} else {
					Org orgParent = orgMap.get(org.getParentGuid());
					if(orgParent.getOrgType() == 1){
						unitwithDept.add(orgParent);
					}
				}
			}
			for (Org unit : unitSet) {
				for (Org org: orgs){
					if(org.getOrgType() != 1 && org.getParentGuid().equals(unit.getGuid())){
						unitwithDept.add(unit);
					}
				}
			}
			unitSet.removeAll(unitwithDept);
			parents.removeAll(unitSet);
		}
		result.addAll(parents);
		Collections.sort(result, getSorter());
		return result; 
	}

	/**
	 * Climbs parent ids level by level, with one findAll per level. Units are collected and not
	 * climbed past, and non-units with a parentId of null or 0 end their branch. The result is
	 * therefore the nearest unit of each input org, or the org itself when it is a unit.
	 */
	@Override
	public List<Org> listParentRecursion (Collection<Integer> orgIds) {
		if(orgIds == null || orgIds.size() == 0){
			return new ArrayList<>();
		}
		List<Org> orgRelated = new ArrayList<>();
		Set<Org> unitSet = new HashSet<>();
		List<Integer> queryOrgIds = new ArrayList<>();
		Iterable<OrgEntity> orgIt = orgRepo.findAll(orgIds);
		boolean loop = true;
		while (loop) {
			queryOrgIds.clear();
			for (Org org : orgIt) {
				if(org.getOrgType() == 1){
					unitSet.add(org);
				} else {
					if(org.getParentId() != null && org.getParentId() != 0){
						queryOrgIds.add(org.getParentId());
					}
				}
			}
			loop = !queryOrgIds.isEmpty();
			if(loop){
				orgIt = orgRepo.findAll(queryOrgIds);
			}
		}
		for (Org org : unitSet) {
			orgRelated.add(org);
		}
		Collections.sort(orgRelated, getSorter());
		return orgRelated;
	}

	@Override
	public List<Org> listChildren(Collection<String> guids) {
		List orgs = findByGuids(guids);
		return listChildrenByOrgsRecursive(orgs);
	}

	/**
	 * Input treeCodes are grouped by length so that each distinct length needs one repository
	 * query; the HashSet merges orgs that are reached from several inputs.
	 */
	@Override
	public List<Org> listChildrenByOrgsRecursive(Iterable<Org> orgs) {
		List<Org> result = new ArrayList<>();
		Set<Org> tmp = new HashSet<>();
		Map<Integer, Set<String>> treeCodeMap = new HashMap<>(15);
		//将要查询的机构的treeCode进行分类，将treeCode的长度作为key，treeCode作为value
		for (Org org : orgs) {
			String treeCode = org.getTreeCode();
			if(treeCode != null) {
				int treeCodeLength = treeCode.length();
				if(treeCodeMap.containsKey(treeCodeLength)) {
					treeCodeMap.get(treeCodeLength).add(treeCode);
				} else {
					Set<String> set = new HashSet<>();
					set.add(treeCode);
					treeCodeMap.put(treeCodeLength, set);
				}
			}
		}
		//将不同长度对应的treeCode分别查询其下级机构
		Set<Integer> lengths = treeCodeMap.keySet();
		for(Integer len: lengths) {
			tmp.addAll(orgRepo.getChildrenByTreecode(treeCodeMap.get(len), len));
		}
		result.addAll(tmp);
		Collections.sort(result, getSorter());
		return result;
	}

	@Override
	public List<Org> listRelatedChildrenRecursion(Collection<Integer> orgIds) {
		logger.debug("根据单位[Ids={}]级联获取其部门信息。不构造树", Arrays.toString(orgIds.toArray()));
		List<Org> allOrgs = null;
		Set<Org> allChild = new HashSet<>();//使用set保证不重复子项
		List<Integer> ids = new ArrayList<>();
		// A null collection is not guarded here: the debug line above already calls
		// orgIds.toArray().
		if(orgIds != null && orgIds.size() == 0){
			return new ArrayList<>();
		}
		List<OrgEntity> children = orgRepo.getDirectChildren(orgIds);
		boolean loop = true;
		// Breadth-first descent: each round fetches the direct children of the previous round's
		// ids, until a round finds none. The input orgs themselves are never added, only their
		// descendants.
		while (loop) {
			ids.clear();
			for (Org child : children) {
				ids.add(child.getId());
				allChild.add(child);
			}
			loop = !ids.isEmpty();
			if(loop){
				children = orgRepo.getDirectChildren(ids);
			}
		}
		allOrgs = new ArrayList<>(allChild);
		Collections.sort(allOrgs, getSorter());
		return allOrgs;
	}

	/**
	 * Uses the unit-trimmed ancestor chain from listParent and keeps only the units in it,
	 * together with any input guid that is itself a unit.
	 */
	@Override
	public List<Org> listUnitByOrgGuids(Collection<String> guid) {
		List<Org> orgs = listParent(guid, true);
		if(!CollectionUtils.isEmpty(orgs)){
			for (int i = orgs.size() - 1; i > -1; i--) {
				if(orgs.get(i).getOrgType() != 1){
					orgs.remove(i);
				}
			}
			return orgs;
		}
		return new ArrayList<>();
	}

	@Override
	public List<Org> getOrgs() {
		logger.debug("获取所有子机构");
		Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo"));
		return listOrg(orgRepo.findAll(sort));
	}

	/**
	 * Climbs through parentGuid one repository call at a time until it reaches a unit. It returns
	 * null for a null org or for a non-unit root whose parentId is null or 0. Runtime failures are
	 * logged and rethrown as BusinessException.
	 */
	@Override
	public Org getUnit(Org org) {
		try {
			if (org == null) {
				return null;
			} else if (org.getOrgType() == 1) {
				return org;
			} else if (org.getParentId() == null || org.getParentId() == 0) {
				return null;
			} else {
				return getUnit(getOrgByGuid(org.getParentGuid()));
			}
		} catch(RuntimeException e) {
			String message=String.format("获取部门的单位信息失败[org=%s]",org.toString());
			logger.error(message,e);
			throw new BusinessException(message);
		}
	}
	
	@Override
	public Org getOrg(int id) {
		return orgRepo.findOne(id);
	}

	@Override
	public Org getOrgByGuid(String guid) {
		return orgRepo.getByGuid(guid);
	}

	/**
	 * A null type list means all three org types.
	 */
	private List<Integer> getTypes(List<Integer> orgTypes) {
		// 所有类型
		return orgTypes == null ? Arrays.asList(1, 2, 3) : orgTypes;
	}
	
	/**
	 * 依据传入的guid、机构类型、机构状态查询机构信息，机构类型可以为空
	 */
	@Override
	public List<Org> getOrgByGuids(List<String> guids, List<Integer> orgTypes) {
		// Only orgs in state 1 are returned, sorted by the shared sortNo order.
		if (CollectionUtils.isEmpty(guids)) {
			return Collections.EMPTY_LIST;
		}
		return orgRepo.findByGuidInAndOrgTypeInAndState(guids,getTypes(orgTypes), 1, sort);
	}
	
	/**
	 * 查询guid不在传入集合中且属于指定机构类型的机构信息
	 */	
	@Override
	public List<Org> getOrgByGuidsNot(List<String> orgGuids, List<Integer> orgTypes) {
		if (CollectionUtils.isEmpty(orgGuids)) {
			// Keeps the NOT IN list non-empty, so that every org of the given types matches.
			// orgTypes is passed through as given, and state is not filtered here.
			orgGuids = Arrays.asList("----");// 一定找不到
		}
		return orgRepo.findByGuidNotInAndOrgTypeIn(orgGuids,orgTypes);
	}

	/**
	 * 通过单位guid递归寻找其下级部门及机构
	 */
	@Override
	public List<Org> getOrgansByUnitGuidsRecursion(List<String> guids) {
		return listChildren(guids);
	}

	@Override
	public List<OrgDTO> getAllUnit(){
		logger.debug("获取所有的单位。");
		return EntityUtil.convertToOrgVo(orgRepo.getByOrgType(1, Sort.by(Sort.Order.asc("sortNo"))));
	}

	@Override
	public List<Org> getOrg(String orgName) {
		return orgRepo.getByFullName(orgName);
	}
	
	@Override
	public Page<Org> getOrgByPage(int index, int size) {
		// Pages are 1-based for callers: index 1 becomes PageRequest page 0.
		return orgRepo.findAll(PageRequest.of(--index, size));
	}

	@Override
	public Org getUnit(String guid) {
		// Returns the first unit by sortNo from listUnitByOrgGuids; get(0) throws
		// IndexOutOfBoundsException when no unit is found.
		return listUnitByOrgGuids(Arrays.asList(guid)).get(0);
	}

	Org getParentOrg(String guid){
		return orgRepo.getParentByGuid(guid);
	}
	
	/**
	 * 获取一个机构的上级机构（包含自身）
	 * @param orgGuid 一个机构的guid
	 * @return 该机构的上级机构
	 */
	List<Org> getOrgParent(String orgGuid){
		Org org = loadByGuid(orgGuid);
		List<Org> orgs = listParentByOrgs(Arrays.asList(org), false);
		orgs = orgs == null ? new ArrayList<Org>() : orgs;
		if(!CollectionUtils.isEmpty(orgs)){
			// Ordered by treeCode length, so the root ancestor comes first and the org itself
			// comes last.
			Collections.sort(orgs, new Comparator<Org>() {

				@Override
				public int compare(Org o1, Org o2) {
					int length1 = o1 == null ? 0 : (o1.getTreeCode() == null ? 0 : o1.getTreeCode().length());
					int length2 = o2 == null ? 0 : (o2.getTreeCode() == null ? 0 : o2.getTreeCode().length());
					return length1 - length2;
				}
				
			});
		}
		return orgs;
	}
	
	@Override
	public Org getUnitParentUnit(String unitGuid){
		List<Org> orgs = getOrgParent(unitGuid);
		Org unit = null;
		if(!CollectionUtils.isEmpty(orgs)){
			// Scans from the deepest entry upward and returns the nearest unit other than unitGuid
			// itself, or null if there is none.
			for (int i = orgs.size() - 1; i > -1; i--) {
				Org org = orgs.get(i);
				if(org.getOrgType() == 1 && !StringUtils.equals(unitGuid, org.getGuid() )){
					unit = org;
					break;
				}
			}
		}
		return unit;
	}
	@Override
	public Org getOrgRootUnit(String orgGuid) {
		List<Org> orgs = getOrgParent(orgGuid);
		// The shortest treeCode is the top ancestor, or the org itself when it is a root; its
		// orgType is not checked.
		Org rootUnit = CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
		return rootUnit;
	}

	@Override
	public List<OrgDTO> getAllOrg() {
		return EntityUtil.convertToOrgVo(orgRepo.findAll(Sort.by(Sort.Direction.ASC, "sortNo", "id")));
	}
	
	/**
	 * Shared ascending sortNo order used by deleteOrg's member lookup and getOrgByGuids.
	 */
	private Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo"));

	/**
	 * Runs the configurable field validation in addOrg just before saving.
	 */
	@Autowired
	FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
}
