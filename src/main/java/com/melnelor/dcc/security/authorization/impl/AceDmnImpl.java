/*
 * Serves access control entries as a Spring component by passing each AceDmn call straight to one
 * AceRepo query or delete, with no filtering or checks of its own. The same repository is exposed
 * through getRepository for the GenericDmnImpl base, and getEntityName supplies a fixed display
 * name. Subjects and resources are matched by guid, with resource and permission types as int
 * codes.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.authorization.api.AceDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.AceEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AceRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AceDmnImpl extends GenericDmnImpl<AceEntity,Integer> implements AceDmn {
    @Autowired
    AceRepo aceRepo;

    @Override
    public String getEntityName() {
        return "访问控制条目";
    }

    public GuidCrudRepository<AceEntity, Integer> getRepository() {
        return aceRepo;
    }
    @Override
    public List<Ace> getBySubjectGuids(List<String> subjectGuids) {
        return aceRepo.findBySubjectGuidIn(subjectGuids);
    }

    @Override
    public List<Ace> getBySubjectGuidsAndResourceType(List<String> subjectGuids, int resourceType) {
        return aceRepo.findBySubjectGuidInAndResourceType(subjectGuids, resourceType);
    }

    @Override
    public List<Ace> getBySubjectGuidsAndResourceGuid(List<String> subjectGuids, String resourceGuid) {
        return aceRepo.findBySubjectGuidInAndResourceGuid(subjectGuids,resourceGuid);
    }

    /**
     * Returns a single Ace rather than a list, because the subject, resource and permission type
     * together select one entry.
     */
    @Override
    public Ace getBySubjectGuidAndResourceGuid(String subjectGuid, String resourceGuid, int permissionType) {
        return aceRepo.findBySubjectGuidAndResourceGuidAndPermissionType(subjectGuid, resourceGuid, permissionType);
    }

    /**
     * The appGuid is passed to the repository as a third filter, although the method name mentions
     * only subject and resource type.
     */
    @Override
	public void deleteBySubjectGuidAndResourceType(String subjectGuid, int resourceType, String appGuid) {
		aceRepo.deleteBySubjectGuidAndResourceType(subjectGuid,resourceType,appGuid);
	}

    @Override
    public void deleteBySubjectGuid(String subjectGuid) {
        aceRepo.deleteBySubjectGuid(subjectGuid);
    }

    /**
     * The functionGuid argument is passed to the repository as the resource guid to match.
     */
    @Override
    public Collection<String> getSubjectGuidsByResourceGuid(String functionGuid) {
        return aceRepo.getSubjectGuidsByResourceGuid(functionGuid);
    }
}
