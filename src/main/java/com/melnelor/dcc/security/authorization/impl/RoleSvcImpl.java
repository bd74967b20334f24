/*
 * Answers role membership questions and maintains role membership: which users, roles and orgs sit
 * in a role, and which roles a user or role belongs to. It also adds and removes members, creates,
 * deletes and duplicates roles, and builds paged candidate lists. Members are role-member records
 * with member type 1 for users and 2 for roles. getRolesOfRole walks the graph downward and
 * getRoleOfMemberById walks it upward, level by level, each keeping a set of seen GUIDs and a
 * LoopConstant.MAX_LOOP cap so that cycles end. User-facing queries first reduce roles to GUIDs,
 * then batch-load entities through EntityUtil.findByGuidInBigSize. Paging is done in memory on the
 * filtered lists.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.account.api.OrgUserDmn;
import com.melnelor.dcc.security.account.dap.service.OrgDapSvc;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.RoleMember;
import com.melnelor.dcc.security.authorization.api.AceSvc;
import com.melnelor.dcc.security.authorization.api.RealmDmn;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.authorization.api.RoleSvc;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.config.api.ConfigSvc;
import com.melnelor.dcc.security.constant.LoopConstant;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.util.EntityUtil;
import com.melnelor.dcc.security.util.PageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * Role service implementation.
 * </p>
 */
@Service
public class RoleSvcImpl implements RoleSvc {

    Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    UserSvc userSvc;
    @Autowired
    OrgUserDmn orgUserDmn;
    @Resource
    OrgUserSvc orgUserSvc;
    @Resource
    OrgDapSvc orgDapSvc;
    @Resource
    RoleDmn roleDmn;
    @Resource
    RealmDmn realmDmn;

    @Autowired
    private FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
    @Autowired
    GenericDao genericDao;

    @Autowired
    OrgSvc orgSvc;

    @Autowired
    RoleMemberDmn roleMemberDmn;

    @Autowired
    ConfigSvc configSvc;

    @Autowired
    AceSvc aceSvc;

    @Override
    public List<User> getUsersOfRole(Collection rolesOrRoleGuids) {

        // Only direct user members are returned; role members of the given roles are not followed
        // here.
        List<String> userGuids = getUserGuidsOfRole(rolesOrRoleGuids);

        return EntityUtil.findByGuidInBigSize(userSvc, userGuids);
    }

    public List<String> getUserGuidsOfRole(Collection rolesOrRoleGuids) {

        // Accepts role GUIDs or role objects, normalised to GUIDs by EntityUtil.getEntityGuids,
        // and reads type 1 members with a null role-type argument.
        List<String> guids = EntityUtil.getEntityGuids(rolesOrRoleGuids);

        return getMemberGuidsOfRoleByType(1, guids, null);

    }

    @Override
    public List<String> getUserGuidsOfRole(Collection rolesOrRoleGuids, boolean recursive, List<Integer> childRoleTypes) {
        List<String> guids = new ArrayList<>();
        // A null or empty input returns an empty list without any query.
        if (!CollectionUtils.isEmpty(rolesOrRoleGuids)) {
            Collection queryRoles = rolesOrRoleGuids;

            // When recursive, the role set is first widened to the given roles plus their
            // descendants (limited to childRoleTypes), and users are then read one level down from
            // that whole set. Example: role A contains role B and B contains user u; recursive
            // gives u, while non-recursive gives only users placed directly in A.
            if (recursive) {
                queryRoles = getRolesOfRole(rolesOrRoleGuids, true, childRoleTypes);
            }
            guids = getUserGuidsOfRole(queryRoles);
        }
        return guids;
    }

    @Override
    public List<User> getUsersOfRole(Collection rolesOrRoleGuids, boolean recursive, List<Integer> childRoleTypes) {
        List<String> userGuids = getUserGuidsOfRole(rolesOrRoleGuids, recursive, childRoleTypes);
        return EntityUtil.findByGuidInBigSize(userSvc, userGuids);
    }

    @Override
    public List getRolesOfRole(Collection rolesOrRoleGuids) {

        List<String> roleGuids = EntityUtil.getEntityGuids(rolesOrRoleGuids);

        // Member type 2 selects role members, so the result is role entities loaded through
        // roleDmn, one level deep.
        return getMembersOfRoleByType(2, roleGuids, null);
    }

    @Override
    public <T> List<Role> getRolesOfRole(Collection<T> roleGuids, boolean recursive, List<Integer> childRoleTypes) {

        List<Role> roles = new ArrayList<>();
        Set<String> allRoleGuids = new HashSet<>();
        List<String> queryGuids = new ArrayList<>();

        // Inputs may mix plain GUID strings, Role objects (their own GUID) and RoleMember objects
        // (their roleGuid, not memberGuid); any other element type is ignored.
        if (!CollectionUtils.isEmpty(roleGuids)) {
            for (Object obj : roleGuids) {
                if (obj instanceof String) {
                    queryGuids.add((String)obj);
                } else if (obj instanceof Role) {
                    queryGuids.add(((Role)obj).getGuid());
                } else if (obj instanceof RoleMember) {
                    queryGuids.add(((RoleMember)obj).getRoleGuid());
                }
            }

            // allRoleGuids is both the visited set and the key set of the result, so the starting
            // roles are part of the returned list whenever roleDmn finds them.
            allRoleGuids.addAll(queryGuids);
            int loopTime = 0;
            // Each pass queries role-type members of the previous frontier only, filtered by
            // childRoleTypes. It keeps member GUIDs that are non-null, not self-references and not
            // yet visited. Example: A→B, B→C, C→A: pass 1 gives [B], pass 2 gives [C], and pass 3
            // finds A already visited, so the loop ends and returns A, B and C.
            do {
                loopTime++;
                List<RoleMember> rms = roleMemberDmn.getMembersByType(queryGuids, Integer.valueOf(2), childRoleTypes);
                queryGuids.clear();
                for (RoleMember rm : rms) {
                    if (!StringUtils.equals(rm.getMemberGuid(), rm.getRoleGuid())
                            && rm.getMemberGuid() != null && !allRoleGuids.contains(rm.getMemberGuid()))
                        queryGuids.add(rm.getMemberGuid());

                }
                allRoleGuids.addAll(queryGuids);
            } while (!CollectionUtils.isEmpty(queryGuids) && recursive && loopTime < LoopConstant.MAX_LOOP);
            roles = roleDmn.findByGuids(allRoleGuids);
        }

        return roles;
    }

    @Override
    public List<String> getMemberGuidsOfRoleByType(Integer memberType, Collection<String> roleGuids,
            Collection<Integer> roleTypes) {
        // Blank member GUIDs are dropped. No de-duplication happens, so a member shared by two of
        // the roles appears twice.
        List<RoleMember> members = roleMemberDmn.getMembersByType(roleGuids, memberType, roleTypes);
        List<String> guids = new ArrayList<>(members.size());
        for (RoleMember member : members) {
            if (StringUtils.isNotBlank(member.getMemberGuid())) {
                guids.add(member.getMemberGuid());
            }
        }
        return guids;
    }

    @Override
    public List getMembersOfRoleByType(Integer memberType, Collection<String> roleGuids, Collection<Integer> roleTypes) {

        // memberType must be non-null because it is unboxed below. A value of 1 loads users; every
        // other value loads roles through roleDmn.
        List<String> guids = getMemberGuidsOfRoleByType(memberType, roleGuids, roleTypes);
        // get real member

        if (memberType.intValue() == 1) {
            return EntityUtil.findByGuidInBigSize(userSvc, guids);
        } else {
            return EntityUtil.findByGuidInBigSize(roleDmn, guids);
        }
    }

    @Override
    public List<User> getUsersOfRoleByName(String roleName, Collection<String> withinRole, boolean recursive,
            List<Integer> roleTypes) {
        // roleTypes filters only the roles matched by name; descendants reached through recursion
        // are not type-filtered, because null is passed on.
        List<Role> roles = roleDmn.getRolesByName(roleName, withinRole, roleTypes);

        return getUsersOfRole(roles, recursive, null);

    }

    @Override
    public List<String> getUserGuidsOfRoleByName(String roleName, Collection<String> withinRole, boolean recursive,
            List<Integer> roleTypes) {
        // Resolves the same way as getUsersOfRoleByName but stops at GUIDs, skipping the user
        // load.
        List<Role> roles = roleDmn.getRolesByName(roleName, withinRole, roleTypes);

        return getUserGuidsOfRole(roles, recursive, null);
    }

    @Override
    public List<Role> getRolesOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive,
            List<Integer> roleTypes) {

        // Takes the direct role members of roleGuid (not roleGuid itself) and hands their GUIDs to
        // roleDmn with the within and type filters. No direct role members means an empty list.
        List roles = getRolesOfRole(Arrays.asList(roleGuid));
        if (CollectionUtils.isEmpty(roles)) {
            return new ArrayList<>();
        }

        return roleDmn.getRolesOfRoleByGuid(BeanHelper.copyPropertyToList(roles, String.class, "guid"), withinRoleGuids,
                roleTypes);

    }

    @Override
    public List<Role> getRolesOfRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive,
            List<Integer> roleTypes) {
        return roleDmn.getRolesByName(roleName, withinRoleGuids, roleTypes);
    }

    @Override
    public List<User> getUsersOfRoleByGuid(String roleGuid, Collection<String> withinRole, boolean recursive,
            List<Integer> roleTypes) {
        // Child roles of roleGuid are narrowed by roleDmn with withinRole and roleTypes. Users are
        // then collected from that narrowed set, recursively if requested.
        List<Role> roles = getRolesOfRole(Arrays.asList(roleGuid));
        if (CollectionUtils.isEmpty(roles)) {
            return new ArrayList<>();
        }

        roles = roleDmn.getRolesOfRoleByGuid(BeanHelper.copyPropertyToList(roles, String.class, "guid"), withinRole,
                roleTypes);

        return getUsersOfRole(roles, recursive, null);
    }

    @Override
    public List<User> getUsersOfRoleByNameAndOrgByIds(String roleName, Collection<String> withinRoleGuids,
            boolean recursive, Collection<Integer> orgIds, List<Integer> roleTypes) {
        List<String> userGuids = new ArrayList<>();

        // Role users are found first, so an empty result skips the org query entirely.
        List<String> roleUserGuids = getUserGuidsOfRoleByName(roleName, withinRoleGuids, recursive, roleTypes);

        if (CollectionUtils.isEmpty(roleUserGuids)) {
            return new ArrayList<>();
        }

        // A missing org list, or one whose first element is null, means no org restriction.
        if (CollectionUtils.isEmpty(orgIds) || (orgIds.iterator().next() == null)) {
            userGuids.addAll(roleUserGuids);
        } else {
            List<String> orgUsers = orgUserSvc.getUserGuidsByOrg(orgIds, 0, true);

            // The LinkedHashSet removes duplicate org-user GUIDs while keeping the order returned
            // by orgUserSvc, and the result follows that order. Example: org users [u3, u1, u3]
            // and role users [u1, u3] give [u3, u1].
            LinkedHashSet<String> orgUserSet = new LinkedHashSet<>(orgUsers);

            for (String user : orgUserSet) {
                if (roleUserGuids.contains(user)) {
                    userGuids.add(user);
                }
            }
        }

        return EntityUtil.findByGuidInBigSize(userSvc, userGuids);
    }

    boolean containsUser(Collection<User> collection, User user) {
        boolean contains = false;
        // Matches by GUID rather than object equality; every element of the collection needs a
        // non-null GUID, because it is the receiver of equals.
        for (User u : collection) {
            if (u.getGuid().equals(user.getGuid())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public List<User> getUsersOfRoleByNameAndMemberRoleByName(String roleName, Collection<String> withinRoleGuids,
            boolean recursive, String memberRoleName, List<Integer> roleTypes) {
        // Finds roles by name, takes their direct role members, then keeps only members named
        // memberRoleName before reading users from them.
        List<Role> roles = getRolesOfRole(roleDmn.getRolesByName(roleName, withinRoleGuids, roleTypes));
        // The loop runs backwards so that removing index i does not shift entries not yet checked.
        for (int i = roles.size() - 1; i > -1; i--) {
            Role role = roles.get(i);
            // Every member role needs a non-null name, because getRoleName() is the receiver of
            // equals.
            if (!role.getRoleName().equals(memberRoleName)) {
                roles.remove(i);
            }
        }

        return getUsersOfRole(roles, recursive, null);
    }

    @Override
    public List<Org> getOrgsOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> orgTypes) {
        // Copying into a set removes duplicate input GUIDs and keeps the input GUIDs even when
        // roleDmn does not find them.
        Set<String> roleGuidSet = new HashSet<>(roleGuids);

        List<Role> roles = getRolesOfRole(roleGuidSet, recursive, null);

        // Adds the resolved roles' GUIDs, which include descendants when recursive, so orgs are
        // looked up for the original roles and their descendants together.
        roleGuidSet.addAll(BeanHelper.copyPropertyToList(roles, String.class, "guid"));

        return this.orgUserSvc.getOrgByRoles(roleGuidSet, orgTypes);
    }

    @Override
    public List<Org> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids, boolean recursive, Integer userId,
            List<Integer> orgTypes) {
        // Expansion follows only child roles of type 2, whatever orgTypes says, before asking for
        // orgs tied to those roles and the user.
        List<Role> roles = getRolesOfRole(roleGuids, recursive, Arrays.asList(2));
        return this.orgUserSvc.getOrgByRolesAndUserId(
                BeanHelper.copyPropertyToList(roles, String.class, "guid"), userId, orgTypes);
    }

    @Override
    public List<Org> getOrgsOfRoleByNameAndOrgById(String roleName, Collection<String> withinRoleGuids, Integer orgId,
            boolean orgRecursive) {
        // Named roles are expanded recursively with an empty org-type list, so orgs come from the
        // roles and all their descendants.
        List<Role> roles = getRolesOfRoleByName(roleName, withinRoleGuids, true, null);

        List<String> roleGuids = BeanHelper.copyPropertyToList(roles, String.class, "guid");
        List<Org> orgsRoles = getOrgsOfRoleByGuids(roleGuids, true, Collections.EMPTY_LIST);

        List<Org> result = new ArrayList<>();

        if (CollectionUtils.isEmpty(orgsRoles)) {
            return result;
        }
        // level is 0 for an org-recursive search and 1 otherwise; it is passed straight to
        // orgDapSvc.getChildren along with the fixed arguments true and 2.
        int level = 1;
        if (orgRecursive) {
            level = 0;
        }
        // Without orgId, every org of the roles is returned. With one, only orgs also found among
        // that org's children are kept, compared with Org.equals.
        if (null == orgId) {
            result.addAll(orgsRoles);
        } else {
            List<Org> orgs = orgDapSvc.getChildren(orgId, level, true, 2);
            if (CollectionUtils.isEmpty(orgs)) {
                return result;
            }

            for (Org orgfromRole : orgsRoles) {
                if (orgs.contains(orgfromRole)) {
                    result.add(orgfromRole);
                }
            }
        }

        return result;
    }

    @Override
    public List<Org> getOrgsOfRoleByName(List<String> roleNames, boolean recursive, List<Integer> orgTypes) {
        // Names that match no role add nothing, so an unknown name is silently skipped.
        List<Role> roles = roleDmn.getByNames(roleNames);
        List<String> roleGuids = BeanHelper.copyPropertyToList(roles, String.class, "guid");
        return getOrgsOfRoleByGuids(roleGuids, recursive, orgTypes);
    }

    @Override
    public boolean isUserInRoleByGuid(String roleGuid, String userGuid) {

        // Loads the user by GUID and delegates to the User overload.
        return isUserInRoleByGuid(roleGuid, this.userSvc.loadByGuid(userGuid));
    }

    @Override
    public boolean isUserInRoleByGuid(String roleGuid, User user) {
        boolean in = false;

        // Collects every role holding the user, directly or through roles that contain those
        // roles, with no type filter, and then compares GUIDs. The cost follows the size of that
        // whole ancestry.
        List<Role> roles = getRoleOfMemberById(1, user.getId(), true, null);

        if (!CollectionUtils.isEmpty(roles)) {
            for (Role role : roles) {
                if (StringUtils.equals(roleGuid, role.getGuid())) {
                    in = true;
                    break;
                }
            }
        }
        return in;
    }

    @Override
    public boolean isUserInRoleByName(String roleName, String userGuid) {
        return isUserInRoleByName(roleName, this.userSvc.loadByGuid(userGuid));
    }

    @Override
    public boolean isUserInRoleByName(String roleName, User user) {

        boolean in = false;

        // The name match is exact and case-sensitive; any role in the user's ancestry with that
        // name counts, whatever its GUID.
        List<Role> roles = getRoleOfMemberById(1, user.getId(), true, null);

        if (!CollectionUtils.isEmpty(roles)) {
            for (Role role : roles) {
                if (StringUtils.equals(roleName, role.getRoleName())) {
                    in = true;
                    break;
                }
            }
        }
        return in;
    }

    public RoleMemberEntity addRoleMember(String roleGuid, Integer memberType, String memberGuid) {
        // The role, and for member types 1 and 2 the member, are looked up before the record is
        // created; other member types skip the member lookup.
        roleDmn.loadByGuid(roleGuid);
        switch (memberType) {
        case 1:
            this.userSvc.loadByGuid(memberGuid);
            break;
        case 2:
            roleDmn.loadByGuid(memberGuid);
            break;
        default:
            break;
        }

        // An existing membership is returned as stored, so repeated calls create no duplicate
        // record and no new sort number.
        RoleMemberEntity entity = roleMemberDmn
                .getEntity(roleGuid, memberGuid, memberType);
        if (entity == null) {
            entity = new RoleMemberEntity();
            entity.setMemberGuid(memberGuid);
            entity.setMemberType(memberType);
            entity.setRoleGuid(roleGuid);
            // The sort number comes from roleMemberDmn per role and member type, and is set before
            // the save.
            entity.setSortNo(this.roleMemberDmn.genSortNo(roleGuid, memberType));
            this.roleMemberDmn.save(entity);
        }

        return entity;
    }

    @Override
    public void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids) {

        RoleEntity role = roleDmn.loadByGuid(roleGuid);

        for (String memberGuid : memberGuids) {

            addRoleMember(roleGuid, memberType, memberGuid);
        }
    }

    @Override
    public void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid) {
        // Adds the same member to each role in order; an exception from one role stops the loop
        // after the earlier roles were already processed.
        for (String roleGuid : roleGuids) {

            addRoleMember(roleGuid, memberType, memberGuid);
        }
    }

    @Override
    public List<Role> getRolesOfOrgByIds(Collection<Integer> orgIds, Collection<String> withinRoleGuids,
            boolean recursive) {
        List<Role> roles = null;

        // A non-null but empty withinRoleGuids allows nothing and returns at once; null means no
        // restriction.
        if ((withinRoleGuids != null) && (CollectionUtils.isEmpty(withinRoleGuids))) {
            return new ArrayList<>();
        }

        roles = this.orgUserSvc.getRoleOfOrgByOrgId(orgIds);

        // Adds the direct role members of the org's roles, one level only, so a role reached both
        // ways appears twice.
        roles.addAll(getRolesOfRole(BeanHelper.copyPropertyToList(roles, String.class, "guid")));
        if (!CollectionUtils.isEmpty(withinRoleGuids)) {
            // Iterates backwards so removals do not skip entries.
            for (int i = roles.size() - 1; i > -1; i--) {
                if (!withinRoleGuids.contains(roles.get(i).getGuid())) {
                    roles.remove(i);
                }
            }

        }

        roles = CollectionUtils.isEmpty(roles) ? new ArrayList<>() : roles;

        return roles;
    }

    @Override
    public List<Role> getRoleOfMemberById(Integer memberType, Object memberId, boolean recursive,
            List<Integer> roleTypes) {
        Set<Role> allRoles = new HashSet<>();

        List<String> memberGuids = null;

        // memberId may be an Integer database id or a String GUID, and any other type fails on the
        // String cast. Either way the member is loaded first, and its GUID becomes the first query
        // frontier.
        if (memberType == 1) {
            if (memberId instanceof Integer) {
                UserEntity user = this.userSvc.loadById((Integer)memberId);
                memberGuids = Arrays.asList(user.getGuid());
            } else {
                this.userSvc.loadByGuid((String)memberId);
                memberGuids = Arrays.asList((String)memberId);
            }
        } else if (memberType == 2) {
            if (memberId instanceof Integer) {
                Role role = roleDmn.loadById((Integer)memberId);
                memberGuids = Arrays.asList(role.getGuid());
            } else {
                roleDmn.loadByGuid((String)memberId);
                memberGuids = Arrays.asList((String)memberId);
            }
        } else {
            throw new BusinessException("[memberType={0}]的类型不存在", new Object[] {memberType});
        }
        List recursiveRoleTypes = null;
        // Role-type narrowing of the upward walk happens only when roleTypes contains 4. In that
        // case every type from roleMemberDmn.getTypes(null) plus 4 is passed; otherwise null is
        // passed and roleTypes applies only at the end.
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(roleTypes) && roleTypes.contains(4))
        {
            recursiveRoleTypes = new ArrayList(roleMemberDmn.getTypes(null));
            recursiveRoleTypes.add(Integer.valueOf(4));
        }

        // Walks upward level by level: each pass fetches roles containing the current frontier,
        // drops roles already collected, and uses the new ones as the next frontier. Example: user
        // u is in R1 and R1 is in R2; pass 1 gives R1, pass 2 gives R2, and pass 3 finds nothing
        // new, ending with {R1, R2}.
        int count = 0;
        do {
            // count is checked before the query, so at most LoopConstant.MAX_LOOP + 1 passes run
            // before the walk is cut off with an error log.
            if (count > LoopConstant.MAX_LOOP) {
                logger.error("查询角色递归层数过多，为防止出现死循环已经终止查询");
                break;
            }

            List<Role> roles = roleMemberDmn.getRoleOfMember(memberGuids, recursiveRoleTypes);

            if (CollectionUtils.isEmpty(roles)) {
                break;
            }
            for (int i = roles.size() - 1; i > -1; i--) {
                // The seen-check relies on Role equals and hashCode, the same ones the HashSet
                // uses.
                if (allRoles.contains(roles.get(i))) {
                    roles.remove(i);
                }
            }

            // Finding no new roles ends the loop even when recursion was requested; a
            // non-recursive call also ends after the first pass, because the loop condition is
            // false.
            if (CollectionUtils.isEmpty(roles)) {
                recursive = false;
            } else {
                allRoles.addAll(roles);
                memberGuids = BeanHelper.copyPropertyToList(roles, String.class, "guid");
            }

            count++;

        } while (recursive);

        // The list is built from a HashSet, so its order is not defined.
        List<Role> roles = new ArrayList<>(allRoles);

        List<Role> roleForDel = new ArrayList<>();
        // A null roleTypes keeps everything; an empty list removes every role.
        if ((!CollectionUtils.isEmpty(roles)) && (roleTypes != null)) {
            for (Role role : roles) {
                if (!roleTypes.contains(role.getRoleType()))
                    roleForDel.add(role);
            }
            roles.removeAll(roleForDel);
        }

        return roles;
    }

    @Override
    public List<Role> getRolesOfMemberById(Integer memberType, Integer memberId, String roleName,
            List<Integer> roleTypes) {
        // Always recursive. A blank roleName keeps all roles; otherwise only exact name matches
        // remain.
        List<Role> roles = getRoleOfMemberById(memberType, memberId, true, roleTypes);

        if (!CollectionUtils.isEmpty(roles)) {
            for (int i = roles.size() - 1; i > -1; i--) {
                if ((StringUtils.isNotBlank(roleName)) && (!StringUtils.equals(roles.get(i).getRoleName(), roleName))) {
                    roles.remove(i);
                }
            }
        }
        return roles;
    }

    @Override
    public List<Role> getRolesOfMemberById(Integer memberType, Object memberId, Collection<String> withinRoleGuids,
            Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = getRoleOfMemberById(memberType, memberId, recursive, roleTypes);

        // Exclusion wins over inclusion. A null withinRoleGuids keeps everything not excluded, an
        // empty one removes every role, and a non-empty one keeps only the listed GUIDs. Example:
        // roles [R1, R2, R3] with without [R2] and within [R1, R2] leave [R1].
        for (int i = roles.size() - 1; i > -1; i--) {
            Role role = roles.get(i);

            if ((!CollectionUtils.isEmpty(withoutRoleGuids)) && (withoutRoleGuids.contains(role.getGuid()))) {
                roles.remove(i);
            } else if (withinRoleGuids != null) {
                if (CollectionUtils.isEmpty(withinRoleGuids)) {
                    roles.remove(i);
                } else if (!withinRoleGuids.contains(role.getGuid())) {
                    roles.remove(i);
                }
            }

        }

        return roles;
    }

    @Override
    public Page getRoleChildPrepare(Integer pageIndex, Integer pageSize, String roleGuid, String searchContent,
            int memberType, List<Integer> roleTypes, String realmGuid) {
        List usersOrRoles = null;
        RoleEntity role = roleDmn.loadByGuid(roleGuid);
        // Builds the candidates that may be added to roleGuid as members; a role with no mutex
        // type is treated as mutex 0.
        Integer mutex = role.getMutexType() == null ? 0 : role.getMutexType();
        switch (memberType) {
        case 1:
            // For users, the members returned by getMutexMembersByType for this role's mutex and
            // the tri-right separation flag are excluded. With none, all normal users are offered;
            // otherwise users outside that list in state 1 are offered.
            List<RoleMember> roleMembers = roleMemberDmn.getMutexMembersByType(roleGuid,
                    1, mutex, configSvc.detectTriRightSeparationEnabled());
            if (CollectionUtils.isEmpty(roleMembers)) {
                usersOrRoles = userSvc.findNormal();
            } else {
                usersOrRoles = userSvc
                        .findByGuidNotInAndState(
                                BeanHelper.copyPropertyToList(roleMembers, String.class, "memberGuid"),
                                1);
            }

            break;
        case 2:
            // For roles, the role itself and all its descendants are excluded, because
            // getRolesOfRole also returns the starting role. The remaining candidates then pass
            // filterRoleMutex.
            List<Role> childRole = getRolesOfRole(Arrays.asList(roleGuid), true, null);
            List<String> exceptions = new ArrayList<>();
            exceptions.addAll(BeanHelper.copyPropertyToList(childRole, String.class, "guid"));

            usersOrRoles = roleDmn.getRoleChildPrepare(exceptions, roleTypes);
            filterRoleMutex(usersOrRoles, mutex);
            break;

        // Any other memberType leaves the list null, which ends as an empty page.
        default:
            break;
        }

        if (realmGuid != null) {
            if (!CollectionUtil.isEmpty(usersOrRoles)) {
                for (int i = usersOrRoles.size() - 1; i > -1; i--) {
                    Object obj = usersOrRoles.get(i);
                    // The realm is read from a field named realmGuid by reflection, so the same
                    // loop serves users and roles. Items whose value differs, including null, are
                    // removed.
                    Object realm = BeanUtil.getFieldValue(obj, "realmGuid");
                    if (!realmGuid.equals(realm)) {
                        usersOrRoles.remove(i);
                    }
                }
            }

        }

        Page page = null;
        if (CollectionUtil.isNotEmpty(usersOrRoles)) {
            // Search is a case-sensitive substring test: users match on userName or loginName,
            // roles on roleName.
            if (StringUtils.isNotBlank(searchContent)) {
                for (int i = usersOrRoles.size() - 1; i > -1; i--) {
                    Object userOrRole = usersOrRoles.get(i);
                    if(userOrRole instanceof User) {
                        User user = (User) userOrRole;
                    if ((!StringUtils.contains(user.getUserName(), searchContent))
                            && (!StringUtils.contains(user.getLoginName(), searchContent))) {
                        usersOrRoles.remove(i);
                    }}
                    else if(userOrRole instanceof Role) {
                        Role r=(Role) userOrRole;
                        if(!StringUtils.contains(r.getRoleName(), searchContent)) {
                            usersOrRoles.remove(i);
                        }
                    }
                }
            }

            // pageIndex is 1-based: null becomes page 1, and values below 1 become index 0.
            // Example: pageIndex 3 with pageSize 10 gives PageRequest index 2, with the total
            // taken from the full filtered list.
            pageIndex = pageIndex == null ? 1 : pageIndex;
            pageIndex = pageIndex < 1 ? 0 : pageIndex - 1;
            pageSize = pageSize == null ? 0 : pageSize;
            int realSize = usersOrRoles.size();

            // A null or non-positive pageSize returns the whole filtered list as one unpaged page.
            Pageable pageable = pageSize > 0 ? PageRequest.of(pageIndex, pageSize) : Pageable.unpaged();
            if (pageSize > 0) {

                page = new PageImpl(EntityUtil.getSubList(usersOrRoles, pageIndex, pageSize), pageable, realSize);
            } else {
                page = new PageImpl(usersOrRoles);
            }

        } else {
            page = new PageImpl(new ArrayList());
        }

        return page;
    }

    void filterRoleMutex(Collection<Role> roles, int mutex) {
        //对于非三权分立的系统，不做互斥过滤
        if (configSvc.detectTriRightSeparationEnabled()) {

            // Keeps only roles whose mutex type, with null read as 0, equals mutex exactly; under
            // mutex 1, a role with no mutex type is removed as well. Removals are collected first
            // so the collection is not changed while being iterated.
            Collection<Role> roleForDel = new ArrayList<>();
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(roles)) {
                for (Role role : roles) {
                    if ((role.getMutexType() == null ? 0 : role.getMutexType()) != mutex) {
                        roleForDel.add(role);
                    }
                }
                roles.removeAll(roleForDel);
            }
        }
    }

    void filterUserMutex(Collection<User> users, int mutex) {
        //对于非三权分立的系统，不做互斥过滤
        if (configSvc.detectTriRightSeparationEnabled()) {
            // Removes any user reported by getUserByRoleMutexNot for the other mutex values,
            // matched by GUID. Example: mutex 1 removes users reported for mutexes 2 and 3.
            List<User> userNots = getUserByRoleMutexNot(mutex);
            Collection<User> userForDel = new ArrayList<>();
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(users)) {
                for (User user : users) {
                    for (User userNot : userNots) {
                        if (StringUtils.equals(user.getGuid(), userNot.getGuid())) {
                            userForDel.add(user);
                            break;
                        }
                    }
                }
                users.removeAll(userForDel);
            }
        }
    }

    private List<User> getUserByRoleMutexNot(int mutex) {
        List<Integer> mutexes = getMutexNot(mutex);
        return roleMemberDmn.getUserByRoleMutexNot(mutexes);
    }

    List<Integer> getMutexNot(int mutex) {
        // Starts from the fixed values 1, 2 and 3 and removes the given one if present. Example: 2
        // gives [1, 3]; 0 or any value outside the three gives all three.
        List<Integer> mutexes = new ArrayList<>(Arrays.asList(1, 2, 3));

        for (int i = 0; i < mutexes.size(); i++) {
            if (mutexes.get(i) == mutex) {
                mutexes.remove(i);
                break;
            }
        }
        return mutexes;
    }

    @Override
    public void deleteRoleByGuid(String roleGuid) {
        // An unknown GUID returns quietly instead of failing.
        RoleEntity roleForDelete = roleDmn.getByGuid(roleGuid);
        if (roleForDelete == null) {
            return;
        }
        // 判断是否有子角色
        List<RoleDTO> roles = roleDmn.getByParentGuid(roleForDelete.getGuid());
        if (!CollectionUtils.isEmpty(roles)) {
            throw new BusinessException("被删除的角色[{0}]中有角色作为成员,不允许删除。", new Object[] {roleForDelete.getRoleName()});
        }
        // Deletion is also refused while any role-member record belongs to this role; both checks
        // run before deleteByGuid, so a refusal removes nothing.
        int count = roleMemberDmn.countByRoleGuid(roleGuid);
        if (count > 0) {
            throw new BusinessException("被删除的角色[{0}]中有成员,不允许删除。", new Object[] {roleForDelete.getRoleName()});
        }
        roleDmn.deleteByGuid(roleGuid);
        // 角色删除,权限撤销
        aceSvc.revokeBySubject(roleGuid);
    }

    @Override
    public void deleteRolesByGuids(List<String> roleGuids) {
        if (!CollectionUtils.isEmpty(roleGuids)) {
            // Roles are handled one by one; a refused role throws and stops the loop, after
            // earlier roles in the list have already gone through deleteRoleByGuid.
            for (String guid : roleGuids) {
                deleteRoleByGuid(guid);
            }
        }
    }

    @Override
    public RoleDTO addRole(RoleDTO dto) {
        RoleEntity parent = null;
        // With a parent, the DTO's realm is overwritten by the parent's realm before validation,
        // so validation and creation both see the inherited realm.
        if (StringUtils.isNotBlank(dto.getParentGuid())) {
            // 参数检测
            parent = roleDmn.loadByGuid(dto.getParentGuid());
            dto.setRealmGuid(parent.getRealmGuid());
        }

        fieldValidateDefinitionDmn.validate(dto, roleDmn.getEntityName());

        // 角色添加主体服务部分
        return BeanHelper.copyProperties(roleDmn.addRole(dto), RoleDTO.class);

    }

    @Override
    public Page<Role> prepareBelongings(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid,
            String memberGuid, List<Integer> roleTypes) {
        // Excludes the member itself and every role below it, so it is not offered a role it
        // already contains.
        List<Role> roleExist = getRolesOfRole(Arrays.asList(memberGuid), true, null);
        List<String> excludeGuids = new ArrayList<>(Arrays.asList(memberGuid));
        excludeGuids.addAll(BeanHelper.copyPropertyToList(roleExist, String.class, "guid"));

        // mutexType stays 0 when memberGuid names no role or the role has no mutex type.
        RoleEntity role = roleDmn.getByGuid(memberGuid);
        int mutexType = 0;
        if (role != null) {
            mutexType = role.getMutexType() == null ? mutexType : role.getMutexType();
        }
        List<Role> roles = roleDmn.getByRealmGuidAndRoleTypeInAndGuidNotIn(realmGuid, roleTypes, excludeGuids);
        // Unlike filterRoleMutex, this filtering does not depend on the tri-right separation flag.
        filterByMutexType(roles, mutexType);
        Pageable pageable = PageUtil.getPageable(pageIndex, pageSize);
        Page page = null;

        // Name search is a case-sensitive substring test. The total given to the page is the count
        // after searching, taken before the sublist cut.
        if ((StringUtils.isNotBlank(searchContent)) && (!CollectionUtils.isEmpty(roles))) {
            for (int i = roles.size() - 1; i > -1; i--) {
                if (!StringUtils.contains(roles.get(i).getRoleName(), searchContent)) {
                    roles.remove(i);
                }
            }
        }

        int size = roles.size();
        roles = EntityUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());

        page = new PageImpl(roles, pageable, size);

        return page;
    }

    /**
     * 过滤掉与自身互斥角色
     */
    List<Role> filterByMutexType(List<Role> roles, int mutexType) {
        // Null or empty input is returned as is. A role is dropped only when its mutex type is
        // set, non-zero and different from mutexType. Example: mutexType 0 drops every role with a
        // non-zero mutex type and keeps those with 0 or none; mutexType 1 keeps 0, none and 1.
        if (CollectionUtils.isEmpty(roles)) {
            return roles;
        }
        for (int i = roles.size() - 1; i > -1; i--) {
            Role role = roles.get(i);
            if ((role.getMutexType() != null) && (role.getMutexType() != mutexType) && (role.getMutexType() != 0)) {
                roles.remove(i);
            }

        }
        return roles;
    }

    @Override
    public Page<OrgUserDTO> getRoleStationPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String roleGuid,
            String searchContent) {
        // A null pageIndex means page 1, and values below 1 map to index 0. A null or non-positive
        // pageSize gives an unpaged request to orgUserSvc.
        pageIndex = pageIndex == null ? 1 : pageIndex;
        pageSize = pageSize == null ? 0 : pageSize;
        pageIndex = pageIndex < 1 ? 0 : pageIndex - 1;
        pageSize = pageSize < 1 ? 0 : pageSize;

        Pageable pageable = pageSize > 0 ? PageRequest.of(pageIndex, pageSize) : Pageable.unpaged();
        Page<OrgUser> orgUsers = orgUserSvc.prepareStationUserMember(pageable, realmGuid, roleGuid, searchContent);
        PageImpl<OrgUserDTO> page;
        if (orgUsers.hasContent()) {
            List<OrgUserDTO> orgUserDtos = BeanHelper.copyProperties(orgUsers.getContent(), OrgUserDTO.class);
            // The page holds the same DTO objects that are filled with user and org names below.
            page = new PageImpl(orgUserDtos, pageable, orgUsers.getTotalElements());
            // User names come from one batched lookup by userGuid; DTOs without a matching user
            // are left unchanged.
            List<User> users = EntityUtil.findByGuidInBigSize(userSvc,
                    BeanHelper.copyPropertyToList(orgUserDtos, String.class, "userGuid"));
            for (OrgUserDTO ouDto : orgUserDtos) {
                if (CollectionUtil.isNotEmpty(users)) {
                    for (User user : users) {
                        if (StringUtils.equals(user.getGuid(), ouDto.getUserGuid())) {
                            ouDto.setUserName(user.getUserName());
                            ouDto.setUserLoginName(user.getLoginName());
                            break;
                        }
                    }
                }

            }

            // Org names take the org's short name. The inner loop does not break, so if several
            // orgs share a GUID the last one wins.
            List<Org> orgs = EntityUtil.findByGuidInBigSize(this.orgSvc,
                    BeanHelper.copyPropertyToList(orgUserDtos, String.class, "orgGuid"));
            for (OrgUserDTO ouDto : orgUserDtos) {
                for (Org org : orgs) {
                    if (StringUtils.equals(org.getGuid(), ouDto.getOrgGuid())) {
                        ouDto.setOrgName(org.getShortName());
                    }
                }
            }
        } else {
            // An empty result becomes an empty page without the pageable or total.
            page = new PageImpl(new ArrayList());
        }

        return page;
    }

    /**
     * 1.orgUserGuids count >0
     */
    @Override
    public void addUserToStationRole(String roleGuid, List<String> orgUserGuids) {
        // A null or empty list does nothing. Each org-user record is loaded, its user becomes a
        // type 1 member of the role (no change if already one), and then the station link is added
        // through orgUserSvc.
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(orgUserGuids)) {
            for (String orgUserGuid : orgUserGuids) {
                OrgUserEntity ou = this.orgUserDmn.loadByGuid(orgUserGuid);
                addRoleMember(roleGuid, 1, ou.getUserGuid());
                // 给用户组织结构角色加角色
                orgUserSvc.addUserToStationRole(ou.getOrgGuid(), ou.getUserGuid(), roleGuid);

            }
        }
    }

    @Override
    public void deleteUserofStationRole(String roleGuid, List<String> userGuids) {
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(userGuids)) {
            // Removes both the role memberships and the station records of the listed users; a
            // null or empty list does nothing.
            roleMemberDmn.deleteMembersFromRole(roleGuid, userGuids);
            orgUserSvc.deleteStationRoles(roleGuid, userGuids);
        }

    }
    /**
     * 复制角色
     */
    final String DUPLICATE_SUFFIX = "-副本";

    /**
     * 复制角色及其子角色、用户成员
     */
    @Override
    public Role duplicate(String roleGuid, boolean memberSystem, boolean memberStation, boolean allowCrossRealm,
            String newRealmGuid) {
        // Copies the role, then copies its direct child roles, type 1 when memberSystem and type 2
        // when memberStation, linking each copy under the new role. Other child types and
        // grandchildren are not copied.
        RoleEntity roleEntity = roleDmn.loadByGuid(roleGuid);
        List<RoleMember> childRoles = roleMemberDmn.getMembersByType(roleGuid, Integer.valueOf(2));
        List<Role> roles = roleDmn.findByGuids(BeanHelper.copyPropertyToList(childRoles, String.class, "memberGuid"));
        List<RoleMemberEntity> childrenRole = new ArrayList<>();
        Role newRole = duplicate(roleEntity, newRealmGuid);

        for (Role role : roles) {
            if ((1 == role.getRoleType()) && (memberSystem)) {
                Role child = duplicate(role, newRealmGuid);
                RoleMember rm = queryMember(role.getGuid(), childRoles);
                // The new link keeps the original link's sort number, and member type 2 marks the
                // copy as a role member.
                childrenRole.add(geneNewRoleMember(child.getGuid(), newRole.getGuid(), Integer.valueOf(2), rm));
            } else if ((2 == role.getRoleType()) && (memberStation)) {
                Role child = duplicate(role, newRealmGuid);
                RoleMember rm = queryMember(role.getGuid(), childRoles);
                childrenRole.add(geneNewRoleMember(child.getGuid(), newRole.getGuid(), Integer.valueOf(2), rm));
            }

        }
        // Child links are saved in one batch, and only when there is at least one.
        if (!CollectionUtils.isEmpty(childrenRole)) {
            roleMemberDmn.save(childrenRole);
        }

        // User members are copied last, once the new role exists, so the realm check uses the new
        // role's realm.
        List<RoleMember> memberUsers = roleMemberDmn.getMembersByType(roleGuid, Integer.valueOf(1));

        copyUserMembers(newRole, memberUsers, allowCrossRealm);

        return newRole;
    }

    private void copyUserMembers(Role newRole, List<RoleMember> memberUsers, boolean allowCrossRealm) {
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(memberUsers)) {
            // Duplicate user GUIDs collapse in the set; users not returned by findByGuids get no
            // copied membership.
            Set userGuids = new HashSet(BeanHelper.copyPropertyToList(memberUsers, String.class, "memberGuid"));
            List<User> users = userSvc.findByGuids(userGuids);
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(users)) {
                List<RoleMemberEntity> newMemberUsers = new ArrayList<>();
                for (User user : users) {
                    // A user is copied only when its realm equals the new role's realm, unless
                    // allowCrossRealm is set.
                    if ((StringUtils.equals(user.getRealmGuid(), newRole.getRealmGuid())) || (allowCrossRealm)) {
                        RoleMember rm = queryMember(user.getGuid(), memberUsers);
                        // A null memberGuid makes the copy reuse the old record's member GUID.
                        RoleMemberEntity newRm = geneNewRoleMember(null, newRole.getGuid(),
                                1, rm);
                        newMemberUsers.add(newRm);
                    }
                }

                roleMemberDmn.save(newMemberUsers);
            }
        }
    }

    RoleMemberEntity geneNewRoleMember(String memberGuid, String roleGuid, Integer memberType, RoleMember oldMember) {

        RoleMemberEntity newRm = new RoleMemberEntity();
        // A blank memberGuid falls back to the old record's member. oldMember must be non-null,
        // because its fields are read here and below.
        if (StringUtils.isNotBlank(memberGuid)) {
            newRm.setMemberGuid(memberGuid);
        } else {
            newRm.setMemberGuid(oldMember.getMemberGuid());
        }
        if (StringUtils.isNotBlank(roleGuid)) {
            newRm.setRoleGuid(roleGuid);
        } else {
            newRm.setRoleGuid(oldMember.getRoleGuid());
        }
        newRm.setRoleGuid(roleGuid);
        newRm.setMemberType(memberType);
        // The sort number is carried over so copied members keep the source order; a fresh random
        // GUID identifies the new record.
        newRm.setSortNo(oldMember.getSortNo());
        newRm.setGuid(UUID.randomUUID().toString());
        return newRm;
    }

    RoleMember queryMember(String memberGuid, Collection<RoleMember> roleMembers) {
        // Returns the first record with that member GUID, or null when none matches.
        for (RoleMember rm : roleMembers) {
            if (StringUtils.equals(rm.getMemberGuid(), memberGuid)) {
                return rm;
            }
        }
        return null;
    }

    Role duplicate(Role role, String newRealmGuid) {
        // Starts from all properties of the source, then replaces GUID, id and name; clearing the
        // id keeps the copy from reusing the source's id.
        RoleEntity newRole = BeanHelper.copyProperties(role, RoleEntity.class);
        newRole.setGuid(UUID.randomUUID().toString());
        newRole.setId(null);
        newRole.setRoleName(geneDuplicationName(role));
        // A blank newRealmGuid keeps the source realm; otherwise the realm is looked up before
        // being assigned.
        if (StringUtils.isNotBlank(newRealmGuid)) {
            this.realmDmn.loadByGuid(newRealmGuid);
            newRole.setRealmGuid(newRealmGuid);
        }

        return roleDmn.save(newRole);
    }

    /**
     * 生成角色副本名称
     */
    String geneDuplicationName(Role role) {
        // Counts existing roles whose name starts with the base copy name and appends that count
        // when it is non-zero. Example: for Admin with no copies the name is Admin-副本; with that
        // one existing the next is Admin-副本1, and then Admin-副本2.
        String newNamePrefix = role.getRoleName() + DUPLICATE_SUFFIX;

        long count = roleDmn.countByRoleNamePrefix(newNamePrefix);

        long baseCount;
        // A count below 1 is treated as zero, so no number is appended.
        if (count < 1L) {
            baseCount = 0L;
        } else {
            baseCount = count;
        }
        count = baseCount;

        if (count != 0L) {
            newNamePrefix = newNamePrefix + count;
        }

        return newNamePrefix;
    }

}
