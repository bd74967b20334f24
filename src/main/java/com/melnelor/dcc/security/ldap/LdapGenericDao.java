/*
 * Declares the ldap access layer, built on the UnboundID SDK types LDAPConnection, Entry,
 * Attribute and SearchScope. Most operations come in pairs: one takes an explicit LDAPConnection,
 * which sync tasks use with their own server, and the other leaves the connection to the
 * implementation. The batch methods take a list of FieldMap records plus a TaskLogEntity and
 * return an int. This lets one sync run write its progress into a single log.
 */
package com.melnelor.dcc.security.ldap;

import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.List;
import java.util.Map;

/**
 * ldap条目的访问：连接、schema检查、增删改查、成员维护及同步用的批量操作
 */
public interface LdapGenericDao {
    /**
     * The returned connection is what the caller then passes to the connection-taking overloads.
     */
    LDAPConnection getConnection(String url, int port, String bindDn, String bindPassword);

    Entry add(LDAPConnection connection, Entry entry);

    Entry add(Entry entry);

    String[] getObjectAttributes(LDAPConnection connection, String objectClass);

    String[] checkRequiredAttrs(String objectClass, String[] attrNames);

    String[] checkRequiredAttrs(LDAPConnection connection, String objectClass, String[] attrNames);

    /**
     * objectClasses is a single String, not an array, so several class names have to be packed
     * into one string.
     */
    List<Attribute> genObjectClassAttributes(LDAPConnection ldapConnection, String objectClasses);

    /**
     * Builds one entry under parentDn from one FieldMap record. rdnAttrName gives the attribute
     * used for the entry's rdn, and attrNames lists the attributes to take from the record.
     */
    Entry add(LDAPConnection connection, String parentDn, List<Attribute> attributes, String rdnAttrName, String[] attrNames, FieldMap recordData);

    int batchDelete(String parentDn, String objectClass, String rdnAttr, List<FieldMap> dataList, TaskLogEntity log);

    int batchDelete(LDAPConnection ldapConnection, String parentDn, String objectClass, String rdnAttr, List<FieldMap> dataList, TaskLogEntity log);

    Entry add(String parentDn, String objectClass, String rdnAttrName, String[] attrNames, FieldMap recordData);

    int batchAdd(String parentDn, String objectClass, String rdnAttrName, String[] attrNames, List<FieldMap> dataList, TaskLogEntity log);

    int batchAdd(LDAPConnection ldapConnection, String containerDn, String objectClass, String rdnAttrName, String[] attrNames, List<FieldMap> dataList, TaskLogEntity log);

    /**
     * Compares incoming records with existing entries held in oldEntryMap under String keys.
     * matchAttrNames and modifyAttrNames are passed as separate lists.
     */
    int batchModify(Map<String, Entry> oldEntryMap, String[] matchAttrNames, String[] modifyAttrNames, List<FieldMap> dataList, TaskLogEntity log);

    int batchModify(LDAPConnection ldapConnection, Map<String, Entry> oldEntryMap, String[] matchAttrNames, String[] modifyAttrNames, List<FieldMap> dataList, TaskLogEntity log);

    Entry modify(LDAPConnection connection, Entry oldEntry, Entry newEntry);

    Entry modify(Entry oldEntry, Entry newEntry);

    Entry modify(String dn, Entry newEntry);

    /**
     * getByAttr and loadByAttr, like getByDn and loadByDn, share a signature. A caller choosing
     * between them must check how each behaves when no entry matches.
     */
    Entry getByAttr(String baseDn, String objectClass, String attrName, String attrValue);

    Entry loadByAttr(String baseDn, String objectClass, String attrName, String attrValue);

    Entry getByDn(LDAPConnection connection, String dn);

    Entry getByDn(String dn);

    List<Entry> getByDns(List<String> dns);

    Entry loadByDn(String dn);

    void deleteByDn(LDAPConnection connection, String dn);

    void deleteByDn(String dn);

    void deleteByClass(String baseDn, String objectClass);

    /**
     * scope is the UnboundID SearchScope; for example, ONE searches only the direct children of
     * parentDn, while SUB searches its whole subtree.
     */
    List<SearchResultEntry> query(String parentDn, SearchScope scope, String objectClass);

    List<SearchResultEntry> query(LDAPConnection ldapConnection, String parentDn, SearchScope scope, String objectClass, String... attrNames);

    List<SearchResultEntry> query(String parentDn, SearchScope scope, String objectClass, String... attrNames);

    /**
     * Returns each entry as a FieldMap, the same record type the batch methods take.
     */
    List<FieldMap> queryToMaps(String parentDn, SearchScope scope, String objectClass, String... attrNames);

    List<SearchResultEntry> query(String objectClass, List<String> dns);

    List<SearchResultEntry> query(String objectClass);

    /**
     * The member methods come in forms with and without memberAttrName; the forms without it leave
     * the choice of member attribute to the implementation.
     */
    void addMember(String dn, String memberDn, String memberAttrName);

    void addMember(String dn, String memberDn);

    void addMembers(String dn, List<String> memberDns);

    void addMembers(String dn, List<String> memberDns, String memberAttrName);

    void deleteMember(String dn, String memberDn, String memberAttrName);

    void deleteMember(String dn, String memberDn);

    void deleteMembers(String dn, List<String> memberDns);

    void deleteMembers(String dn, List<String> memberDns, String memberAttrName);

    /**
     * Links subjects and members named by sync records. Each side is given by a parent dn and a
     * name for its dn part, and subjectMemberAttrName is the attribute on the subject side.
     */
    int batchAddMembers(String subjectParentDn, String subjectDnName, String subjectMemberAttrName, String memberParentDn, String memberDnName, List<FieldMap> dataList, TaskLogEntity log);

    int batchAddMembers(LDAPConnection ldapConnection, String subjectParentDn, String subjectDnName, String subjectMemberAttrName, String memberParentDn, String memberDnName, List<FieldMap> dataList, TaskLogEntity log);

    int batchDeleteMembers(String subjectParentDn, String subjectDnName, String subjectMemberAttrName, String memberParentDn, String memberDnName, List<FieldMap> dataList, TaskLogEntity log);

    int batchDeleteMembers(LDAPConnection ldapConnection, String subjectParentDn, String subjectDnName, String subjectMemberAttrName, String memberParentDn, String memberDnName, List<FieldMap> dataList, TaskLogEntity log);

    List<String> queryMembers(Entry entry);

    List<String> queryMembers(Entry entry, String memberAttrName);

    List<String> queryMembersByDn(String dn, String memberAttrName);

    /**
     * Takes ids rather than dns.
     */
    void move(String oldId, String newId);
}
