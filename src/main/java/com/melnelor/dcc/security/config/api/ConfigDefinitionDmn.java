/*
 * Declares domain operations over configuration definitions, which are stored as
 * ConfigDefinitionEntity rows with Integer ids and linked into a tree by parent guids. It covers
 * paging, parent lookup, dotted full-mark building and search of descendants.
 */
package com.melnelor.dcc.security.config.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.config.impl.jpa.ConfigDefinitionEntity;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 配置项定义
 * 
 */
public interface ConfigDefinitionDmn extends GenericDmn<ConfigDefinitionEntity, Integer> {

    /**
     * The implementation takes pageIndex as counted from 1.
     */
    Page<ConfigDefinition> pageAll(int pageIndex, int pageSize);

    /**
     * 根据guid获取父节点
     * 
     * @param guid
     * @return
     */
    ConfigDefinition getParentByGuid(String guid);

    /**
     * 生成全局标记
     * 
     * @param cd
     * @return
     */
    String geneFullMark(ConfigDefinition cd);

    /**
     * 递归查找所有子孙节点
     * 
     * @param guid
     * @return
     */
    List<ConfigDefinition> getChildrenRecursive(String guid);

    /**
     * Looks up a single definition by its own mark, not by its dotted full mark.
     */
    ConfigDefinition getByMark(String mark);

    /**
     * Returns only the direct children, unlike getChildrenRecursive.
     */
    List<ConfigDefinitionEntity> getChildren(String guid);

}
