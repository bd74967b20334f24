/*
 * Domain access for AppEntity keyed by Integer, adding create and modify calls that return the App
 * view, plus per-app node handling keyed by app guid.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigEntity;

import java.util.List;

public interface AppDmn extends GenericDmn<AppEntity, Integer> {
    App add(App app);

    App modify(AppEntity app);

    /**
     * Narrows the inherited findAll result to the App interface.
     */
    @Override
    List<App> findAll();
    List<AppHealthConfigEntity> getAppNodes(String appGuid);
    void addAppNode(String appGuid,String realmGuid);
    void deleteAppNode(String appGuid);
}
