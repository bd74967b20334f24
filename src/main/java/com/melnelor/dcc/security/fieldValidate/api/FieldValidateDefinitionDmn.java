/*
 * Declares a generic domain service for field-validation definition entities keyed by Integer, and
 * adds validation of any object under a given entity name.
 */
package com.melnelor.dcc.security.fieldValidate.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;

import java.util.List;

public interface FieldValidateDefinitionDmn extends GenericDmn<FieldValidateDefinitionEntity, Integer> {
    <T> void validate(T entity, String entityName, List<String> includeFieldNames, List<String> excludeFieldNames);

    <T> void validate(T entity, String entityName);
}
