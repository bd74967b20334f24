/*
 * Spring Data derives both queries from the method names. One lists an app's rows. The other
 * counts rows whose app GUID and prefix both match exactly, where a count above zero means the
 * pair already exists.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface AppHealthConfigRepo extends GuidCrudRepository<AppHealthConfigEntity,Integer> {

    /**
     * 根据所属app获取配置列表
     * @param appGuid
     * @return
     */
    List<AppHealthConfigEntity> findByAppGuid(String appGuid);

    /**
     * 根据所属app、nodeUrlPrefix判断是否已配置
     * @param appGuid
     * @param nodeUrlPrefix
     * @return
     */
    Long countByAppGuidAndNodeUrlPrefix(String appGuid,String nodeUrlPrefix);
}
