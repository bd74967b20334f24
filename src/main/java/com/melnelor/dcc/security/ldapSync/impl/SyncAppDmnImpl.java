/*
 * Stores and maintains sync-app records through Spring Data. Both add and modify derive pinyin
 * initials from the name, run field validation under this service's entity name, and then save
 * through the inherited generic support. modify loads the stored record by guid and copies only a
 * fixed list of properties onto it, so any other property keeps its stored value. list returns
 * every record in ascending sortNo order. prepare returns a fixed JSON description of the
 * data-access types. The class-level transaction setting makes each call join the caller's
 * transaction or start a new one.
 */
package com.melnelor.dcc.security.ldapSync.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.ldapSync.api.SyncApp;
import com.melnelor.dcc.security.ldapSync.api.SyncAppDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.SyncAppEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.SyncAppRepo;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 同步应用领域逻辑接口实现
 */
@Service
@Transactional(propagation = Propagation.REQUIRED)
public class SyncAppDmnImpl extends GenericDmnImpl<SyncAppEntity, Integer> implements SyncAppDmn {

    /**
     * Used by list to order records by the entity's sortNo property, ascending.
     */
    private static Sort DEFAULT_SORT = Sort.by(Sort.Direction.ASC, new String[]{"sortNo"});

    @Resource
    private SyncAppRepo syncAppRepo;

    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    @Override
    public SyncAppEntity add(SyncApp syncApp) {
        SyncAppEntity entity ;
        // An entity passed in is saved as it is rather than copied, so the caller's object
        // receives the values set below.
        if (syncApp instanceof SyncAppEntity) {
            entity = (SyncAppEntity) syncApp;
        } else {
            entity = BeanHelper.copyProperties(syncApp, SyncAppEntity.class);
        }
        // A newly added app is always stored with auto sync off, whatever the input carried;
        // modify, by contrast, copies isAuto from the input.
        entity.setIsAuto(false);
        // Initials come from the name, so any value the input supplied for pinyinInitials is
        // overwritten.
        entity.setPinyinInitials(StringUtil.getPinyinInitials(syncApp.getName(), false));
        fieldValidateDefinitionDmn.validate(entity, getEntityName());
        return super.save(entity);
    }

    @Override
    public void deleteByGuids(Collection<String> guids) {
        super.deleteByGuids(guids);
    }

    @Override
    public SyncApp modify(String guid, SyncApp syncApp) {
        SyncAppEntity entity = loadByGuid(guid);
        // Properties copied from the input; id and guid are not listed, so the loaded record keeps
        // its identity.
        String[] updateField = new String[]{
                "name", "pinyinInitials", "type", "sortNo", "remark", "isAuto", "autoSyncSchedule", "ldapServer", "ldapPort", "ldapBindUser",
                "ldapBindPassword", "syncDataAccessType", "syncRestServiceUrl", "actualDataFieldNameInResult", "serviceDataIdFieldName",
                "dbDriver", "dbUrl", "dbUser", "dbPassword"};
        BeanHelper.copyProperties(syncApp, entity, updateField);
        entity.setPinyinInitials(StringUtil.getPinyinInitials(syncApp.getName(), false));
        fieldValidateDefinitionDmn.validate(entity, getEntityName());
        return super.save(entity);
    }

    @Override
    public void sync(String appId) {

    }

    @Override
    public void addMember(String id, String memberId) {

    }

    @Override
    public List<SyncAppEntity> list() {
        return syncAppRepo.findAll(DEFAULT_SORT);
    }

    @Override
    public String prepare() {
        // Each entry pairs a display label with the numeric type code 1, 2 or 3 under the
        // syncDataAccessTypes key.
        return "{" +
                "\"syncDataAccessTypes\":[{" +
                "\"name\":\"直接更改数据库\",\"type\":1}, {" +
                "\"name\":\"使用Rest服务\",\"type\":2}, {" +
                "\"name\":\"服务通知\",\"type\":3}]" +
                "}";
    }

    /**
     * Supplies the repository that the inherited generic methods, such as save and loadByGuid,
     * work against.
     */
    @Override
    public GuidCrudRepository<SyncAppEntity, Integer> getRepository() {
        return syncAppRepo;
    }

    /**
     * Passed as the second argument to field validation in add and modify.
     */
    @Override
    public String getEntityName() {
        return "同步应用";
    }
}
