/*
 * Holds one sync task's parsed settings as arrays, plus an optional tree relation. Every array
 * starts empty rather than null, so callers can loop over any of them without a null check.
 * Setters keep the array they are given, and getters hand back that same array. The sync name
 * lists are worked out on each call from the sync meta arrays, not stored separately.
 */
package com.melnelor.dcc.security.ldapSync.impl;

/**
 * 同步任务的解析结果，由TaskDmn.genHelper生成；数组未设置时为空数组
 */
public class TaskHelper {
    /** 实体匹配的ldap属性名 */
    private String[] entityMatchLdapAttrNames = new String[0];

    /** 实体匹配的db字段名 */
    private String[] entityMatchDbColumnNames = new String[0];

    /** ldap独有属性名 */
    private String[] ldapSpecialAttrNames = new String[0];

    /** ldap独有属性值的定义 */
    private FieldDefinitionMeta[] ldapSpecialAttrMetas = new FieldDefinitionMeta[0];

    /** db独有字段名 */
    private String[] dbSpecialColumnNames = new String[0];

    /** db独有字段值的定义 */
    private FieldDefinitionMeta[] dbSpecialColumnMetas = new FieldDefinitionMeta[0];

    /** 过滤条件，[0]为字段名，[1]为字段值 */
    private String[][] filterConditions = new String[][]{{}, {}};

    /** 树形关系，null为非树形 */
    private TreeFieldMap treeFieldMap;

    /** 同步映射中ldap一侧的定义 */
    private String[] syncLdapAttrDefinitions = new String[0];

    /** 同步映射中db一侧的定义 */
    private String[] syncDbColumnDefinitions = new String[0];

    /**
     * LDAP-side metas of the sync mapping, and the only source for getSyncLdapAttrNames. It is set
     * apart from syncLdapAttrDefinitions, and nothing here checks that the two have the same
     * length or order.
     */
    private FieldDefinitionMeta[] syncLdapAttrMetas = new FieldDefinitionMeta[0];

    /**
     * DB-side metas of the sync mapping, read by getSyncDbColumnNames. Like the LDAP side, it is
     * set apart from its definition strings.
     */
    private FieldDefinitionMeta[] syncDbColumnMetas = new FieldDefinitionMeta[0];

    /** 成员匹配的ldap属性名 */
    private String[] memberMatchLdapAttrNames = new String[0];

    /** 成员匹配的db字段名 */
    private String[] memberMatchDbColumnNames = new String[0];

    /**
     * Returns the stored array itself, so writing into it changes this helper's state too.
     */
    public String[] getEntityMatchLdapAttrNames() {
        return entityMatchLdapAttrNames;
    }

    public void setEntityMatchLdapAttrNames(String[] entityMatchLdapAttrNames) {
        this.entityMatchLdapAttrNames = entityMatchLdapAttrNames;
    }

    public String[] getEntityMatchDbColumnNames() {
        return entityMatchDbColumnNames;
    }

    public void setEntityMatchDbColumnNames(String[] entityMatchDbColumnNames) {
        this.entityMatchDbColumnNames = entityMatchDbColumnNames;
    }

    public String[] getLdapSpecialAttrNames() {
        return ldapSpecialAttrNames;
    }

    public void setLdapSpecialAttrNames(String[] ldapSpecialAttrNames) {
        this.ldapSpecialAttrNames = ldapSpecialAttrNames;
    }

    public FieldDefinitionMeta[] getLdapSpecialAttrMetas() {
        return ldapSpecialAttrMetas;
    }

    public void setLdapSpecialAttrMetas(FieldDefinitionMeta[] ldapSpecialAttrMetas) {
        this.ldapSpecialAttrMetas = ldapSpecialAttrMetas;
    }

    public String[] getDbSpecialColumnNames() {
        return dbSpecialColumnNames;
    }

    public void setDbSpecialColumnNames(String[] dbSpecialColumnNames) {
        this.dbSpecialColumnNames = dbSpecialColumnNames;
    }

    public FieldDefinitionMeta[] getDbSpecialColumnMetas() {
        return dbSpecialColumnMetas;
    }

    public void setDbSpecialColumnMetas(FieldDefinitionMeta[] dbSpecialColumnMetas) {
        this.dbSpecialColumnMetas = dbSpecialColumnMetas;
    }

    public String[][] getFilterConditions() {
        return filterConditions;
    }

    /**
     * The default is two empty rows. A new value should keep names in row 0 and values in row 1 at
     * matching positions, because this setter does not check the shape.
     */
    public void setFilterConditions(String[][] filterConditions) {
        this.filterConditions = filterConditions;
    }

    public TreeFieldMap getTreeFieldMap() {
        return treeFieldMap;
    }

    public void setTreeFieldMap(TreeFieldMap treeFieldMap) {
        this.treeFieldMap = treeFieldMap;
    }

    public String[] getSyncLdapAttrDefinitions() {
        return syncLdapAttrDefinitions;
    }

    public void setSyncLdapAttrDefinitions(String[] syncLdapAttrDefinitions) {
        this.syncLdapAttrDefinitions = syncLdapAttrDefinitions;
    }

    public String[] getSyncDbColumnDefinitions() {
        return syncDbColumnDefinitions;
    }

    public void setSyncDbColumnDefinitions(String[] syncDbColumnDefinitions) {
        this.syncDbColumnDefinitions = syncDbColumnDefinitions;
    }

    public FieldDefinitionMeta[] getSyncLdapAttrMetas() {
        return syncLdapAttrMetas;
    }

    /**
     * Must not be null: getSyncLdapAttrNames reads its length and would throw a
     * NullPointerException.
     */
    public void setSyncLdapAttrMetas(FieldDefinitionMeta[] syncLdapAttrMetas) {
        this.syncLdapAttrMetas = syncLdapAttrMetas;
    }

    public FieldDefinitionMeta[] getSyncDbColumnMetas() {
        return syncDbColumnMetas;
    }

    /**
     * Must not be null: getSyncDbColumnNames reads its length.
     */
    public void setSyncDbColumnMetas(FieldDefinitionMeta[] syncDbColumnMetas) {
        this.syncDbColumnMetas = syncDbColumnMetas;
    }

    public String[] getMemberMatchLdapAttrNames() {
        return memberMatchLdapAttrNames;
    }

    public void setMemberMatchLdapAttrNames(String[] memberMatchLdapAttrNames) {
        this.memberMatchLdapAttrNames = memberMatchLdapAttrNames;
    }

    public String[] getMemberMatchDbColumnNames() {
        return memberMatchDbColumnNames;
    }

    public void setMemberMatchDbColumnNames(String[] memberMatchDbColumnNames) {
        this.memberMatchDbColumnNames = memberMatchDbColumnNames;
    }

    /** 同步映射中ldap一侧的属性名（去掉函数部分） */
    public String[] getSyncLdapAttrNames() {
        return fieldNames(syncLdapAttrMetas);
    }

    /** 同步映射中db一侧的字段名（去掉函数部分） */
    public String[] getSyncDbColumnNames() {
        return fieldNames(syncDbColumnMetas);
    }

    /**
     * Builds a new array of the same length and copies each meta's fieldName position for
     * position. For example, three metas give three names in the same order, and an empty array
     * gives an empty result. A null element throws.
     */
    private static String[] fieldNames(FieldDefinitionMeta[] metas) {
        String[] names = new String[metas.length];
        for (int i = 0; i < metas.length; i++) {
            names[i] = metas[i].fieldName;
        }
        return names;
    }
}
