/*
 * Checks an object's fields against validation rules stored per entity name and throws
 * BusinessException on the first rule broken. validate loads the rules through getCache, which
 * queries FieldValidateDefinitionRepo once per name and keeps the list in entityMap. It then drops
 * excluded field names with getComplement and narrows to included ones with getIntersection. Each
 * remaining rule is matched by name to the object's reflected fields, and validateField applies
 * the null, numeric range, string length and regex checks in that order.
 */
package com.melnelor.dcc.security.fieldValidate.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dcc.security.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FieldValidateDefinitionDmnImpl extends GenericDmnImpl<FieldValidateDefinitionEntity, Integer> implements FieldValidateDefinitionDmn {
    @Autowired
    FieldValidateDefinitionRepo fieldValidateDefinitionRepo;

    /**
     * Rules per entity name, filled lazily by getCache; the lists held here are shared by every
     * caller, so filtering works on copies.
     */
    Map<String, List<FieldValidateDefinitionEntity>> entityMap = new ConcurrentHashMap<>();

    @Override
    public String getEntityName() {
        return "字段检查配置";
    }

    public GuidCrudRepository<FieldValidateDefinitionEntity, Integer> getRepository() {
        return fieldValidateDefinitionRepo;
    }

    private List<FieldValidateDefinitionEntity> getCache(String entityName) {
        // An absent name triggers one repository query, and the result is stored even when empty,
        // so later calls for that name skip the query.
        if (!entityMap.containsKey(entityName)) {
            entityMap.put(entityName, fieldValidateDefinitionRepo.findByEntityName(entityName));
        }
        return entityMap.get(entityName);
    }

    @Override
    public <T> void validate(T entity, String entityName) {
        validate(entity, entityName, null, null);
    }

    @Override
    public <T> void validate(T entity, String entityName, List<String> includeFieldNames, List<String> excludeFieldNames) {
        // Exclusion runs before inclusion, so a field named in both lists is not validated.
        List<FieldValidateDefinitionEntity> config = getCache(entityName);
        config = getComplement(config, excludeFieldNames);
        config = getIntersection(config, includeFieldNames);

        Field[] fields = getEntityFieldCache(entity);
        // Every rule is compared with every reflected field, so a rule naming no existing field is
        // ignored without error.
        for (FieldValidateDefinitionEntity con : config) {
            for (Field field : fields) {
                if (StringUtils.equals(field.getName(), con.getFieldName())) {
                    validateField(entity, con, field, entityName);
                }
            }
        }
    }

    private <T> void validateField(T entity, FieldValidateDefinitionEntity con, Field field, String entityName) {
        try {
            field.setAccessible(true);
            Object value = field.get(entity);
            // A nullable rule with a null value returns before any other check, and a non-nullable
            // one rejects null, so the later checks only see non-null values.
            if (con.getNullable()) {
                if (value == null)
                    return;
            } else if (value == null) {
                throw new BusinessException("实体{0}属性检查不通过,{1}的值不能为空。", entityName, field.getName());
            }
            // Only Long and Integer values get range checks, compared through longValue with
            // inclusive bounds: with min 1 and max 10, both 1 and 10 pass, while 0 fails the
            // minimum check.
            if (isNumber(value)) {
                if (con.getMinValue() != null && ((Number) value).longValue() < con.getMinValue())
                    throw new BusinessException("实体{0}属性检查不通过,{1}的值小于最小范围{2}。", entityName, field.getName(), con.getMinValue());
                if (con.getMaxValue() != null && ((Number) value).longValue() > con.getMaxValue())
                    throw new BusinessException("实体{0}属性检查不通过,{1}的值大于最大范围{2}。", entityName, field.getName(), con.getMaxValue());
            }
            // Length bounds are inclusive too; a blank string still faces the length checks but
            // skips the regex test.
            if (value instanceof String) {
                if (con.getMinLength() != null && ((String) value).length() < con.getMinLength())
                    throw new BusinessException("实体{0}属性检查不通过,{1}的长度小于最小范围{2}。", entityName, field.getName(), con.getMinLength());
                if (con.getMaxLength() != null && ((String) value).length() > con.getMaxLength())
                    throw new BusinessException("实体{0}属性检查不通过,{1}的长度大于最大范围{2}。", entityName, field.getName(), con.getMaxLength());
                if (StringUtils.isNotBlank(con.getRegexPattern()) && StringUtils.isNotBlank((String) value)) {
                    Pattern pattern = Pattern.compile(con.getRegexPattern());
                    Matcher matcher = pattern.matcher((String) value);
                    // find accepts a match anywhere in the value, so pattern \d+ passes "ab12";
                    // matching the whole value needs ^ and $ in the stored pattern.
                    boolean isMatch = matcher.find();
                    if (!isMatch)
                        throw new BusinessException("实体{0}属性检查不通过,{1}的数据格式不符合表达式{2}。", entityName, field.getName(), con.getRegexPattern());
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    <T> boolean isNumber(T value) {
        // Short, Double, BigDecimal and other numeric types return false here and so get no range
        // check.
        boolean isNumber = false;
        if (value instanceof Long) {
            isNumber = true;
        }
        if (value instanceof Integer) {
            isNumber = true;
        }
        return isNumber;
    }

    private <T> Field[] getEntityFieldCache(T entity) {
        if (entity instanceof Object) {
            return BeanUtil.getAllFields(entity.getClass()).toArray(new Field[0]);
        }
        return null;
    }

    <T> void checkEntityValidate(T entity, FieldValidateDefinitionEntity con) {
        StringBuffer sb = new StringBuffer();
        Object objValue = BeanUtil.getFieldValue(entity, con.getFieldName());
        if (con.getNullable()) {
            if (objValue == null)
                return;
        }
        Field[] fields = entity.getClass().getFields();
    }

    /**
     * Builds a list without the rules whose field name appears in complementField; a null or empty
     * list removes nothing. removeAll matches by equals, so every entry equal to a collected rule
     * is dropped.
     */
    List<FieldValidateDefinitionEntity> getComplement(List<FieldValidateDefinitionEntity> config, List<String> complementField) {
        List<FieldValidateDefinitionEntity> forDel = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(complementField)) {
            for (String field : complementField) {
                for (FieldValidateDefinitionEntity con : config) {
                    if (StringUtils.equals(field, con.getFieldName())) {
                        forDel.add(con);
                    }
                }
            }
        }
        // work on a copy so the cached configuration is left intact
        List<FieldValidateDefinitionEntity> result = new ArrayList<>(config);
        result.removeAll(forDel);
        return result;
    }

    /**
     * A null list keeps every rule and returns the given list itself, while an empty non-null list
     * yields no rules, so nothing is validated. Otherwise rules follow the order of
     * intersectionField: names [b, a] against rules for a and c give only a, and a name listed
     * twice adds its rule twice.
     */
    List<FieldValidateDefinitionEntity> getIntersection(List<FieldValidateDefinitionEntity> config, List<String> intersectionField) {
        List<FieldValidateDefinitionEntity> intersectionSet = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(intersectionField)) {
            for (String field : intersectionField) {
                for (FieldValidateDefinitionEntity con : config) {
                    if (StringUtils.equals(field, con.getFieldName())) {
                        intersectionSet.add(con);
                    }
                }
            }
        } else if (intersectionField == null) {
            intersectionSet = config;
        }
        return intersectionSet;
    }
}
