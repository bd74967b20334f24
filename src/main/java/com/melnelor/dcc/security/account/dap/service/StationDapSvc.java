package com.melnelor.dcc.security.account.dap.service;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

/**
 * Org and user lookups. Parameters typed int cannot take null; only the Integer ones can.
 */
public interface StationDapSvc {

	List<Org> getOrgsByUserId(int userId);

	List<Org> getUserUnits(Integer userId);

	String getUserUnitNames(Integer type, String loginName);

	String getUserUnitsName(Integer type, String loginName);

	List<Org> listUserOrg(Integer userId);

	/*
	* 根据某些ID获取对应的责任人
	* @param infoIds 对应的id集合
	* @return
	*/
	 List<User> listOrgUser(Collection<Integer> infoIds);

	/**
	 * 查询所在区域信息。
	 * @param userId
	 * @return
	 */
	public Org getUserUnit(int userId);

	List<User> getUsersByUnitIdsRecursion(List<Integer> unitIds);

	List<User> getUsersByOrgId(Integer type,Integer orgId);

	/**
	 * jquery树控件——延迟加载，获得树。
	 * @param orgId 父节点ID
	 * @return
	 */
	public List<TreeNodeDTO> getLazyTreeByOrgId(int orgId);

	/*
	* 根据类型获取用户
	* @param orgId 组织机构ID
	* @param userType 用户barName值
	* @return
	*/
	List<User> getUsersByOrg(Integer orgId, int userType);

	/**
	 * 通过用户id 查找用户所在的组织机构的类别
	 * @param userId
	 * @param unitTypes
	 * @return
	 */
	List<Org> getOrgByUser(Integer userId, List<Integer> unitTypes);
}
