/*
 * Service contract for access entries: it grants and revokes them, and resolves the permissions,
 * functions, resources, realms and organisations a user or role reaches. Users are identified by
 * login name, GUID or User object depending on the method. Resource queries can filter by internal
 * types, a parent resource, a depth level, whether the parent itself is included, and an
 * application. The constants give a fixed role GUID with its display name and a label for
 * permissions granted directly.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.Resource;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface AceSvc  {

    /**
     * Fixed GUID for the role whose display name is the next constant; the two must stay paired.
     */
    public static final String AUTHENTICATIED_USERS_ROLE_GUID = "C1752055-CA52-48D3-B858-9639BDE13B20";
    public static final String AUTHENTICATIED_USERS_ROLE_NAME = "已认证用户";
    public static final String EMPTY_STRING = "";
    /**
     * Source label whose text means "direct permission", used for rights granted to the user
     * itself.
     */
    public static final String AUTH_SRC_USER_SELF = "直接权限";

    Set<String> getUrlPermissionsOfUserByLoginName(String loginName);
    /**
     * The two add overloads differ in parameter order: this one takes an operationGuid last, and
     * the other takes a realmGuid first.
     */
    Ace add(int subjectType, String subjectGuid, String resourceGuid, int resourceType, String operationGuid);
    Ace add(String realmGuid, int subjectType, String subjectGuid, String resourceGuid, int resourceType);
    /**
     * Sets a whole list of resource GUIDs for one subject and resource type in one call.
     * CurrentAction carries the calling context.
     */
    List<Ace> batchSet(CurrentAction currentAction, String appGuid, String realmGuid, int subjectType, String subjectGuid, int resourceType, List<String> resourceGuids);
    Ace delete(String subjectGuid, String resourceGuid);

    List<Ace> getByUserGuidAndResourceGuid(String userGuid, String resGuid);

    List<Ace> getByRoleGuidAndResourceType(String roleGuid, int resourceType);

    List<Ace> getByUserNameAndResourceType(String userName,int resourceType);

    List<Ace> getByLoginName(String loginName);

    Set<Function> getPermissionsByLoginName(String loginName);

    List<Realm> getRealmsByLoginName(String loginName);

    /**
     * The next three methods share one parameter list and differ only in how the user is given.
     * The Set return collapses duplicate resources.
     */
    Set<Resource> getResourcesOfUser(User user,int resourceType,List<Integer> internalTypes,String parentResourceGuid,int level,boolean hasSelf,String appGuid);

    Set getResourcesOfUserByGuid(String userGuid,int resourceType,List<Integer> internalTypes,String parentResourceGuid,int level,boolean hasSelf,String appGuid);

    Set<Resource> getResourcesOfUserByLoginName(String loginName,int resourceType,List<Integer> internalTypes,String parentResourceGuid,int level,boolean hasSelf,String appGuid);

    /**
     * Same filters as the user variants, but the resources are resolved for a role.
     */
    Set getResourcesOfRole(String roleGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid);

    List getOperationsOfUserResource(String userGuid, String resourceGuid);

    List getAuthzBySubjectGuid(String appGuid, String subjectGuid, int resourceType);

    List<Org> getOrgsByRealm(String realmGuid);

    List<OrgDTO> getOrgsOfRealmOfUserByGuid(String userGuid);

    List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid,String appGuid);

    List<User> listUsersOfRealmByGuid(String realmGuid);

    /**
     * Paged form of listUsersOfRealmByGuid.
     */
    Page<User> pageUsersOfRealmByGuid(int pageIndex, int pageSize, String realmGuid);

    void revokeBySubject(String subGuid);

    List<TreeNodeDTO> getSubjectByAuth(String userGuid, String functionGuid);

    List<SimpleUserDTO> getAuthorizedAppUser(String appGuid);
}
