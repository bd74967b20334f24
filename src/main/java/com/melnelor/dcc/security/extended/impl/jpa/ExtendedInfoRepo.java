/*
 * Spring Data repository for ExtendedInfoEntity rows with Integer keys whose queries are derived
 * from method names: lookups filter by field name and boolean value, optionally by subject
 * identity, and the delete drops one field's rows for several subjects, returning the count.
 */
package com.melnelor.dcc.security.extended.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

public interface ExtendedInfoRepo extends GuidCrudRepository<ExtendedInfoEntity, Integer> {
    List<ExtendedInfoEntity> findByFieldNameAndBooleanValue(String fieldName, Boolean booleanValue);

    List<ExtendedInfoEntity> findByFieldNameAndBooleanValueAndSubjectIdentity(String fieldName, Boolean booleanValue, String subjectIdentity);

    Long deleteBySubjectIdentityInAndFieldName(Collection<String> subjectIdentities, String fieldName);
}
