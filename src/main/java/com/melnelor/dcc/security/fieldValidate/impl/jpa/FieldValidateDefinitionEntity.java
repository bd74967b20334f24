/*
 * JPA entity holding the validation rule for one field, located by entity name plus field name.
 * Apart from nullable, every limit is a boxed field that stays null until set. Whoever applies the
 * rule therefore has to check each limit for null before using it.
 */
package com.melnelor.dcc.security.fieldValidate.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 字段检查配置：某实体（按领域服务的实体名）某字段的非空、取值范围、长度和格式规则
 */
@Entity
public class FieldValidateDefinitionEntity extends GUIDBaseEntity {

	private static final long serialVersionUID = 1L;

	// 实体名，如“用户”、“机构”
	private String entityName;

	// 字段名
	private String fieldName;

	// 是否可以为空
	private Boolean nullable = true;

	// 数值的最小值、最大值
	private Long minValue;

	/**
	 * Long bounds, meant for numeric fields. Nothing in this class checks that minValue is not
	 * greater than maxValue.
	 */
	private Long maxValue;

	// 字符串的最小长度、最大长度
	private Integer minLength;

	/**
	 * Integer length bounds. Either one can be set without the other.
	 */
	private Integer maxLength;

	// 字符串须符合的正则表达式
	private String regexPattern;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * The column is declared not null, which is why the field starts as true: a rule saved without
	 * calling setNullable still has a value to write.
	 */
	@Column(nullable = false)
	public Boolean getNullable() {
		return nullable;
	}

	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}

	public Long getMinValue() {
		return minValue;
	}

	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}

	public Long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public String getRegexPattern() {
		return regexPattern;
	}

	public void setRegexPattern(String regexPattern) {
		this.regexPattern = regexPattern;
	}
}
