/*
 * Domain-service contract over AceEntity, keyed by Integer ids, for looking up and removing access
 * entries by subject GUID. Lookups can be narrowed by resource type, by resource GUID, or by a
 * permission type.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.authorization.impl.jpa.AceEntity;

import java.util.Collection;
import java.util.List;

public interface AceDmn extends GenericDmn<AceEntity, Integer> {
    List<Ace> getBySubjectGuids(List<String> subjectGuids);
    List<Ace> getBySubjectGuidsAndResourceType(List<String> subjectGuids, int resourceType);
    List<Ace> getBySubjectGuidsAndResourceGuid(List<String> subjectGuids, String resourceGuid);
    /**
     * Unlike the list lookups, this takes one subject plus a permission type and returns a single
     * entry.
     */
    Ace getBySubjectGuidAndResourceGuid(String subjectGuid, String resourceGuid, int permissionType);
    /**
     * appGuid further limits the delete to one application.
     */
    void deleteBySubjectGuidAndResourceType(String subjectGuid,int resourceType,String appGuid);
    void deleteBySubjectGuid(String subjectGuid);
    Collection<String> getSubjectGuidsByResourceGuid(String guid);
}
