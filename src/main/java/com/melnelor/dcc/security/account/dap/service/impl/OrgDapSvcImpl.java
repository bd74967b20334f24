/*
 * Reads organisation entities through OrgRepo and hands hierarchy walks (parents, children, units)
 * to OrgSvc, returning plain Org lists or OrgDTO trees. Many methods chain into one another:
 * getSubOrgs and getOfficesOfParents go through getOrgsByUnitIdsRecursion to listChildrenByIds,
 * getBureau goes through listUnitByOrgIds to listParentByIds, and listOrgChainByIds nests
 * listParentByIds results into a tree. getAllOrgsByRemark prunes the unit tree with the recursive
 * helpers filterOrg and addAllChild, which both write the children of OrgDTO copies and remove
 * pruned nodes from the lists passed in.
 */
package com.melnelor.dcc.security.account.dap.service.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dcc.security.account.entity.OrgEntity;
import com.melnelor.dcc.security.account.repo.OrgRepo;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrgDapSvcImpl implements com.melnelor.dcc.security.account.dap.service.OrgDapSvc {
	@Autowired
	OrgRepo orgRepo;
	@Autowired
	com.melnelor.dcc.security.account.service.OrgSvc orgSvc;
	@Autowired
	com.melnelor.dcc.security.account.repo.OrgUserRepo orgUserRepo;

	Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Copies entities into a new list of Org, skipping null elements; a null iterable gives an
	 * empty list rather than null.
	 */
	private List<com.melnelor.dcc.security.api.account.Org> listOrg(Iterable<com.melnelor.dcc.security.account.entity.OrgEntity> orgEntitys) {
		List<com.melnelor.dcc.security.api.account.Org> orgs = new ArrayList<>();

		if(orgEntitys != null) {
			for (com.melnelor.dcc.security.account.entity.OrgEntity entity : orgEntitys) {
				if(entity != null)
					orgs.add(entity);
			}
		}

		return orgs;
	}

	/**
	 * 通过id集合获取对应机构的所有上部上下级关系
	 *
	 * @param orgIds 机构id集合
	 * @return 最终数据集合，有上下级关系的结构体
	 */
	@Override
	public List<OrgDTO> listOrgChainByIds(Collection<Integer> orgIds) {
		// Null or empty input returns a new empty list without touching the repository.
		if (orgIds == null || orgIds.size() == 0)
			return new ArrayList<>();

		List<OrgDTO> rootList = new ArrayList<>();//根集合
		// Keyed by org id, so if the same id comes back twice only the last copy is kept and
		// linked.
		Map<Integer, OrgDTO> map = new HashMap<>();

		//获取所有机构，放到map中
		List<com.melnelor.dcc.security.api.account.Org> orgs = listParentByIds(orgIds, true);
		for (com.melnelor.dcc.security.api.account.Org org : orgs) {
			OrgDTO vo = BeanHelper.copyProperties(org, OrgDTO.class);
			map.put(vo.getId(), vo);
		}

		//进行上下级关系判断，并添加相应的信息
		for (OrgDTO org : map.values()) {
			// Example: A(id 1, parent null), B(id 2, parent 1), C(id 3, parent 9 not loaded) gives
			// roots A and C with A.children = [B]; root and child order follow HashMap iteration,
			// not input order.
			if (org.getParentId() != null && map.containsKey(org.getParentId())) {//如果有上级元素并且存在
				OrgDTO parent = map.get(org.getParentId());
				if (parent.getChildren() == null) {//为空创建集合
					parent.setChildren(new ArrayList<OrgDTO>());
				}
				parent.getChildren().add(org);//添加子机构
			} else {//上级不在集合中，作为根节点
				rootList.add(org);
			}
		}

		return rootList;
	}

	@Override
	public List<OrgDTO> listOrgChainByIds(Integer[] orgIds) {
		if (orgIds == null || orgIds.length == 0) {
			return new ArrayList<>();
		}
		// Wraps the array as a list and reuses the collection overload.
		return listOrgChainByIds(Arrays.asList(orgIds));
	}

	/**
	 * 获取id机构的子集集合
	 *
	 * @param orgId         部门id
	 * @param childrenLevel 子集的层级
	 * @param containSelf   是否包含自身
	 * @param orgType       机构的类型
	 * @return 返回机构列表集合
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getChildren(Integer orgId, int childrenLevel, boolean containSelf, int orgType) {
		// OrgSvc works by guid, so the id is resolved to an Org first; note OrgSvc takes orgType
		// before containSelf, the reverse of this method's parameters.
		com.melnelor.dcc.security.api.account.Org org = orgSvc.getOrg(orgId);
		return orgSvc.getChildren(org.getGuid(), childrenLevel, orgType, containSelf);
	}

	/**
	 * 获取机构下的直属子机构（按sortNo升序）
	 *
	 * @param parentId 父机构的id
	 * @return 子机构集合
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getBureauChildren(int parentId) throws Exception {
		logger.debug("获取[Id={}]机构的所有子机构", parentId);
		// Children come back ordered by sortNo, lowest first.
		Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo"));
		return listOrg(orgRepo.getDirectChildren(parentId, sort));
	}

	/**
	 * 修改两个机构的排序编号
	 *
	 * @param orgUpId   要修改的组织机构的id
	 * @param orgDownId 要交换的另一个组织机构的id
	 * @return 是否修改成功
	 */
	@Override
	public boolean updateOrgSort(Integer orgUpId, Integer orgDownId) throws Exception {
		// Any failure, including one raised while loading or saving either org, is logged and
		// rethrown as BusinessException carrying the cause's message.
		try {
			logger.debug("交换两个部门的sortNo[orgUpId = {},orgDownId = {}]", orgUpId, orgDownId);
			/**获得id为orgUpId和orgDownId的机构*/
			OrgEntity org1 = orgRepo.findOne(orgUpId);
			OrgEntity org2 = orgRepo.findOne(orgDownId);

			/**交换机构排序序号*/
			Integer sortNo = org1.getSortNo(); // 用sortNo变量保存org1的序号
			org1.setSortNo(org2.getSortNo()); // 将org1的序号设置为org2的序号
			org2.setSortNo(sortNo); // 将org2的序号设置为之前保存的org1的序号

			/**保存两个机构*/
			orgRepo.save(org1);
			// The two saves are separate repository calls made one after the other.
			orgRepo.save(org2);

			return true;
		} catch (Exception e) {
			String message = String.format("修改部门排序出错，因为出现了错误：%s", e.getMessage());
			logger.error(message, e);
			throw new BusinessException(message);
		}
	}

	/**
	 * 根据部门id查找一个机构
	 *
	 * @param organizationId 要查询的组织机构的id
	 * @return 该条组织结构数据
	 */
	@Override
	public com.melnelor.dcc.security.api.account.Org getOrgById(Integer organizationId) {
		return orgRepo.findOne(organizationId);
	}

	/**
	 * 通过机构id获取其所属单位信息
	 *
	 * @param orgId 机构id
	 * @return 其所属单位信息
	 */
	@Override
	public com.melnelor.dcc.security.api.account.Org getUnit(Integer orgId) {
		com.melnelor.dcc.security.api.account.Org org = orgSvc.getOrg(orgId);
		return orgSvc.getUnit(org);
	}


	/**
	 * 按业务角色查找组织机构，当前未实现</p>
	 *
	 * @param businessRoleIds 业务角色Id
	 * @return 始终返回null
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> listOrgByBusinessRole(List<Integer> businessRoleIds,List<Integer> userIds) {
		return null;
	}

	@Override
	public List<com.melnelor.dcc.security.api.account.Org> listOrgByIds(Collection<Integer> ids) {
		// Ids with no matching row are simply absent from the result.
		return listOrg(orgRepo.findAll(ids));
	}

	/**
	 * 获取父节点</p>
	 *
	 * @param orgIds        组织机构id列表
	 * @param stopWhileUnit 是否碰到单位就停止查找[true = 碰到单位，停止查找]
	 * @return 父节点列表
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> listParentByIds(Collection<Integer> orgIds, boolean stopWhileUnit) {
		Iterable<OrgEntity> orgs = orgRepo.findAll(orgIds);
		// The raw Iterable cast lets the entity iterable pass where OrgSvc expects Org values.
		return orgSvc.listParentByOrgs((Iterable) orgs, stopWhileUnit);
	}

	/**
	 * 获取orgIds类型Org对象的所有子节点</p>
	 *
	 * @param orgIds 要查询的id列表
	 * @return List<Org> 子节点列表
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> listChildrenByIds(Collection<Integer> orgIds) {
		List<OrgEntity> orgs = orgSvc.findByIds(orgIds);
		return orgSvc.listChildrenByOrgsRecursive((Iterable) orgs);
	}

	/**
	 * 根据机构单位id，递归获得其所有的部门机构，并包含自身
	 *
	 * @param ids 单位id列表
	 * @return 所有的部门机构
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getOrgsByUnitIdsRecursion(List<Integer> ids) {
		// Only delegates to listChildrenByIds; the ids need not be units.
		return listChildrenByIds(ids);
	}

	/**
	 * 根据获取直属下级/所有下级
	 *
	 * @param type Type:0--直属，1--所有
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getSubOrgs(Integer type, Integer orgId) {
		// type null or 0 gives direct children, 1 gives all descendants without the org itself,
		// and any other value returns null.
		List<com.melnelor.dcc.security.api.account.Org> orgs = null;
		List<Integer> ids = new ArrayList<>();
		// 直属下级
		if (type == null || type == 0) {
			orgs = listOrg(orgRepo.getDirectChildren(orgId));
		}
		// 所有下级
		if (type != null && type == 1) {
			ids.add(orgId);
			List<com.melnelor.dcc.security.api.account.Org> children = listOrg(orgRepo.getDirectChildren(orgId));
			orgs = getOrgsByUnitIdsRecursion(ids);
			// Removes the element equal to the freshly loaded entity, so the result depends on
			// OrgEntity equality.
			orgs.remove(orgRepo.findOne(orgId));
		}
		return orgs;
	}

	/**
	 * 递归获取机构下所有类型为2的机构
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getOfficesOfParents(Integer... organIds) {
		List<com.melnelor.dcc.security.api.account.Org> list = getOrgsByUnitIdsRecursion(Arrays.asList(organIds));

		// Walks backwards so removing by index never shifts an element not yet checked; only
		// orgType 2 survives, e.g. types [1,2,2,3] leave the two type 2 orgs.
		for (int i = list.size() - 1; i > -1; i--) {
			com.melnelor.dcc.security.api.account.Org org = list.get(i);
			if (org.getOrgType() != 2) {
				list.remove(i);
			}
		}
		return list;
	}

	/**
	 * 通过机构id获取其所在单位
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> listUnitByOrgIds(Collection<Integer> orgIds) {
		List<Org> orgs = this.listParentByIds(orgIds, true);
		if (!CollectionUtils.isEmpty(orgs)) {
			// Of the orgs and their parents up to the unit, only those with orgType 1 stay; the
			// same backward walk keeps indexes valid.
			for (int i = orgs.size() - 1; i > -1; i--) {
				Org org1 = orgs.get(i);
				if (1 != org1.getOrgType()) {
					orgs.remove(i);
				}
			}
		}
		return orgs;
	}

	/**
	 * 根据机构id获取其所在单位
	 */
	@Override
	public com.melnelor.dcc.security.api.account.Org getBureau(int organId) {
		List<com.melnelor.dcc.security.api.account.Org> units = this.listUnitByOrgIds(Arrays.asList(organId));
		// Returns the first unit found, or null when there is none.
		return CollectionUtils.isEmpty(units) ? null : units.get(0);
	}

	/**
	 * 取单位下的部门
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getOrgByBureau(Integer bureauId) {
		// Direct children of the unit with orgType 2, ordered by sortNo.
		return this.listOrg(orgRepo.getByParentIdAndOrgType(bureauId, 2, Sort.by(Sort.Order.asc("sortNo"))));
	}

	/**
	 * 取单位信息
	 */
	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getBureauById(Integer orgId) {
		List<com.melnelor.dcc.security.api.account.Org> orgs = new ArrayList<com.melnelor.dcc.security.api.account.Org>();
		// The list always holds one element, whatever findOne returns for this id.
		OrgEntity org = this.orgRepo.findOne(orgId);
		orgs.add(org);
		return orgs;
	}

	/**
	 * 获取主单位
	 */
	@Override
	public com.melnelor.dcc.security.api.account.Org getMainBureau() {
		// The main unit is the orgType 1 org with the lowest sortNo.
		List<OrgEntity> units = orgRepo.getByOrgType(1, Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo")));
		return CollectionUtils.isEmpty(units) ? null : units.get(0);
	}

	@Override
	public List<OrgDTO> getAllBureau() {
		return orgSvc.getAllUnit();
	}

	@Override
	public List<OrgDTO> getAllOrgsByRemark(String remark) {
		List<OrgDTO> list = new ArrayList<>();
		try {
			list = orgSvc.getAllUnit();
			// Iterates a copy because filterOrg and the else branch below remove entries from list
			// during the loop.
			for(OrgDTO org : new ArrayList<>(list)){
				List<com.melnelor.dcc.security.api.account.Org> childOrg = orgSvc.getChildren(org.getGuid(),1,0,false);
				// A unit whose remark matches keeps its whole subtree; one with children but no
				// match is pruned by filterOrg; one with no children and no match is dropped.
				if(childOrg.size() > 0 || (org.getRemark() != null && org.getRemark().equals(remark))) {
					if(org.getRemark() != null && org.getRemark().equals(remark)){
						addAllChild(org);
					}else{
						filterOrg(org, list, remark);
					}
				}else{
					list.remove(org);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new BusinessException(e, "按备注[{0}]查询机构失败：{1}", remark, e.getMessage());
		}
		return list;
	}

	/**
	 * Prunes org's children to those that match remark or have a matching descendant, removing org
	 * from list when none survive. Children are loaded from the repository here, while addAllChild
	 * loads them through OrgSvc.
	 */
	private void filterOrg(OrgDTO org, List<OrgDTO> list, String remark) throws Exception {
		List<com.melnelor.dcc.security.api.account.Org> childOrg = getOrgByParentId(org.getId());
		List<OrgDTO> tempOrgList = new ArrayList<>();
		for(com.melnelor.dcc.security.api.account.Org o : childOrg){
			OrgDTO orgDap = BeanHelper.copyProperties(o, OrgDTO.class);
			tempOrgList.add(orgDap);
		}
		// index counts children already dropped from tempOrgList, so subtracting it maps a child's
		// position in childOrg to its current position there.
		Integer index = 0;
		for(com.melnelor.dcc.security.api.account.Org child : childOrg){
			// Example: children [a,b,c], a dropped so index is 1; b at childOrg position 1 is read
			// from tempOrgList position 0.
			OrgDTO orgDap = tempOrgList.get(childOrg.indexOf(child) - index);
			List<com.melnelor.dcc.security.api.account.Org> corgs = getOrgByParentId(orgDap.getId());
			List<OrgDTO> childDapOrgs = new ArrayList<>();
			for(com.melnelor.dcc.security.api.account.Org cOrg : corgs) {
				OrgDTO cOrgDap = BeanHelper.copyProperties(cOrg, OrgDTO.class);
				childDapOrgs.add(cOrgDap);
			}
			if(childDapOrgs.size() > 0 || (orgDap.getRemark() != null && orgDap.getRemark().equals(remark))) {
				if(orgDap.getRemark() != null && orgDap.getRemark().equals(remark)){
					addAllChild(orgDap);
				}else{
					// tempOrgList is passed as the list, so when the child loses all its
					// descendants the recursion removes it here, which the next check detects.
					filterOrg(orgDap, tempOrgList, remark);
					if(!tempOrgList.contains(orgDap))
						index++;
				}
			}else {
				tempOrgList.remove(orgDap);
				index++;
			}
		}
		// Children become only the surviving copies.
		org.setChildren(tempOrgList);
		// When every child was dropped, this org is removed from the caller's list as well.
		if(index == childOrg.size()){
			list.remove(org);
		}
	}

	/**
	 * Recursively attaches every direct child (level 1, orgType 0, excluding self) until a node
	 * has none.
	 */
	private void addAllChild(OrgDTO org) throws Exception {
		List<com.melnelor.dcc.security.api.account.Org> orgs = orgSvc.getChildren(org.getGuid(), 1, 0, false);
		List<OrgDTO> childDapOrgs = new ArrayList<>();
		for(com.melnelor.dcc.security.api.account.Org cOrg : orgs) {
			OrgDTO cOrgDap = BeanHelper.copyProperties(cOrg, OrgDTO.class);
			childDapOrgs.add(cOrgDap);
		}
		// A leaf keeps whatever children value it already had.
		if(childDapOrgs.size() <= 0)
			return;
		org.setChildren(childDapOrgs);
		for(OrgDTO child : childDapOrgs){
			addAllChild(child);
		}
	}

	@Override
	public List<com.melnelor.dcc.security.api.account.Org> getOrgByParentId(int parentId) {
		// Direct children straight from the repository, with no sort applied.
		return listOrg(orgRepo.getDirectChildren(parentId));
	}

	@Override
	public long countChildren(String parentGuid) {
		return orgRepo.countChildren(parentGuid);
	}
}
