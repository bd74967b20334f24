package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.authorization.impl.jpa.AceEntity;

import java.util.Collection;
import java.util.List;

public interface AceDmn extends GenericDmn<AceEntity, Integer> {
    List<Ace> getBySubjectGuids(List<String> userGuid);
    List<Ace> getBySubjectGuidsAndResourceType(List<String> userGuid, int resourceType);
    List<Ace> getBySubjectGuidsAndResourceGuid(List<String> userGuid, String resourceGuid);
    Ace getBySubjectGuidAndResourceGuid(String userGuid, String resourceGuid, int total);
    void deleteBySubjectGuidAndResourceType(String subjectGuid,int resourceType,String operationGuid);
    void deleteBySubjectGuid(String userGuid);
    Collection<String> getSubjectGuidsByResourceGuid(String guid);
}
