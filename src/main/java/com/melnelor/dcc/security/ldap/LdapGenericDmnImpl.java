/*
 * Maps domain entities to LDAP entries through an injected DAO, building each entry's DN as an
 * attribute/value pair under a parent DN. An entity with no parent sits directly under the tenant
 * base DN, held in a static field shared by all instances. Lookups come in two kinds: the get
 * methods return null for a null value and otherwise pass through the DAO's get result, while the
 * load methods reject a null value and use the DAO's load call. A null or empty id in either kind
 * resolves to the tenant base entry itself. Add, modify, delete, list and member operations first
 * turn ids into DNs through loadEntryById.
 */
package com.melnelor.dcc.security.ldap;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LdapGenericDmnImpl<E, I extends BaseEntityAccess>
        implements LdapGenericDmn<E, I> {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static and computed once when the class loads, so setTenantBaseDn changes the base for every
     * instance of every subclass at once.
     */
    private static String tenantBaseDn = LdapHelper.createDn(LdapConfig.getTenantRdn(),
            LdapConfig.getBaseDn());

    public static String getTenantBaseDn() {
        return tenantBaseDn;
    }

    public static void setTenantBaseDn(String tenantBaseDn) {
        LdapGenericDmnImpl.tenantBaseDn = tenantBaseDn;
    }

    @Resource
    LdapGenericDao ldapDao;

    private LdapGenericDao getDao() {
        return ldapDao;
    }


    @Override
    public String id2Dn(String parentDn, String id) {
        return LdapHelper.createDn(getAttrId(), id, parentDn);
    }

    @Override
    public String name2Dn(String parentDn, String name) {
        return LdapHelper.createDn(getAttrName(), name, parentDn);
    }

    @Override
    public String getObjectClass() {
        // The first object class is the filter for every search and lookup here; an empty array
        // would throw ArrayIndexOutOfBoundsException.
        return getObjectClasses()[0];
    }

    /**
     * Adds the entity under its parent entry, or under the tenant base dn when it has no parent.
     */
    @Override
    public I add(I entity) {
        String dn;
        if (entity.getParentId() == null || entity.getParentId().isEmpty()) {
            // A missing parent is stored as an empty string, and the entity's DN goes straight
            // under the tenant base.
            entity.setParentId("");// null becomes empty
            dn = id2Dn(getTenantBaseDn(), entity.getId());
        } else {
            // 1.load parent entry
            Entry parent = loadEntryById(entity.getParentId());
            // 2.init dn
            dn = id2Dn(parent.getDN(), entity.getId());
        }

        // The computed DN is stored on the entity before createEntry is called and before the
        // entity is returned.
        entity.setDn(dn);
        // 3.init new Entry
        Entry entry = createEntry(entity);
        // 4.add to ldap
        getDao().add(entry);
        return entity;
    }

    @Override
    public void move(String oldId, String newId) {
        getDao().move(oldId, newId);
    }

    /**
     * Rebuilds the dn of the entity and updates the stored entry with the new one.
     */
    @Override
    public I modify(String id, I entity) {
        // Only the entity's id is checked; the old entry is found by the id argument, but the new
        // DN uses entity.getId().
        if (entity.getId() == null) {
            throw new BusinessException("id为null或根节点");
        }
        // 1.1.get old entry
        Entry oldEntry = loadEntryById(id);
        // 1.create dn
        String dn;
        if (entity.getParentId() == null || entity.getParentId().isEmpty()) {
            entity.setParentId("");
            dn = id2Dn(getTenantBaseDn(), entity.getId());
        } else {
            // load parent entry
            Entry parent = loadEntryById(entity.getParentId());
            // init dn
            dn = id2Dn(parent.getDN(), entity.getId());
        }
        entity.setDn(dn);
        // 4.init new Entry
        Entry newEntry = createEntry(entity);
        // 5.update ldap entry
        getDao().modify(oldEntry, newEntry);
        return entity;
    }

    /**
     * 通过某个参数查找条目
     *
     * @param parentDn
     * @param attrName
     * @param attrValue
     * @return the entry, or null when attrValue is null
     */
    protected Entry getEntryByAttr(String parentDn, String attrName, String attrValue) {
        // A null value returns null without querying the DAO.
        if (attrValue == null) {
            return null;
        }
        return getDao().getByAttr(parentDn, getObjectClass(), attrName, attrValue);
    }

    /**
     * 通过某个参数查找条目
     *
     * @param parentDn
     * @param attrName
     * @param attrValue
     * @return the entry; fails when attrValue is null
     */
    protected Entry loadEntryByAttr(String parentDn, String attrName, String attrValue) {
        // Fails early, naming the entity and the attribute, instead of searching for a null value.
        if (attrValue == null) {
            throw new BusinessException("载入[{0}]失败：[{1}]为null", new Object[]{getEntityName(),
                    attrName});
        }
        return getDao().loadByAttr(parentDn, getObjectClass(), attrName, attrValue);
    }

    protected Entry getEntryByAttr(String attrName, String attrValue) {
        return getEntryByAttr(getTenantBaseDn(), attrName, attrValue);
    }

    protected Entry loadEntryByAttr(String attrName, String attrValue) {
        return loadEntryByAttr(getTenantBaseDn(), attrName, attrValue);
    }

    protected Entry getEntryById(String id) {
        // An empty id stands for the root, so both getEntryById and loadEntryById return the
        // tenant base entry by DN.
        if (id == null || id.isEmpty()) {
            return getDao().getByDn(getTenantBaseDn());
        }
        return getEntryByAttr(getAttrId(), id);
    }

    protected Entry loadEntryById(String id) {
        if (id == null || id.isEmpty()) {
            return getDao().getByDn(getTenantBaseDn());
        }
        return loadEntryByAttr(getAttrId(), id);
    }

    protected Entry getEntryByName(String name) {
        return getEntryByAttr(getAttrName(), name);
    }

    protected Entry getEntryByName(String parentDn, String name) {
        return getEntryByAttr(parentDn, getAttrName(), name);
    }

    protected Entry loadEntryByName(String name) {
        return loadEntryByAttr(getAttrName(), name);
    }

    @Override
    public I loadById(String id) {
        // Unchecked cast of the converted entry to the entity type I.
        return (I) createEntity(loadEntryById(id));
    }

    @Override
    public I getById(String id) {
        return (I) createEntity(getEntryById(id));
    }

    @Override
    public I getByName(String name) {
        return (I) createEntity(getEntryByName(name));
    }

    @Override
    public I getByName(String parentId, String name) {
        // The parent must load; the name is then searched only beneath the parent's DN.
        Entry parent = loadEntryById(parentId);
        return (I) createEntity(getEntryByName(parent.getDN(), name));
    }

    @Override
    public void deleteById(String id) {
        // The entry is resolved first so the delete uses its full DN.
        getDao().deleteByDn(loadEntryById(id).getDN());

    }

    @Override
    public void removeById(String id) {
        deleteById(id);
    }

    public <T> List<E> entries2entities(List<T> entries) {
        List<E> entities = new ArrayList<E>();
        // A null or empty input gives an empty list; each element is cast to Entry.
        if (entries != null && entries.size() > 0) {
            for (T entry : entries) {
                entities.add(createEntity((Entry) entry));
            }
        }
        return entities;
    }

    @Override
    public List list(String id, int mode) {
        String dn = loadEntryById(id).getDN();
        SearchScope scope;
        // Mode 0 searches the whole subtree, mode 1 only direct children; e.g. list("x", 1)
        // returns the entries just below x's DN.
        if (mode == 0) {
            scope = SearchScope.SUB;
        } else if (mode == 1) {
            scope = SearchScope.ONE;
        } else {
            // Any other mode is rejected with the id and mode in the message.
            throw new BusinessException("从ldap中查询条目[{0}]时出错：参数mode=[{1}]不正确",
                    new Object[]{id, mode});
        }
        List<SearchResultEntry> entries = getDao().query(dn, scope, getObjectClass());
        return entries2entities(entries);
    }

    @Override
    public List list() {
        // The empty id resolves to the tenant base, so this returns every entry of the object
        // class under the tenant.
        return list("", 0);
    }

    @Override
    public List list(List<String> dns) {
        // The DNs go to the DAO unchanged, without being resolved by id.
        List<Entry> entries = getDao().getByDns(dns);
        return entries2entities(entries);
    }

    @Override
    public void addMemberById(String id, String memberId) {
        // Both ids are resolved, and the member is added by its DN.
        getDao().addMember(loadEntryById(id).getDN(), loadEntryById(memberId).getDN());

    }

    @Override
    public void addMemberByDns(String id, List<String> memberDns) {
        getDao().addMembers(loadEntryById(id).getDN(), memberDns);
    }

    @Override
    public List<String> listMemberIds(String id) {
        Entry entry = loadEntryById(id);
        // Returns the DAO's queryMembers result for the loaded entry unchanged.
        List<String> memDns = getDao().queryMembers(entry);
        return memDns;
    }

    @Override
    public void deleteMemberById(String id, String memberId) {
        getDao().deleteMember(loadEntryById(id).getDN(), loadEntryById(memberId).getDN());

    }

    @Override
    public List<String> ids2dns(List<String> ids) {
        List<String> dns = new ArrayList<String>();
        // One lookup per id, kept in input order; an empty id yields the tenant base DN.
        for (String id : ids) {
            dns.add(loadEntryById(id).getDN());
        }
        return dns;
    }

    @Override
    public void deleteMemberByDns(String id, List<String> memberDns) {
        // The member DNs are passed to the DAO unchanged.
        getDao().deleteMembers(loadEntryById(id).getDN(), memberDns);

    }
}
