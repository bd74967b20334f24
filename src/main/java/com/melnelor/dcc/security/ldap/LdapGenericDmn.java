/*
 * Generic domain contract for entities kept in ldap. Implementations convert between entries and
 * entities with createEntity and createEntry, and describe their mapping through getAttrId,
 * getAttrName and getObjectClasses. The remaining methods work on entities by id, name or dn.
 */
package com.melnelor.dcc.security.ldap;

import com.unboundid.ldap.sdk.Entry;

import java.util.List;

/**
 * 存放在ldap中的实体的领域逻辑接口
 *
 * @param <E> 由条目生成的实体
 * @param <I> 写入ldap的实体
 */
public interface LdapGenericDmn<E, I> {
    /**
     * These two build a dn beneath parentDn, one from an id and one from a name.
     */
    String id2Dn(String parentDn, String id);

    String name2Dn(String parentDn, String name);

    String getObjectClass();

    I add(I entity);

    void move(String oldId, String newId);

    I modify(String id, I entity);

    I loadById(String id);

    I getById(String id);

    I getByName(String name);

    I getByName(String parentId, String name);

    void deleteById(String id);

    void removeById(String id);

    /**
     * Raw List return types, so callers must cast the elements. mode is a plain int selector.
     */
    List list(String id, int mode);

    List list();

    List list(List<String> dns);

    void addMemberById(String id, String memberId);

    void addMemberByDns(String id, List<String> memberDns);

    List<String> listMemberIds(String id);

    void deleteMemberById(String id, String memberId);

    /**
     * Turns ids into dns, which is the form addMemberByDns and deleteMemberByDns take.
     */
    List<String> ids2dns(List<String> ids);

    void deleteMemberByDns(String id, List<String> memberDns);

    /** 由ldap条目生成实体 */
    E createEntity(Entry entry);

    /** 由实体生成ldap条目 */
    Entry createEntry(I entity);

    /** 作为rdn的id属性名称 */
    String getAttrId();

    /** 名称属性名称 */
    String getAttrName();

    String getEntityName();

    /** 条目的objectClass，第一个为主类型 */
    String[] getObjectClasses();
}
