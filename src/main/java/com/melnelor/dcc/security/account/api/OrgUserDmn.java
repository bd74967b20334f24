package com.melnelor.dcc.security.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.api.account.OrgUser;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * OrgUserDmn接口 组织机构与用户关联 数据存储操作
 * 
 */
public interface OrgUserDmn extends GenericDmn<OrgUserEntity, Integer> {

	/**
	 * 根据用户guid删除与其有关的所有组织机构关联数据
	 * 
	 * @param userGuid
	 */
	public String prepare(String userGuid);

	/**
	 * 新增
	 * 
	 * @param orgUser
	 */
	public OrgUser add(OrgUser orgUser);

	/**
	 * 修改用户所属组织的数据
	 * 
	 * @param orgUser
	 */
	public OrgUser modify(OrgUser orgUser);

	/**
	 * 根据组织机构guid获取用户数据
	 * 
	 * @param orgGuid
	 */
	public List<OrgUser> getByOrgGuid(String orgGuid);

	/**
	 * 用户上移
	 * 
	 * @param stationGuid
	 */
	public void upStationSort(String stationGuid);

	/**
	 * 用户下移
	 * 
	 * @param stationGuid
	 */
	public void downStationSort(String stationGuid);

	/**
	 * 是否存在
	 * 
	 * @param orgUser
	 */
	public boolean exists(OrgUser orgUser);

	/**
	 * Returns one page of OrgUser for the given page request, narrowed by realm guid, role guid
	 * and search text.
	 */
	Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid,
			String searchContent);


}
