/*
 * Interface for the configuration service. It lists definitions, looks a definition up by mark,
 * and sets, prepares, reads and deletes config instances and their values. It also reads typed
 * values by full mark. For passwords it checks a new password for a user and checks password
 * complexity, and it gives the password expiry period. It also reports the three-role separation
 * and unique-mobile-phone flags.
 */
package com.melnelor.dcc.security.config.api;

import java.util.List;

public interface ConfigSvc {

    /**
     * Fields declared in an interface are always constants, so every implementer and caller shares
     * this zero value.
     */
    public static final int PASSWORD_NO_EXPIRE = 0;

    public List<ConfigDefinition> getDefinitions();

    void deleteConfigInstance(String guid);

    ConfigDefinitionDTO getByConfigDefinitionMark(String mark);

    int getPasswordExpiredPeriod();

    void setConfigInstance(ConfigInstanceDTO configInstance);

    List<ConfigValueDTO> getConfigInstanceValues(String guid);

    String prepare(String definitionGuid);

    ConfigInstanceDTO getConfigInstance(String definitionGuid);

    void checkPwdStrategy(String newPassword, String userGuid, int type, boolean executorAdmin);

    /**
     * 检查密码复杂度
     * 
     * @param password
     */
    void checkPasswordComplexity(String password);

    @Deprecated
    List<ConfigValue> getValueByMark(String mark);

    /**
     * @return 是否开启3员分离
     */
    boolean detectTriRightSeparationEnabled();

    /**
     * 根据全局标记获取配置项值
     * 
     * @param fullMark
     * @return
     */
    String getStringValueByFullMark(String fullMark);

    /**
     * 根据全局标记获取配置项值
     * 
     * @param fullMark
     * @return
     */
    Integer getIntegerValueByFullMark(String fullMark);

    /**
     * 根据全局标记获取配置项值
     * 
     * @param fullMark
     * @return
     */
    Boolean getBooleanValueByFullMark(String fullMark);

    /** 判断手机是否唯一 */
    Boolean getMobilephoneMustUnique();
}
