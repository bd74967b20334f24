/*
 * Contract for maintaining realms, operations, functions and applications. It covers saving and
 * deleting realms, listing a realm's organisations, saving operations, adding, modifying and
 * listing functions in their tree, building the function form data as a JSON string, and deleting
 * applications.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;

import java.util.List;

/**
 * 授权管理：域、操作、功能、应用的维护
 */
public interface AuthroizationService {
    void deleteRealmByGuid(List<String> realmGuids);

    RealmDTO saveRealm(RealmDTO realmDTO);

    List<OrgDTO> getOrgsByRealm(String realmGuid, int orgType);

    OperationDTO saveOperation(OperationDTO operationDTO);

    FunctionDTO addFunction(FunctionDTO functionDTO);

    FunctionDTO modifyFunction(FunctionDTO functionDTO);

    List<FunctionDTO> getFunctionChildren(String parentGuid, int childrenLevel, Boolean containSelf, String appGuid);

    String prepareFunction(String appGuid, String functionGuid, String parentGuid);

    void deleteAppByGuids(List<String> appGuids);
}
