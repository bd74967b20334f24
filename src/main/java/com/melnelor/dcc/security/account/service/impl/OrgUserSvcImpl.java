/*
 * Manages the links between users and organizations, and the station roles attached to each
 * user-in-organization pair. Writes go through the private save, which converts any OrgUser into
 * an OrgUserEntity before handing it to OrgUserRepo. Reads mostly gather organization guids from
 * link rows and then hand them to OrgSvc or UserSvc to load the organizations or users, sometimes
 * widened to child or ancestor organizations. Station role changes keep two stores in step: the
 * per-station assignment in StationDmn and the plain role membership in RoleMemberDmn. A user is
 * added to a role on the first station grant and removed only when no station of that user still
 * holds the role.
 */
package com.melnelor.dcc.security.account.service.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dcc.security.account.api.OrgUserDmn;
import com.melnelor.dcc.security.account.api.StationDmn;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.account.repo.OrgUserRepo;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.authorization.api.RealmDmn;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.authorization.api.RoleSvc;
import com.melnelor.dcc.security.util.EntityUtil;
import com.melnelor.dcc.security.util.TreeNodeDTOHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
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

@Service
public class OrgUserSvcImpl implements OrgUserSvc {

    @Autowired
    OrgUserRepo orgUserRepo;
    @Autowired
    OrgUserDmn orgUserDmn;
    @Autowired
    RoleSvc roleSvc;
    @Autowired
    StationDmn stationDmn;
    @Autowired
    RoleMemberDmn roleMemberDmn;
    @Autowired
    RealmDmn realmDmn;
    @Autowired
    UserSvc userSvc;
    @Autowired
    OrgSvc orgSvc;
    @Resource
    RoleDmn roleDmn;

    Logger logger = LoggerFactory.getLogger(this.getClass());
    private Sort defaultSort = Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo"));

    /**
     * Level value meaning "this organization only"; any other level makes the queries below also
     * pull in children through orgSvc.getChildren.
     */
    private static final int SELFLEVEL = 1;

    /**
     * Accepts any OrgUser implementation; a non-entity is first copied property by property into a
     * new OrgUserEntity so the repository can persist it, and the saved entity is returned.
     */
    private OrgUser save(OrgUser orgUser) {
        if (!(orgUser instanceof OrgUserEntity)) {
            orgUser = BeanHelper.copyProperties(orgUser, OrgUserEntity.class);
        }
        return orgUserRepo.save((OrgUserEntity) orgUser);
    }

    @Override
    public OrgUser addUserToOrg(String userGuid, String orgGuid) {
        return this.addUserToOrg(userGuid, orgGuid, false);
    }

    @Override
    public OrgUser addUserToOrg(String userGuid, String orgGuid, boolean isManager) {
        Org org = orgSvc.loadByGuid(orgGuid);
        return this.addUserToOrg(org, userGuid, isManager);
    }

    protected OrgUser addUserToOrg(Org org, String userGuid) {
        return this.addUserToOrg(org, userGuid, false);
    }

    /**
     * Creates a new link only after the repository count for the org guid and user guid pair is
     * zero, so a user appears at most once per organization. The user is loaded first so that the
     * duplicate error can name them. The new row gets a fixed sortNo of 9999, which puts it after
     * members with smaller sortNo values under ascending order.
     */
    protected OrgUser addUserToOrg(Org org, String userGuid, boolean isManager) {
        User user = userSvc.loadByGuid(userGuid);
        if (orgUserRepo.count(org.getGuid(), userGuid) > 0) {
            throw new BusinessException("用户【{0}】已经存在于机构【{1}】中，不能重复添加！", user.getUserName(), org.getFullName());
        }
        OrgUser ou = null;
        if (ou == null) {
            ou = new OrgUserEntity();
        }
        ou.setOrgId(org.getId());
        ou.setOrgGuid(org.getGuid());
        ou.setUserId(user.getId());
        ou.setUserGuid(userGuid);
        ou.setIsManager(isManager);
        ou.setSortNo(9999);
        return  save(ou);
    }

    @Override
    public void addUsersToOrg(String orgGuid, List<String> userGuids) {
        // The organization is loaded once for the whole batch, and each user goes through the
        // duplicate check. The first user already in the org throws and stops the loop.
        Org org = orgSvc.loadByGuid(orgGuid);
        for (String userGuid: userGuids)
            addUserToOrg(org, userGuid);
    }

    @Override
    public boolean deleteOrgUser(String userGuid, String orgGuid) {
        // Returns true whether or not a matching row existed.
        orgUserRepo.deleteByOrgGuidAndUserGuid(orgGuid, userGuid);
        return true;
    }

    @Override
    public void deleteUsersFromOrg(String orgGuid, List<String> userGuids) {
        for (String userGuid: userGuids)
            deleteOrgUser(userGuid, orgGuid);
    }

    @Override
    public boolean setManager(String userGuid, String orgGuid, boolean isManager) {
        // Returns false, and saves nothing, when the user has no link to that organization.
        OrgUser orgUser = getOrgUser(userGuid, orgGuid);
        if (orgUser == null)
            return false;
        orgUser.setIsManager(isManager);
        save(orgUser);
        return true;
    }

    @Override
    public OrgUser getOrgUser(String userGuid, String orgGuid) {
        // Asks for page 0 with size 1, so at most one row is read even if duplicates exist; null
        // is returned when the list is empty.
        List<OrgUserEntity> entitys = orgUserRepo.getByOrgGuidAndUserGuid(orgGuid, userGuid, PageRequest.of(0, 1));
        return entitys != null && entitys.size() != 0 ? entitys.get(0) : null;
    }

    @Override
    public List<OrgUser> getOrgUsers(String userGuid, String orgGuid) {
        return orgUserRepo.getByOrgGuidAndUserGuid(orgGuid, userGuid);
    }

    @Override
    public OrgUser updateOrgUser(OrgUser dto) {
        // Only these two fields are copied from the DTO; org, user and other columns of an
        // existing link are never changed here.
        String[] canUpdatedField = new String[] { "isManager", "sortNo"};
        /**用户与机构是唯一的*/
        OrgUser orgUser = getOrgUser(dto.getUserGuid(), dto.getOrgGuid());
        if (orgUser == null)
            orgUser = orgUserDmn.loadByGuid(dto.getGuid());
        for (String fieldString : canUpdatedField) {
            // Each field is copied on its own; a failure is logged and the loop moves on, so one
            // bad field does not block the other or the save.
            try {
                EntityUtil.updateEntity(orgUser, dto, fieldString);
            }
            catch (IllegalArgumentException e) {
                logger.error(String.format("设置属性%s失败,出现了参数异常。", fieldString), e);
            }
            catch (IllegalAccessException e) {
                logger.error(String.format("设置属性%s失败,出现了无法访问的属性", fieldString), e);
            }
            catch (Exception e) {
                logger.error(String.format("设置属性%s失败,出现了异常", fieldString), e);
            }
        }
        return save(orgUser);
    }

    @Override
    public List<User> getUserByOrg(String orgGuid, int level) {
        // Mutable copy so child guids can be appended; the starting org is always included.
        List<String> orgGuids = new ArrayList<>(Arrays.asList(orgGuid));
        if (level != SELFLEVEL) {
            List<Org> orgs = orgSvc.getChildren(orgGuid, level, 0, false);
            for (Org org : orgs) {
                orgGuids.add(org.getGuid());
            }
        }
        List<User> users = orgUserRepo.findUsersByOrgGuidInWithSort(orgGuids);
        // An org reached through more than one path can yield the same user twice, so duplicates
        // are stripped before returning.
        EntityUtil.removeDuplicate(users);
        return users;
    }

    @Override
    public List<String> getUserGuidsByOrg(Collection<Integer> orgIds, int level, boolean excludeChildUnit) {
        List<String> userGuids;
        List<Org> orgs = orgSvc.findByIds(orgIds);
        Set<Org> orgSet = new HashSet<>();
        Set<Org> childUnitChildren = new HashSet<>();
        // At SELFLEVEL only the orgs named by orgIds are searched; otherwise each one's children
        // up to level are added to orgSet.
        if (level != SELFLEVEL) {
            for (Org org : orgs) {
                List<Org> children = orgSvc.getChildren(org.getGuid(), level, 0, false);
                orgSet.addAll(children);
                /**需要排除下级单位内的成员，包括单位和部门*/
                if (excludeChildUnit && !CollectionUtils.isEmpty(children)) {
                    /**需要找出其中的单位*/
                    for (Org child : children) {
                        // A child with orgType 1 that is not the starting org itself marks a
                        // nested unit; the orgs getChildren returns for it are collected so their
                        // members can be dropped.
                        if (child.getOrgType() == 1 && !StringUtils.equals(child.getGuid(), org.getGuid()))
                            childUnitChildren.addAll(orgSvc.getChildren(child.getGuid(), level, 0, true));
                    }
                }
            }
        }
        // Removal happens after every starting org is processed, so an org is excluded if it sits
        // under a nested unit of any of them. The remaining set is then appended to the starting
        // orgs, whose own members are always kept.
        orgSet.removeAll(childUnitChildren);
        orgs.addAll(orgSet);
        // A user linked to several of the orgs contributes one guid per link, so the list may
        // repeat guids.
        List<OrgUser> orgUsers = orgUserRepo.findByOrgGuidIn(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
        userGuids = new ArrayList<>();
        for (OrgUser orgUser : orgUsers) {
            userGuids.add(orgUser.getUserGuid());
        }
        return userGuids;
    }

    @Override
    public List<User> getUsersByOrg(Collection<Integer> orgIds, int level, boolean excludeChildUnit) {
        List<String> userGuids = this.getUserGuidsByOrg(orgIds, level, excludeChildUnit);
        // Resolves the guids to users sorted by sortNo, then userName.
        return userSvc.findByGuids(userGuids, Sort.by(new String[] {"sortNo", "userName"}));
    }

    @Override
    public List<User> getUsersByOrgGuids(List<String> orgGuids) {
        // An empty list, or one whose first element is null, short-circuits to an empty result
        // without a query.
        if (CollectionUtils.isEmpty(orgGuids) || orgGuids.get(0) == null) {
            return new ArrayList<>();
        }
        return orgUserRepo.findUsersByOrgGuidIn(orgGuids);
    }

    @Override
    public Page<User> pageUsersByOrgGuids(int pageIndex, int pageSize, List<String> orgGuids) {
        // pageIndex is 1-based for callers; pageIndex 1 becomes PageRequest page 0.
        PageRequest page = PageRequest.of(pageIndex - 1, pageSize);
        if (CollectionUtils.isEmpty(orgGuids)) {
            // No org guids yields an empty page with a total of zero, keeping the requested page
            // settings.
            return new PageImpl<>(new ArrayList<User>(), page, 0l);
        }
        return orgUserRepo.findUsersByOrgGuidIn(orgGuids, page);
    }

    @Override
    public List<Org> getOrgByUser(String userGuid, List<Integer> orgTypes) {
        List<OrgUserEntity> orgUsers=orgUserRepo.getByUserGuid(userGuid);
        List<String> orgGuids=new ArrayList<>();
        for(OrgUser ou:orgUsers){
            orgGuids.add(ou.getOrgGuid());
        }
        // The orgTypes filter is applied by orgSvc on the orgs the user is directly linked to.
        return orgSvc.getOrgByGuids(orgGuids,orgTypes);
    }

    @Override
    public List<Org> getOrgsByUserGuid(String userGuid) {
        List<OrgUserEntity> orgUsers = orgUserRepo.getByUserGuid(userGuid);
        List<String> orgGuids = new ArrayList<String>();
        for (OrgUser orgUser : orgUsers) {
            orgGuids.add(orgUser.getOrgGuid());
        }
        List<Org> orgIt = orgSvc.listOrgByGuids(orgGuids);
        // Collected into a HashSet to drop repeated orgs before returning a list, so the order of
        // the result is not defined.
        Set<Org> orgSet = new HashSet<>();
        for(Org org :orgIt){
            orgSet.add(org);
        }
        return new ArrayList<>(orgSet);
    }

    /**
     * type must not be null, since comparing it with an int unboxes it.
     */
    @Override
    public List<Org> getUserUnit(Integer type, String loginName) {

        List<Org> result = null;

        User user = userSvc.getUserByLoginName(loginName);

        List<Org> userOrgs = this.getOrgsByUserGuid(user.getGuid());

        // Type 1 returns the user's direct orgs unchanged.
        if(1 == type)
            result = userOrgs;

        else {

            Set<Org> orgSet = new HashSet<>();

            Set<String> orgGuids = new HashSet<>();
            for (Org org : userOrgs) {
                orgGuids.add(org.getGuid());
            }

            // Walks up from the user's direct orgs; the true flag is passed along with the guids
            // to listParent. Orgs without a treeCode are skipped.
            List<Org> allOrgs = orgSvc.listParent(orgGuids, true);

            for(Org org : allOrgs){
                if(org.getTreeCode() == null) continue;

                // Type 0 keeps orgs whose treeCode is 6 characters long; any type other than 0 or
                // 1 keeps orgs with orgType 1.
                if(0 == type){
                    if(org.getTreeCode().length() == 6)
                        orgSet.add(org);
                }  else if(org.getOrgType() == 1){
                    orgSet.add(org);
                }
            }

            result = new ArrayList<>(orgSet);

        }

        return result;
    }

    @Override
    public List<Org> getUserFirstUnitInUnit(Integer userId, Integer unitId) {
        // Looks links up by numeric user id rather than guid.
        List<OrgUserEntity> orgUsers = orgUserRepo.getByUserId(userId);
        List<String> orgGuids = new ArrayList<String>();
        for (OrgUser orgUser : orgUsers) {
            orgGuids.add(orgUser.getOrgGuid());
        }
        List<Org> parentOrgs = orgSvc.listParent(orgGuids, true);
        List<Org> units = new ArrayList<>();
        // With a unitId, keeps ancestors whose parent id equals it, for example unitId 5 keeps
        // each ancestor whose getParentId is 5. Each ancestor must have a non-null parent id here,
        // since intValue is called on it. Without a unitId, only the first ancestor in
        // listParent's order is returned.
        if (unitId != null) {
            for (Org org : parentOrgs) {
                if (org.getParentId().intValue() == unitId.intValue())
                    units.add(org);
            }
        } else if (!parentOrgs.isEmpty()) {
            units.add(parentOrgs.get(0));
        }
        return units;
    }

    @Override
    public List<Org> getUserDirectUnitInUnit(Integer userId, Integer unitId) {
        // unitId must match an existing org, since its guid is read right away.
        Org org = orgSvc.getOrg(unitId);
        List<Org> childrens = orgSvc.listChildren(Arrays.asList(org.getGuid()));
        List<Org> orgs = new ArrayList<>();
        Set<String> orgGuids = new HashSet<>();
        List<OrgUserEntity> ous = orgUserRepo.getByUserId(userId);
        for (OrgUser ou : ous) {
            orgGuids.add(ou.getOrgGuid());
        }
        // Keeps only the children returned by listChildren for the unit that the user is directly
        // linked to; ancestors further up are not considered.
        for (Org child : childrens) {
            if (orgGuids.contains(child.getGuid())) {
                orgs.add(child);
            }
        }
        return orgs;
    }

    @Override
    public List<Org> listUserUnit(String userGuid) {
        List<Org> units = new ArrayList<>();
        List<OrgUserEntity> orgUsers = orgUserRepo.getByUserGuid(userGuid);
        List<String> orgGuids = new ArrayList<String>();
        for (OrgUser ou : orgUsers) {
            orgGuids.add(ou.getOrgGuid());
        }

        // Searches the user's direct orgs and their parents, keeping every org with orgType 1 in
        // listParent's order.
        List<Org> orgs = orgSvc.listParent(orgGuids, true);
        for (Org org : orgs) {
            if (org.getOrgType() == 1)
                units.add(org);
        }
        return units;
    }

    @Override
    public Org getUserUnit(String userGuid) {
        List<Org> orgs = listUserUnit(userGuid);
        // Returns the first unit from listUserUnit, or null when the user has none.
        return CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
    }

    @Override
    public List<TreeNodeDTO> getOrgTreeWithUserWithRole(String realmGuid, Collection orgIdOrOrgGuids, int resultMode) {

        // orgIdOrOrgGuids may hold Integer ids or String guids. Null leaves orgGuids null, empty
        // gives an empty list, and if the first element is an Integer the whole collection is
        // treated as ids and resolved to guids.
        List<String> orgGuids = null;
        if (orgIdOrOrgGuids != null) {
            if (CollectionUtils.isEmpty(orgIdOrOrgGuids)) {
                orgGuids = new ArrayList<>();
            } else {
                if(orgIdOrOrgGuids.iterator().next() instanceof Integer) {
                    orgGuids = BeanHelper.copyPropertyToList(orgSvc.findByIds(orgIdOrOrgGuids), String.class, "guid");
                } else {
                    orgGuids = new ArrayList<>(orgIdOrOrgGuids);
                }
            }
        }

        List<TreeNodeDTO> userAndRoleWithOrg = new ArrayList<>();
        List orgs = null;

        // With neither realm nor org guids, every org is loaded. Org guids narrow the result to
        // those orgs' children, and a realm guid switches to the realm-scoped lookups.
        if (StringUtils.isEmpty(realmGuid)) {
            if (CollectionUtils.isEmpty(orgGuids)) {
                orgs = orgSvc.getAllOrg();
            } else {
                orgs = orgSvc.listChildren(orgGuids);
            }
        } else {
            if (CollectionUtils.isEmpty(orgGuids)) {
                orgs = orgSvc.getOrgsOfRealm(realmGuid, null, 0, 0, true);
            } else {
                orgs = new ArrayList<Org>();
                for (String orgGuid : orgGuids) {
                    orgs.addAll(orgSvc.getOrgChildrenOfRealms(orgGuid, 0, 0, true));
                }
            }
        }

        List userList = null;
        List roleList = null;
        // resultMode is a bit mask: bit 1 adds user nodes and bit 2 adds role nodes. For example,
        // 3 adds both, 2 only roles and 0 neither.
        if ( !CollectionUtils.isEmpty(orgs)) {
            if ((resultMode & 1) == 1) {
                //查询用户
                userList = orgUserRepo.findUserOrgInfo(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
            }
            if ((resultMode & 2) == 2){
                //查询角色
                roleList = stationDmn.findRoleOrgInfo(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
            }
        }

        //组装机构信息的tree node节点
        for (Object obj : orgs) {
            Org org = (Org) obj;

            // Orgs that the caller asked for lose their parent guid, so in the returned nodes they
            // carry no link to an org above them. This mutates the Org objects returned by orgSvc.
            if (!CollectionUtils.isEmpty(orgGuids) && orgGuids.contains(org.getGuid())) {
                org.setParentGuid(null);
            }

            TreeNodeDTO treeNode = TreeNodeDTOHelper.transformToTreeNode(org);
            userAndRoleWithOrg.add(treeNode);
        }
        //组装用户信息的tree node节点
        if (!CollectionUtils.isEmpty(userList)) {
            for (Object obj : userList) {
                // Each row is positional: id, guid, name, extStr, parent id, parent guid and
                // sortNo. A null parent id becomes 0 and a null sortNo becomes -1.
                Object[] userDto = (Object[]) obj;

                TreeNodeDTO treeNode = new TreeNodeDTO();
                treeNode.setId(Integer.valueOf(userDto[0].toString()));
                treeNode.setGuid(userDto[1].toString());
                treeNode.setName(userDto[2].toString());
                treeNode.setExtStr(userDto[3].toString());
                treeNode.setParentId(userDto[4] == null ? 0 : Integer.valueOf(userDto[4].toString()));
                treeNode.setParentGuid(userDto[5].toString());
                treeNode.getExtMap().put("sortNo", userDto[6] == null ? -1 : userDto[6]);
                treeNode.setTreeNodeType("user");

                userAndRoleWithOrg.add(treeNode);
            }
        }

        //组装 岗位信息的tree node节点
        if (!CollectionUtils.isEmpty(roleList)) {
            for (Object obj : roleList) {
                // Role rows follow a similar order: id, guid, name, object type, parent id, parent
                // guid and sortNo, with a null sortNo stored as -1.
                Object[] roleDto = (Object[]) obj;

                TreeNodeDTO treeNode = new TreeNodeDTO();
                treeNode.setId(Integer.valueOf(roleDto[0].toString()));
                treeNode.setGuid(roleDto[1].toString());
                treeNode.setName(roleDto[2].toString());
                treeNode.setTreeNodeType("role");
                treeNode.setObjectType(Integer.valueOf(roleDto[3].toString()));
                treeNode.setParentId(Integer.valueOf(roleDto[4].toString()));
                treeNode.setParentGuid(roleDto[5].toString());
                treeNode.getExtMap().put("sortNo", roleDto[6] == null ? -1 : roleDto[6]);

                userAndRoleWithOrg.add(treeNode);
            }
        }

        return userAndRoleWithOrg;
    }

    @Override
    public List<Org> getOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes) {
        // Never returns null; no role guids, or no matches, gives an empty list.
        List<Org> orgs = null;
        if (!CollectionUtils.isEmpty(roleGuids)) {
            orgs = stationDmn.getOrgByRoleGuidAndOrgTypes(roleGuids, orgTypes);
        }
        orgs = CollectionUtils.isEmpty(orgs) ? new ArrayList<Org>() : orgs;
        return orgs;
    }

    @Override
    public List<Org> getOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes) {
        // Without a user id, the lookup is not filtered by user and is delegated to getOrgByRoles.
        if (userId == null){
            return this.getOrgByRoles(roleGuids, orgTypes);
        }
        User user = userSvc.loadById(userId);
        List<Org> orgs = null;
        if(!CollectionUtils.isEmpty(roleGuids)){
            orgs = stationDmn.getOrgByRoleGuidInAndOrgTypeInAndUserGuid(roleGuids, orgTypes, user.getGuid());
        }
        // Only null is replaced here; an empty role list therefore also yields an empty list
        // because the query is skipped.
        orgs = orgs == null ? new ArrayList<Org>() : orgs;
        return orgs;
    }

    @Override
    public OrgUserDTO convertToDTO(OrgUser orgUser){
        // A null link gives a null DTO. Otherwise the DTO is copied from the link and filled with
        // the user's name and login name, which costs one user load per call.
        OrgUserDTO dto = null;
        if(orgUser != null){
            dto = BeanHelper.copyProperties(orgUser, OrgUserDTO.class);
            User user = userSvc.loadByGuid(dto.getUserGuid());
            dto.setUserName(user.getUserName());
            dto.setUserLoginName(user.getLoginName());
        }
        return dto;
    }

    @Override
    public List<OrgUserDTO> convertToDTO(Collection<OrgUser> orgUsers){
        // A null or empty collection returns null rather than an empty list.
        List<OrgUserDTO> dtos=null;
        if(!CollectionUtils.isEmpty(orgUsers)){
            dtos=new ArrayList<>();
            for (OrgUser orgUser:orgUsers){
                dtos.add(this.convertToDTO(orgUser));
            }
        }
        return dtos;
    }

    @Override
    public List<Role> getRoleOfOrg(Collection<String> orgGuids) {
        List<Role> roles = null;
        if(!CollectionUtils.isEmpty(orgGuids) ){
            roles =stationDmn.getRoleByOrgGuids(orgGuids);
        }
        roles = CollectionUtils.isEmpty(roles)?new ArrayList<Role>():roles;
        return roles;
    }

    @Override
    public List<Role> getRoleOfOrgByOrgId(Collection<Integer> orgIds) {
        List<Org> orgs = null;
        List<String> orgGuids = new ArrayList<>() ;
        if(!CollectionUtils.isEmpty(orgIds) ){
            // Org guids come from link rows, so an org with no linked users adds no guid and an
            // org with several users adds its guid several times.
            Iterable<OrgUserEntity> orgsIterable=orgUserRepo.getByOrgIds(orgIds);
            for (OrgUserEntity station : orgsIterable) {
                orgGuids.add(station.getOrgGuid());
            }
          }
        return getRoleOfOrg(orgGuids);
    }


    @Override
    public OrgUser modify(OrgUserEntity orgUser) {
        OrgUserEntity orgUserEntity = orgUserDmn.loadByGuid(orgUser.getGuid());
        // Applies the incoming values onto the stored entity loaded by guid, passing the names
        // isManager and sortNo to BeanHelper, then persists through orgUserDmn.
        BeanHelper.copyProperties(orgUser, orgUserEntity,"isManager", "sortNo");
        return orgUserDmn.modify(orgUserEntity);
    }

	@Override
	public List<Org> getOrgList(Integer type, String loginName) {

        User user = userSvc.getUserByLoginName(loginName);

        // Unlike getUserUnit, an unknown login name raises a BusinessException instead of failing
        // later.
        if(user == null)
            throw new BusinessException("没有找到用户登陆名为：{0}的用户。", loginName);

		List<Org> orgs = getOrgsByUserGuid(user.getGuid());

        // A null type is read as 0.
        int queryType = type == null? 0 : type.intValue();

        Set<Org> orgResp = new HashSet<>();

        // Type 0 maps each org to its root unit and type 2 to its parent unit. Types 1, 3 and 4
        // return the direct orgs, and any other type returns an empty list. The set removes
        // repeats, for example two departments with the same root unit give one result.
        switch (queryType){
            case 0:
                orgResp = new HashSet<>();
                for(Org org : orgs){
                    orgResp.add(orgSvc.getOrgRootUnit(org.getGuid()));
                }
                break;
            case 1:
                orgResp = new HashSet<>(orgs);
                break;
            case 2:
                orgResp = new HashSet<>();
                for(Org org : orgs)
                    orgResp.add(orgSvc.getUnitParentUnit(org.getGuid()));
                break;
            case 3:
            case 4:
                orgResp = new HashSet<>(orgs);
                break;
            default:
                break;
        }

        return new ArrayList<>(orgResp);
	}

    @Override
    public List<Org> getUserUnitInUnit(Integer type, Integer unitId, String loginName) {
        // unitId is passed to nothing; the result depends only on type and loginName.
        return this.getOrgList(type, loginName);
    }

    @Override public Page<UserDTO> prepareAdd(Integer pageIndex, Integer pageSize, Set<String> sortProperties,
                                            String direction, String orgGuid, String searchContent) {

        // Candidates are users of the org's realm, minus those already linked to the org.
        String realmGuid = orgSvc.getRealmGuidByOrgGuid(orgGuid);
        List<String> existedUserGuids = orgUserRepo.findUserGuidsByOrgGuid(orgGuid);
        return userSvc.pageUsersOfRealms(pageIndex, pageSize, sortProperties, direction, realmGuid, searchContent, existedUserGuids);
    }

    /**
     * For each link, the station roles of its org and user pair are removed first, while they can
     * still be found by that pair; only then are the link rows deleted.
     */
    @Override public void deleteOrgUsers(Collection<String> guids) {
        if (CollectionUtils.isNotEmpty(guids)) {
            List<OrgUserEntity> ous = orgUserDmn.findByGuids(guids);
            if (CollectionUtils.isNotEmpty(ous)) {
                for (OrgUserEntity ou : ous) {
                    this.removeByOrgGuidAndUserGuid(ou.getOrgGuid(), ou.getUserGuid());
                }
            }
            orgUserDmn.delete(ous);
        }

    }

    private void removeByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
        List<String> roleGuids = stationDmn.getRoleGuidsByOrgUser(orgGuid, userGuid);
        deleteStationRole(orgGuid, userGuid, roleGuids);
    }

    /**
     * Goes straight to StationDmn and leaves RoleMemberDmn membership untouched.
     */
    @Override public void deleteStationRoles(String roleGuid, List<String> userGuids) {
        stationDmn.deleteByRoleGuidAndUserGuidIn(roleGuid, userGuids);
    }

    /**
     * The user joins the realm before any org; each org goes through addUserToOrg, which throws on
     * an org the user already belongs to.
     */
    @Override public void addUserToRealm(String userGuid, String realmGuid, List<String> orgGuids) {
        userSvc.addUserToRealm(userGuid, realmGuid);
        if (CollectionUtils.isNotEmpty(orgGuids)) {
            for (String orgGuid : orgGuids) {
                this.addUserToOrg(userGuid, orgGuid);
            }
        }
    }

    /**
     * Writes only the station assignment; unlike addStationRole it does not add role membership.
     */
    @Override public void addUserToStationRole(String orgGuid, String userGuid, String roleGuid) {
        stationDmn.addRoleToOrgUser(orgGuid, userGuid, roleGuid);
    }

    @Override public Page<OrgUser> prepareStationUserMember(Pageable pageable, String realmGuid, String roleGuid,
                                                            String searchContent) {
        return orgUserDmn.prepareStationUserMemberByPage(pageable, realmGuid, roleGuid, searchContent);
    }

    @Override public List<Role> getRolesByOrgUser(String orgGuid, String userGuid) {
        List<String> roleGuids = stationDmn.getRoleGuidsByOrgUser(orgGuid, userGuid);
        // One role can be held through repeated station rows, so guids are deduplicated before
        // loading the roles sorted by sortNo.
        EntityUtil.removeDuplicate(roleGuids);
        return roleDmn.findByGuids(roleGuids, Sort.by("sortNo"));
    }

    @Override public void addStationRole(String orgGuid, String userGuid, List<String> roleGuids) {
        if (CollectionUtils.isEmpty(roleGuids)) {
            return;
        }
        for (String roleGuid : roleGuids) {
            this.addRoleToOrgUser(orgGuid, userGuid, roleGuid);
        }
    }

    private void addRoleToOrgUser(String orgGuid, String userGuid, String roleGuid) {
        // Role membership is added only when missing, so repeated grants never add a duplicate
        // member; the station assignment is written every time.
        boolean exist = roleMemberDmn.existsByRoleGuidAndMemberGuid(roleGuid, userGuid);
        if (!exist) {
            roleSvc.addMembersToRole(roleGuid, 1, Arrays.asList(userGuid));
        }
        stationDmn.addRoleToOrgUser(orgGuid, userGuid, roleGuid);
    }

    @Override public void deleteStationRole(String orgGuid, String userGuid, List<String> roleGuids) {
        if (CollectionUtils.isEmpty(roleGuids)) {
            return;
        }
        for (String roleGuid : roleGuids) {
            this.removeRoleFromOrgUser(orgGuid, userGuid, roleGuid);
        }
    }

    private void removeRoleFromOrgUser(String orgGuid, String userGuid, String roleGuid) {
        // The station assignment goes first so the existence check sees only the user's other
        // stations. Membership is dropped only when no station still holds the role for this user.
        stationDmn.removeRoleFromOrgUser(orgGuid, userGuid, roleGuid);
        boolean exist = stationDmn.existByRoleGuidAndUserGuid(roleGuid, userGuid);
        if (!exist) {
            roleMemberDmn.deleteMembersFromRole(roleGuid, Arrays.asList(userGuid));
        }
    }

    @Override public Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid) {
        User user = userSvc.loadByGuid(userGuid);
        List<String> existedRoleGuids = stationDmn.getRoleGuidsByOrgUser(orgGuid, userGuid);
        // Offers roles of the realm with type value 2, excluding those this org and user pair
        // already holds; the exclusion query is used only when there is something to exclude.
        if (CollectionUtils.isEmpty(existedRoleGuids)) {
            return roleDmn.getTypesAndRealmGuid(pageable, realmGuid, 2);
        }
        return roleDmn.getTypesAndRealmGuidAndGuidNotIn(pageable, realmGuid, 2, existedRoleGuids);
    }
}
