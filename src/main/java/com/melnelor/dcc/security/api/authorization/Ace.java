/*
 * Declares an access control entry that ties a subject and a management realm to a resource, with
 * a permission type and a Long of operation masks. Subject, realm and permission type can only be
 * set through this interface.
 */
package com.melnelor.dcc.security.api.authorization;

/**
 * 访问控制项：主体（角色、用户）对资源的授权
 */
public interface Ace {
    String getGuid();

    String getResourceGuid();

    void setResourceGuid(String resourceGuid);

    Integer getResourceType();

    void setResourceType(Integer resourceType);

    Long getOperationMasks();

    void setOperationMasks(Long operationMasks);

    void setSubjectGuid(String subjectGuid);

    void setSubjectType(Integer subjectType);

    void setManageRealmGuid(String manageRealmGuid);

    void setPermissionType(Integer permissionType);
}
