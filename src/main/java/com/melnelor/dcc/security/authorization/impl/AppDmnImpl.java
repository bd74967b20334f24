/*
 * Manages applications and their health-check nodes. New and changed apps must have a name no
 * other app uses. They must also pass the field validation rules registered under this domain's
 * entity name, and are then saved through the inherited save. Modify loads the stored app and
 * copies only a fixed set of fields onto it. Nodes are AppHealthConfigEntity rows holding an app
 * guid and a URL prefix, unique per pair.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.authorization.api.App;
import com.melnelor.dcc.security.authorization.api.AppDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigRepo;
import com.melnelor.dcc.security.authorization.impl.jpa.AppRepo;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class AppDmnImpl extends GenericDmnImpl<AppEntity, Integer> implements AppDmn {
    @Autowired
    AppRepo appRepo;
    @Autowired
    AppHealthConfigRepo appHealthConfigRepo;
    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    /**
     * Used by findAll so that apps come back ordered by sortNo, lowest first.
     */
    Sort defaultSort = Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo"));

    @Override
    public String getEntityName() {
        return "应用";
    }

    public GuidCrudRepository<AppEntity, Integer> getRepository() {
        return appRepo;
    }

    @Override
    public App add(App app) {
        checkAppAdd(app);
        // The name check runs before conversion. An AppEntity passed in is used as is, and any
        // other App is copied into a new AppEntity so that save receives the entity type.
        app = app instanceof AppEntity ? (AppEntity) app : BeanHelper.copyProperties(app, AppEntity.class);
        fieldValidateDefinitionDmn.validate(app, this.getEntityName());
        return save( (AppEntity)app);
    }
    private void checkAppAdd(App app) {
        int nameCount = appRepo.countByName(app.getName());
        if (nameCount > 0) {
            throw new BusinessException("不能创建新的应用[name={0}],因为已经存在同名的App。",new Object[]{app.getName()});
        }
    }
    /**
     * Excludes the app's own guid from the count, so saving an app under its unchanged name
     * passes, while reusing another app's name throws.
     */
    private void checkAppModify(App app) {
        int nameCount = appRepo.countByNameAndGuidNot(app.getName(),app.getGuid());
        if (nameCount > 0) {
            throw new BusinessException("不能更新新的应用名为[name={0}],因为存在同名的App。",new Object[]{app.getName()});
        }
    }

    @Override
    public App modify(AppEntity app) {
        checkAppModify(app);
        AppEntity appEntity = loadByGuid(app.getGuid());
        // Only name, realmGuid, remark and sortNo reach the stored entity; any other field set on
        // the argument is dropped.
        BeanHelper.copyProperties(app, appEntity,
                new String[]{"name", "realmGuid", "remark", "sortNo"});

        fieldValidateDefinitionDmn.validate(appEntity, this.getEntityName());
        return save(appEntity);
    }

    @Override
    public List<App> findAll() {
        return appRepo.findAll(defaultSort);
    }

    @Override
    public List<AppHealthConfigEntity> getAppNodes(String guid) {
        return appHealthConfigRepo.findByAppGuid(guid);
    }

    @Override
    public void addAppNode(String appGuid, String accessUrl) {
        // Refuses a second node with the same app guid and URL prefix; the same prefix under a
        // different app is allowed.
        if(exist(appGuid,accessUrl)) {
            throw new BusinessException("应用已经存在该访问url");
        }
        AppHealthConfigEntity appHealthConfigEntity=new AppHealthConfigEntity();
        appHealthConfigEntity.setNodeUrlPrefix(accessUrl);
        appHealthConfigEntity.setAppGuid(appGuid);
        appHealthConfigRepo.save(appHealthConfigEntity);
    }

    @Override
    public void deleteAppNode(String guid) {
        appHealthConfigRepo.deleteByGuid(guid);
    }

    boolean exist(String appGuid,String accessUrl) {
        return appHealthConfigRepo.countByAppGuidAndNodeUrlPrefix(appGuid,accessUrl)>0;
    }
}
