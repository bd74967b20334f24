/*
 * Domain service for sync apps, built on GenericDmn over SyncAppEntity with Integer ids. add
 * returns the entity while modify returns the SyncApp interface, and list returns a raw List.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.SyncAppEntity;

import java.util.Collection;
import java.util.List;

/**
 * 同步应用领域逻辑接口
 */
public interface SyncAppDmn extends GenericDmn<SyncAppEntity, Integer> {
    SyncAppEntity add(SyncApp syncApp);

    SyncApp modify(String guid, SyncApp syncApp);

    void deleteByGuids(Collection<String> guids);

    void sync(String appId);

    void addMember(String id, String memberId);

    List list();

    String prepare();
}
