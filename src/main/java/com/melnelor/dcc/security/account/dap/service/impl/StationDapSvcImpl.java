/*
 * Links users to organisations: reads org-user link rows through OrgUserRepo, resolves orgs
 * through OrgSvc or OrgDapSvc and users through UserSvc or UserDapSvc, and returns lists, joined
 * name strings or lazy-tree nodes. Most lookups by user id first load the user to get its guid,
 * then ask OrgUserSvc. listOrgUser and getUsersByUnitIdsRecursion go from org ids to descendant
 * orgs, then to link rows, then to users. getLazyTreeByOrgId builds one level of a tree from child
 * orgs and the org's users, using the two converters for node state and icon.
 */
package com.melnelor.dcc.security.account.dap.service.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dcc.security.account.entity.OrgEntity;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.repo.OrgUserRepo;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.util.TreeNodeDTOHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class StationDapSvcImpl implements
        com.melnelor.dcc.security.account.dap.service.StationDapSvc {
    Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    OrgUserRepo orgUserRepo;
    @Autowired
    UserSvc userSvc;
    @Autowired
    OrgSvc orgSvc;
    @Autowired
    com.melnelor.dcc.security.account.dap.service.OrgDapSvc orgDapSvc;
    @Autowired
    com.melnelor.dcc.security.account.dap.service.UserDapSvc userDapSvc;
    @Autowired
    private com.melnelor.dcc.security.account.service.OrgUserSvc orgUserSvc;

    /**
     * A non-entity OrgUser is copied property by property into an OrgUserEntity, since the
     * repository saves only entities.
     */
    private OrgUser save(OrgUser orgUser) {
        if (!(orgUser instanceof OrgUserEntity)) {
            orgUser = BeanHelper.copyProperties(orgUser, OrgUserEntity.class);
        }
        return orgUserRepo.save((OrgUserEntity)orgUser);
    }

    private Iterable<OrgUserEntity> save(Collection<OrgUser> orgUsers) {
        // Collected in a HashSet, so entries equal under OrgUserEntity equality are saved once.
        Set<OrgUserEntity> orgUserSet = new HashSet<>();
        for(OrgUser orgUser : orgUsers) {
            if(!(orgUser instanceof OrgUserEntity)){
                logger.debug("[OrgUserEntity={}]不是OrgUserEntity对象，正在进行转换。", orgUser.toString());
                orgUser = BeanHelper.copyProperties(orgUser, OrgUserEntity.class);
            }
            orgUserSet.add((OrgUserEntity)orgUser);
        }
        return orgUserRepo.save(orgUserSet);
    }

    @Override
    public List<com.melnelor.dcc.security.api.account.Org> getOrgsByUserId(int userId) {
        // An org id may appear more than once here; the set below removes the repeats.
        List<OrgUserEntity> orgUsers = orgUserRepo.getByUserId(userId);
        List<Integer> orgIds = new ArrayList<>();
        for(OrgUser orgUser : orgUsers){
            orgIds.add(orgUser.getOrgId());
        }

        Iterable<OrgEntity> orgIt = orgSvc.findAll(orgIds);
        // The set removes duplicate orgs, so the returned order is not defined.
        Set<Org> orgSet = new HashSet<>();
        for (Org org : orgIt) {
            orgSet.add(org);
        }
        return new ArrayList<>(orgSet);
    }

    /**
     * 获得人员所在机构列表
     *
     * @param userId 人员ID
     * @return 机构列表
     */
    @Override
    public List<com.melnelor.dcc.security.api.account.Org> getUserUnits(Integer userId) {
        UserEntity user = userSvc.loadById(userId);
        // OrgUserSvc works by user guid, so the user is loaded first.
        return orgUserSvc.listUserUnit(user.getGuid());
    }

    /**
     * 根据登录名获得人员所在单位名称
     *
     * @param type      单位类型
     * @param loginName 用户登录名
     * @return 单位全称，以逗号分隔
     */
    @Override
    public String getUserUnitNames(Integer type, String loginName) {
        List<com.melnelor.dcc.security.api.account.Org> units = orgUserSvc.getUserUnit(type,loginName);
        // Example: units X and Y give "X,Y"; no units give an empty string.
        String unitNames = "";
        int index = 0;
        for(com.melnelor.dcc.security.api.account.Org org : units){
            if(index == 0){
                unitNames = org.getFullName();
            }else{
                unitNames += ","+org.getFullName();
            }
            index++;
        }
        return unitNames;
    }

    /**
     * 获取人员所在单位及机构名称，格式为“单位,机构;单位,机构”
     *
     * @param type      单位类型
     */
    @Override
    public String getUserUnitsName(Integer type, String loginName) {
        List<com.melnelor.dcc.security.api.account.Org> units = orgUserSvc.getUserUnit(type, loginName);
        String unitNames = "";
        int index = 0;
        // Each entry is "unit,org" and entries are joined by ";", e.g. D1 in U1 and D2 in U2 give
        // "U1,D1;U2,D2"; no orgs give "".
        for (com.melnelor.dcc.security.api.account.Org org : units) {
            if (index == 0) {
                unitNames = orgSvc.getUnit(org).getFullName();
                unitNames += "," + org.getFullName();
            } else {
                unitNames += ";" + orgSvc.getUnit(org).getFullName();
                unitNames += "," + org.getFullName();
            }
            index++;
        }
        return unitNames;
    }

    @Override
    public List<com.melnelor.dcc.security.api.account.Org> listUserOrg(Integer userId) {
        List<OrgUserEntity> orgUsers = orgUserRepo.getByUserId(userId);
        List<String> orgGuids = new ArrayList<>();
        for (OrgUser ou : orgUsers) {
            orgGuids.add(ou.getOrgGuid());
        }
        // Orgs are matched by guid from the user's link rows.
        return orgSvc.listOrgByGuids(orgGuids);
    }

    /**
     * 机构人员关系抽取服务
     * 根据orgIds获取全部用户信息，其中递归获取下级
     *
     * @param organIds 集合
     * @return 用户对象集合
     */
    @Override
    public List<com.melnelor.dcc.security.api.account.User> listOrgUser(Collection<Integer> organIds) {
        // Expands the given orgs to their descendants before collecting user links.
        List<com.melnelor.dcc.security.api.account.Org> orgs = orgDapSvc.listChildrenByIds(organIds);
        List<Integer> ids = new ArrayList<>();
        for (Org org : orgs) {
            ids.add(org.getId());
        }
        List<OrgUserEntity> orgUsers = null;
        // With no orgs the query is skipped and orgUsers stays null, which the isEmpty check below
        // handles.
        if(ids.size() > 0)
            orgUsers = orgUserRepo.getByOrgIds(ids);
        // The same list is reused to hold user ids, which repeat when a user belongs to several of
        // the orgs.
        ids.clear();
        if (!CollectionUtils.isEmpty(orgUsers)) {
            for (OrgUser ou : orgUsers) {
                ids.add(ou.getUserId());
            }
        }

        return userDapSvc.listUserByIds(ids);
    }

    /**
     * 获取用户所在单位
     *
     * @param userId 用户id
     * @return 返回获取的数据
     */
    @Override
    public com.melnelor.dcc.security.api.account.Org getUserUnit(int userId) {
        com.melnelor.dcc.security.api.account.User user = userSvc.loadById(userId);
        return orgUserSvc.getUserUnit(user.getGuid());
    }

    /**
     * 获取部门下全部人员,递归
     *
     * @param unitIds 部门id集合
     * @return 部门下全部人员
     */
    @Override
    public List<com.melnelor.dcc.security.api.account.User> getUsersByUnitIdsRecursion(List<Integer> unitIds) {
        List<com.melnelor.dcc.security.api.account.Org> children = orgSvc.listRelatedChildrenRecursion(unitIds);
        List<String> guids = new ArrayList<>();
        for (com.melnelor.dcc.security.api.account.Org org : children) {
            guids.add(org.getGuid());
        }
        // Links are matched on org guid, and the guid list is then reused for user guids.
        Iterable<OrgUserEntity> orgUsers = orgUserRepo.getByOrgGuidIn(guids);
        guids.clear();
        for(com.melnelor.dcc.security.api.account.OrgUser ou : orgUsers){
            guids.add(ou.getUserGuid());
        }
        return userSvc.findByGuids(guids);
    }

    /**
     * 根据orgId获取orgGuid,再根据orgGuid获取人员
     *
     * @param type           类型（0 或 1，其他值返回空列表）
     * @param organizationId 组织id
     * @return 获取的人员列表
     */
    @Override
    public List<com.melnelor.dcc.security.api.account.User> getUsersByOrgId(Integer type, Integer organizationId) {
        OrgEntity org = orgSvc.loadById(organizationId);
        List<com.melnelor.dcc.security.api.account.User> users = null;
        // type is unboxed by the switch, so it must not be null.
        switch (type) {
            case 0:
                users = orgUserSvc.getUserByOrg(org.getGuid(), 0);
                break;
            case 1:
                users = orgUserSvc.getUserByOrg(org.getGuid(), 1);
                break;
            default:
                break;
        }
        // Any type other than 0 or 1, or a null result, yields an empty list.
        users = users == null ? new ArrayList<com.melnelor.dcc.security.api.account.User>() : users;
        return users;
    }

    @Override
    public List<TreeNodeDTO> getLazyTreeByOrgId(int orgId) {
        List<TreeNodeDTO> vos = new ArrayList<>();
        com.melnelor.dcc.security.api.account.Org org = orgSvc.loadById(orgId);
        // Direct children only (level 1) of orgType 2, excluding the org itself.
        List<com.melnelor.dcc.security.api.account.Org> orgChildren = orgSvc.getChildren(org.getGuid(), 1, 2, false);
        for(com.melnelor.dcc.security.api.account.Org child : orgChildren) {
            // Counts are passed as null, so every org node here is marked closed.
            vos.add(convertOrg2LazyTree(child, null, null));
        }
        // Users at level 1 of the org come after its child orgs in the node list.
        List<com.melnelor.dcc.security.api.account.User> users = orgUserSvc.getUserByOrg(org.getGuid(), 1);
        for(User user : users){
            vos.add(convertUser2LazyTreeVO(user, org));
        }
        return vos;
    }

    /**
     * Null counts mean unknown and give "closed"; both counts zero or less give "open", e.g. 0 and
     * 0; any positive count, e.g. 2 and 0, gives "closed".
     */
    TreeNodeDTO convertOrg2LazyTree(com.melnelor.dcc.security.api.account.Org org, Long childOrgCount, Long childUserCount) {
        TreeNodeDTO vo = TreeNodeDTOHelper.transformToTreeNode(org);
        vo.getExtMap().put("type", "org");
        if (childOrgCount == null || childUserCount == null) {//没获取到值
            vo.getExtMap().put("state", "closed");
        } else if (childOrgCount <= 0 && childUserCount <= 0) {//没有子信息
            vo.getExtMap().put("state", "open");
        } else {//有子机构或人员
            vo.getExtMap().put("state", "closed");
        }
        vo.getExtMap().put("IconCls", "icon-org");
        return vo;
    }

    /**
     * User nodes are always leaves, so state is fixed to open.
     */
    private TreeNodeDTO convertUser2LazyTreeVO(User user, Org parentOrg) {
        TreeNodeDTO vo = TreeNodeDTOHelper.transformToTreeNode(user, parentOrg);
        vo.getExtMap().put("state", "open");
        vo.getExtMap().put("IconCls", "icon-user");
        return vo;
    }

    /**
     * 根据orgId获取orgGuid,再根据orgGuid获取人员
     *
     * @return 用户列表
     */
    @Override
    public List<User> getUsersByOrg(Integer orgId, int level) {
        // The id is turned into a guid because OrgUserSvc looks up users by org guid.
        Org org = orgSvc.loadById(orgId);
        return orgUserSvc.getUserByOrg(org.getGuid(),level);
    }

    /**
     * 基于userId获取所有的Org
     *
     * @param userId   用户id
     * @param orgTypes 机构类型列表
     * @return 机构列表
     */
    @Override
    public List<Org> getOrgByUser(Integer userId, List<Integer> orgTypes) {
        // Loads the user to get its guid, which OrgUserSvc uses with the type filter.
        com.melnelor.dcc.security.api.account.User user = userSvc.loadById(userId);
        return orgUserSvc.getOrgByUser(user.getGuid(), orgTypes);
    }
}
