/*
 * Reads and writes configuration items. Definitions form a tree and may offer options, and the
 * values stored for a definition switch it on. A definition counts as enabled when it or any
 * descendant has values. The typed readers look up a value by its full dotted mark, take the first
 * stored value, and return null when the item is missing or off. Password complexity, password
 * expiry, unique mobile phones and tri-right separation are all read this way. The class-level
 * @Transactional wraps each public call in one transaction.
 */
package com.melnelor.dcc.security.config.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dcc.security.config.api.ConfigDefinition;
import com.melnelor.dcc.security.config.api.ConfigDefinitionDTO;
import com.melnelor.dcc.security.config.api.ConfigDefinitionDmn;
import com.melnelor.dcc.security.config.api.ConfigDefinitionOption;
import com.melnelor.dcc.security.config.api.ConfigDefinitionOptionDmn;
import com.melnelor.dcc.security.config.api.ConfigInstanceDTO;
import com.melnelor.dcc.security.config.api.ConfigSvc;
import com.melnelor.dcc.security.config.api.ConfigValue;
import com.melnelor.dcc.security.config.api.ConfigValueDTO;
import com.melnelor.dcc.security.config.api.ConfigValueDmn;
import com.melnelor.dcc.security.config.impl.jpa.ConfigDefinitionEntity;
import com.melnelor.dcc.security.config.impl.jpa.ConfigDefinitionOptionEntity;
import com.melnelor.dcc.security.config.impl.jpa.ConfigValueEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 配置项：定义由 data.sql 初始化，有值即为启用；未启用时取默认值
 */
@Service
@Transactional
public class ConfigSvcImpl implements ConfigSvc {

    // 全局标记，与 data.sql 中的配置项定义一致
    static final String MARK_PASSWORD_EXPIRED_PERIOD = "password.expiredPeriod";
    /**
     * A full mark is the dotted path that geneFullMark builds for a definition. getValue resolves
     * it only when its last segment names a definition whose generated full mark equals the whole
     * string.
     */
    static final String MARK_PASSWORD_COMPLEXITY = "password.complexity";
    static final String MARK_MOBILEPHONE_UNIQUE = "user.mobilephoneUnique";
    static final String MARK_TRI_RIGHT_SEPARATION = "authorization.triRightSeparation";

    @Autowired
    ConfigDefinitionDmn configDefinitionDmn;

    @Autowired
    ConfigDefinitionOptionDmn configDefinitionOptionDmn;

    @Autowired
    ConfigValueDmn configValueDmn;

    /**
     * Each definition goes through toDTO, which runs one recursive child lookup and one value
     * count per definition, so the cost grows with the number of definitions.
     */
    @Override
    public List<ConfigDefinition> getDefinitions() {
        List<ConfigDefinition> definitions = configDefinitionDmn.findAll();
        List<ConfigDefinition> dtos = new ArrayList<ConfigDefinition>();
        for (ConfigDefinition cd : definitions) {
            dtos.add(toDTO(cd));
        }
        return dtos;
    }

    @Override
    public void deleteConfigInstance(String guid) {
        // Removes the values of the definition and of all its descendants, so switching off a
        // parent also switches off every child item.
        configValueDmn.deleteByDefinitionGuids(getGuidWithDescendants(guid));
    }

    @Override
    public ConfigDefinitionDTO getByConfigDefinitionMark(String mark) {
        ConfigDefinition cd = configDefinitionDmn.getByMark(mark);
        return cd == null ? null : toDTO(cd);
    }

    @Override
    public int getPasswordExpiredPeriod() {
        // A missing or blank value means no expiry and gives PASSWORD_NO_EXPIRE. A value that is
        // not an integer throws BusinessException from getIntegerValueByFullMark.
        Integer period = getIntegerValueByFullMark(MARK_PASSWORD_EXPIRED_PERIOD);
        return period == null ? PASSWORD_NO_EXPIRE : period;
    }

    /**
     * 启用或修改：以传入的值替换该配置项原有的值
     */
    @Override
    public void setConfigInstance(ConfigInstanceDTO configInstance) {
        // The definition is loaded before the empty check because the error message names it.
        ConfigDefinitionEntity cd = configDefinitionDmn.loadByGuid(configInstance.getDefinitionGuid());
        if (CollectionUtils.isEmpty(configInstance.getValues())) {
            throw new BusinessException("配置项[{0}]的值不能为空", cd.getName());
        }
        List<ConfigValueEntity> values = new ArrayList<ConfigValueEntity>();
        for (ConfigValueDTO dto : configInstance.getValues()) {
            ConfigValueEntity value = new ConfigValueEntity();
            value.setDefinitionGuid(cd.getGuid());
            value.setRealmGuid(dto.getRealmGuid());
            value.setValue(dto.getValue());
            // When an option is chosen, the option's own value replaces any value the request
            // sent. The option must belong to this definition.
            if (StringUtils.isNotBlank(dto.getOptionGuid())) {
                ConfigDefinitionOptionEntity option = configDefinitionOptionDmn.loadByGuid(dto.getOptionGuid());
                if (!cd.getGuid().equals(option.getDefinitionGuid())) {
                    throw new BusinessException("可选项[{0}]不属于配置项[{1}]", option.getName(), cd.getName());
                }
                value.setOptionGuid(option.getGuid());
                value.setValue(option.getValue());
            }
            values.add(value);
        }
        // Deletion runs only after every value has passed the checks above, so a refused request
        // leaves the old values in place. Only this definition's values are replaced, unlike
        // deleteConfigInstance, which also clears the descendants.
        configValueDmn.deleteByDefinitionGuids(Arrays.asList(cd.getGuid()));
        configValueDmn.save(values);
    }

    @Override
    public List<ConfigValueDTO> getConfigInstanceValues(String guid) {
        // An empty result means the item is not enabled, and getConfigInstance turns that into
        // null.
        return BeanHelper.copyProperties(configValueDmn.getByDefinitionGuid(guid), ConfigValueDTO.class);
    }

    /**
     * 启用、修改配置项实例的准备数据：配置项、其直接子项和可选项
     */
    @Override
    public String prepare(String definitionGuid) {
        ConfigDefinitionEntity cd = configDefinitionDmn.loadByGuid(definitionGuid);
        List<ConfigDefinitionDTO> children = new ArrayList<ConfigDefinitionDTO>();
        // Only direct children are listed here, yet each DTO's enabled flag still counts all of
        // that child's descendants.
        for (ConfigDefinition child : configDefinitionDmn.getChildren(definitionGuid)) {
            children.add(toDTO(child));
        }
        // The true flag keeps insertion order, so the JSON lists definition, children and options
        // in that order.
        JSONObject json = new JSONObject(true);
        json.put("definition", toDTO(cd));
        json.put("children", children);
        json.put("options", configDefinitionOptionDmn.getByDefinitionGuid(definitionGuid));
        return JSON.toJSONString(json);
    }

    /**
     * @return 未启用时为 null
     */
    @Override
    public ConfigInstanceDTO getConfigInstance(String definitionGuid) {
        List<ConfigValueDTO> values = getConfigInstanceValues(definitionGuid);
        if (values.isEmpty()) {
            return null;
        }
        ConfigInstanceDTO instance = new ConfigInstanceDTO();
        instance.setDefinitionGuid(definitionGuid);
        instance.setValues(values);
        return instance;
    }

    /**
     * 调用方的参数依次为：新密码明文、用户guid、密码类型（1 登录，2 签字）、是否管理员操作
     */
    @Override
    public void checkPwdStrategy(String newPassword, String userGuid, int type, boolean executorAdmin) {
        checkPasswordComplexity(newPassword);
    }

    /**
     * 启用了密码复杂度时，密码须符合所选可选项的正则表达式
     */
    @Override
    public void checkPasswordComplexity(String password) {
        ConfigValue value = getValue(MARK_PASSWORD_COMPLEXITY);
        if (value == null || StringUtils.isBlank(value.getValue())) {
            return;
        }
        // The stored value is a regular expression, and String.matches needs it to match the whole
        // password. A null password fails as soon as a rule is set. The message names the chosen
        // option, or shows the raw pattern when the value has no option.
        if (password == null || !password.matches(value.getValue())) {
            ConfigDefinitionOption option = StringUtils.isBlank(value.getOptionGuid()) ? null : configDefinitionOptionDmn.getByGuid(value.getOptionGuid());
            throw new BusinessException("密码不符合复杂度要求：{0}", option == null ? value.getValue() : option.getName());
        }
    }

    @Deprecated
    @Override
    public List<ConfigValue> getValueByMark(String mark) {
        // Matches on the short mark only, without the full-mark check that getValue makes, and
        // returns every value instead of just the first.
        ConfigDefinition cd = configDefinitionDmn.getByMark(mark);
        return cd == null ? new ArrayList<ConfigValue>() : configValueDmn.getByDefinitionGuid(cd.getGuid());
    }

    @Override
    public boolean detectTriRightSeparationEnabled() {
        // Missing, blank, or anything other than true (ignoring case) counts as off.
        return Boolean.TRUE.equals(getBooleanValueByFullMark(MARK_TRI_RIGHT_SEPARATION));
    }

    @Override
    public String getStringValueByFullMark(String fullMark) {
        ConfigValue value = getValue(fullMark);
        return value == null ? null : value.getValue();
    }

    @Override
    public Integer getIntegerValueByFullMark(String fullMark) {
        String value = getStringValueByFullMark(fullMark);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // The value is trimmed first, so " 30 " gives 30, while "30d" throws BusinessException
            // naming the item and the value.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new BusinessException("配置项[{0}]的值[{1}]不是整数", fullMark, value);
        }
    }

    @Override
    public Boolean getBooleanValueByFullMark(String fullMark) {
        String value = getStringValueByFullMark(fullMark);
        // Boolean.valueOf is true only for true in any case, so "yes" or "1" give false; blank
        // gives null.
        return StringUtils.isBlank(value) ? null : Boolean.valueOf(value.trim());
    }

    @Override
    public Boolean getMobilephoneMustUnique() {
        return Boolean.TRUE.equals(getBooleanValueByFullMark(MARK_MOBILEPHONE_UNIQUE));
    }

    /**
     * 按全局标记取配置项的第一个值；配置项不存在或未启用时为 null
     */
    ConfigValue getValue(String fullMark) {
        if (StringUtils.isBlank(fullMark)) {
            return null;
        }
        // A dot is prefixed so that a mark without dots still yields its whole text:
        // "password.complexity" gives "complexity", and "abc" gives "abc".
        ConfigDefinition cd = configDefinitionDmn.getByMark(StringUtils.substringAfterLast("." + fullMark, "."));
        // The generated full mark must equal the requested one, so a definition found by short
        // mark under another parent is rejected.
        if (cd == null || !fullMark.equals(configDefinitionDmn.geneFullMark(cd))) {
            return null;
        }
        List<ConfigValue> values = configValueDmn.getByDefinitionGuid(cd.getGuid());
        // Only the first stored value is used, even when several exist, for example one per realm.
        return CollectionUtils.isEmpty(values) ? null : values.get(0);
    }

    List<String> getGuidWithDescendants(String guid) {
        List<String> guids = new ArrayList<String>();
        guids.add(guid);
        for (ConfigDefinition child : configDefinitionDmn.getChildrenRecursive(guid)) {
            guids.add(child.getGuid());
        }
        return guids;
    }

    ConfigDefinitionDTO toDTO(ConfigDefinition cd) {
        ConfigDefinitionDTO dto = BeanHelper.copyProperties(cd, ConfigDefinitionDTO.class);
        dto.setFullMark(configDefinitionDmn.geneFullMark(cd));
        // A parent shows as enabled when only a child has values, because the count covers all
        // descendants.
        dto.setEnabled(configValueDmn.countByDefinitionGuidIn(getGuidWithDescendants(cd.getGuid())) > 0);
        return dto;
    }
}
