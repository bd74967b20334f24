/*
 * Implements maintenance of realms, operations, functions and applications on top of the injected
 * domain services and OrgSvc, with one transaction per public call. Saves share one pattern:
 * reject a duplicate name, then either copy the whole DTO into a fresh entity with id and guid
 * cleared, or load the stored entity and copy only a whitelist of fields. Functions form a tree
 * encoded in treeCode, three digits per level, which addFunction, moveFunction and
 * generateNewTreeCode keep consistent. Deletions refuse while dependent records remain and remove
 * manager links before the record itself.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.authorization.api.AppDmn;
import com.melnelor.dcc.security.authorization.api.AppManagerDmn;
import com.melnelor.dcc.security.authorization.api.AuthroizationService;
import com.melnelor.dcc.security.authorization.api.FunctionDmn;
import com.melnelor.dcc.security.authorization.api.OperationDmn;
import com.melnelor.dcc.security.authorization.api.RealmDmn;
import com.melnelor.dcc.security.authorization.api.RealmManagerDmn;
import com.melnelor.dcc.security.authorization.api.RealmOrgDmn;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.OperationEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmEntity;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 域、操作、功能、应用的维护
 */
@Service
@Transactional
public class AuthroizationServiceImpl implements AuthroizationService {

    //功能 treeCode 每级的长度
    static final int LEVEL_LENGTH = 3;

    /**
     * Options that prepareFunction sends as mutexTypes: codes 0 to 3, labelled no exclusion,
     * configuration, security and audit. Code 0 matches the default that addFunction and
     * modifyFunction apply when mutexType is null.
     */
    static final String MUTEX_TYPES = "[{\"mutexType\":0,\"label\":\"不互斥\"},{\"mutexType\":1,\"label\":\"配置\"},{\"mutexType\":2,\"label\":\"安全\"},{\"mutexType\":3,\"label\":\"审计\"}]";

    /**
     * Injected into fields by Spring, so they stay null if the class is built by hand, for example
     * in a plain unit test.
     */
    @Autowired
    RealmDmn realmDmn;
    @Autowired
    RealmOrgDmn realmOrgDmn;
    @Autowired
    RealmManagerDmn realmManagerDmn;
    @Autowired
    RoleDmn roleDmn;
    @Autowired
    OperationDmn operationDmn;
    @Autowired
    FunctionDmn functionDmn;
    @Autowired
    AppDmn appDmn;
    @Autowired
    AppManagerDmn appManagerDmn;
    @Autowired
    OrgSvc orgSvc;

    @Override
    public void deleteRealmByGuid(List<String> realmGuids) {
        if (realmGuids == null) {
            return;
        }
        for (String realmGuid : realmGuids) {
            // Loaded before the checks because the realm name is needed in the error messages.
            RealmEntity realm = realmDmn.loadByGuid(realmGuid);
            if (roleDmn.countByRealmGuid(realmGuid) > 0) {
                throw new BusinessException("域[{0}]下还有角色，不能删除。", realm.getName());
            }
            if (realmOrgDmn.countByRealmGuid(realmGuid) > 0) {
                throw new BusinessException("域[{0}]下还有机构，不能删除。", realm.getName());
            }
            // Manager links go before the realm itself; the guid property of each manager record
            // is extracted and passed back with the realm guid.
            List<String> managerGuids = BeanHelper.copyPropertyToList(realmManagerDmn.getRealmManagers(realmGuid), String.class, "guid");
            if (!managerGuids.isEmpty()) {
                realmManagerDmn.delete(realmGuid, managerGuids);
            }
            realmDmn.delete(realm);
        }
    }

    @Override
    public RealmDTO saveRealm(RealmDTO realmDTO) {
        // Passes the realm's own guid so that saving an existing realm under its unchanged name is
        // not counted as a duplicate.
        if (realmDmn.countByNameAndGuidNot(realmDTO.getName(), realmDTO.getGuid()) > 0) {
            throw new BusinessException("已经存在名称为[{0}]的域。", realmDTO.getName());
        }
        RealmEntity realm;
        // A blank guid means create: every DTO property is copied, then id and guid are cleared so
        // the save inserts a new row instead of keeping values sent by the caller.
        if (StringUtils.isBlank(realmDTO.getGuid())) {
            realm = BeanHelper.copyProperties(realmDTO, RealmEntity.class);
            realm.setId(null);
            realm.setGuid(null);
        } else {
            // Update path: only name, sortNo and remark are taken from the DTO, and any other
            // field sent by the caller is ignored.
            realm = realmDmn.loadByGuid(realmDTO.getGuid());
            BeanHelper.copyProperties(realmDTO, realm, "name", "sortNo", "remark");
        }
        return BeanHelper.copyProperties(realmDmn.save(realm), RealmDTO.class);
    }

    @Override
    public List<OrgDTO> getOrgsByRealm(String realmGuid, int orgType) {
        // Passes fixed extra arguments (null, 0, true) to OrgSvc.getOrgsOfRealm and maps the
        // result to OrgDTO.
        return BeanHelper.copyProperties(orgSvc.getOrgsOfRealm(realmGuid, null, 0, orgType, true), OrgDTO.class);
    }

    @Override
    public OperationDTO saveOperation(OperationDTO operationDTO) {
        // Same create-or-update pattern as saveRealm; on update only name, resourceType and mask
        // are copied.
        if (operationDmn.countByNameAndGuidNot(operationDTO.getName(), operationDTO.getGuid()) > 0) {
            throw new BusinessException("已经存在名称为[{0}]的操作。", operationDTO.getName());
        }
        OperationEntity operation;
        if (StringUtils.isBlank(operationDTO.getGuid())) {
            operation = BeanHelper.copyProperties(operationDTO, OperationEntity.class);
            operation.setId(null);
            operation.setGuid(null);
        } else {
            operation = operationDmn.loadByGuid(operationDTO.getGuid());
            BeanHelper.copyProperties(operationDTO, operation, "name", "resourceType", "mask");
        }
        return BeanHelper.copyProperties(operationDmn.save(operation), OperationDTO.class);
    }

    @Override
    public FunctionDTO addFunction(FunctionDTO functionDTO) {
        // Always inserts: id is cleared, but a non-blank guid from the caller is kept. A blank
        // guid, appGuid or parentGuid becomes null, so a function without an app is found by the
        // app-is-null query that prepareFunction uses.
        FunctionEntity function = BeanHelper.copyProperties(functionDTO, FunctionEntity.class);
        function.setId(null);
        if (StringUtils.isBlank(function.getGuid())) {
            function.setGuid(null);
        }
        if (StringUtils.isBlank(function.getAppGuid())) {
            function.setAppGuid(null);
        }
        // Null defaults are mutexType 0, the no-exclusion entry of MUTEX_TYPES, and needLog false;
        // modifyFunction applies the same defaults.
        if (function.getMutexType() == null) {
            function.setMutexType(0);
        }
        if (function.getNeedLog() == null) {
            function.setNeedLog(false);
        }
        // A root function gets parentCode "", so its treeCode is a single three-digit level;
        // otherwise the parent's code becomes the prefix.
        String parentCode = "";
        if (StringUtils.isBlank(function.getParentGuid())) {
            function.setParentGuid(null);
        } else {
            parentCode = functionDmn.loadByGuid(function.getParentGuid()).getTreeCode();
        }
        // Example: under a parent coded 001 whose highest child is 001007, the new function gets
        // 001008.
        function.setTreeCode(generateNewTreeCode(parentCode));
        return BeanHelper.copyProperties(functionDmn.save(function), FunctionDTO.class);
    }

    @Override
    public FunctionDTO modifyFunction(FunctionDTO functionDTO) {
        // The stored entity is moved first, while its treeCode is still the old one that
        // moveFunction needs to rewrite descendants; the whitelisted fields are copied and saved
        // after that.
        FunctionEntity function = functionDmn.loadByGuid(functionDTO.getGuid());
        // Blank and null parent guids are both turned into null before the comparison, so sending
        // "" for a root function whose parent is null does not count as a move.
        String parentGuid = StringUtils.defaultIfBlank(functionDTO.getParentGuid(), null);
        if (!StringUtils.equals(parentGuid, StringUtils.defaultIfBlank(function.getParentGuid(), null))) {
            moveFunction(function, parentGuid);
        }
        // Only these fields come from the DTO; guid, appGuid, treeCode and parentGuid are not
        // overwritten here, and parent changes go through moveFunction instead.
        BeanHelper.copyProperties(functionDTO, function, "name", "url", "remark", "sortNo", "internalType", "mutexType",
                "resourceType", "priority", "needLog");
        // Reapplied after the copy so that a null in the DTO still ends up with the same defaults
        // addFunction uses.
        if (function.getMutexType() == null) {
            function.setMutexType(0);
        }
        if (function.getNeedLog() == null) {
            function.setNeedLog(false);
        }
        return BeanHelper.copyProperties(functionDmn.save(function), FunctionDTO.class);
    }

    /**
     * 把功能移到新的上级下（parentGuid 为空时移到根），并改写它及其下级的 treeCode
     */
    void moveFunction(FunctionEntity function, String parentGuid) {
        // Read before anything changes; oldCode is the prefix that the function and all its
        // descendants share.
        String oldCode = function.getTreeCode();
        String parentCode = "";
        if (parentGuid != null) {
            FunctionEntity parent = functionDmn.loadByGuid(parentGuid);
            // A parent whose treeCode starts with oldCode is the function itself or one of its
            // descendants, and moving there would form a cycle. Example: with oldCode 002, the
            // target 002005 is refused.
            if (parent.getTreeCode().startsWith(oldCode)) {
                throw new BusinessException("不能将功能[{0}]移到它自己或它的下级功能[{1}]之下。", function.getName(), parent.getName());
            }
            parentCode = parent.getTreeCode();
        }
        // The new code is allocated under the target parent before any descendant is rewritten.
        // The function's own row is not saved here; modifyFunction saves it afterwards.
        String newCode = generateNewTreeCode(parentCode);
        // childrenLevel 0, containSelf false and a null app fetch every descendant at any depth
        // across all apps; each one is re-prefixed and saved on its own.
        for (Function child : functionDmn.getChildren(function.getGuid(), 0, false, null)) {
            FunctionEntity childEntity = (FunctionEntity) child;
            // Keeps the part below the moved node: moving 002 to the new code 001004 turns
            // descendant 002003001 into 001004003001.
            childEntity.setTreeCode(newCode + childEntity.getTreeCode().substring(oldCode.length()));
            functionDmn.save(childEntity);
        }
        // Changed only after the loop, because getChildren looks this function up by guid and uses
        // its treeCode as the prefix for finding descendants.
        function.setTreeCode(newCode);
        function.setParentGuid(parentGuid);
    }

    /**
     * 在上级 treeCode 后追加 3 位的同级序号（同级最大序号 + 1）
     */
    String generateNewTreeCode(String parentCode) {
        // Asks for the highest existing code one level below parentCode and adds one to its last
        // three digits.
        int length = parentCode.length();
        String maxTreeCode = functionDmn.getMaxChildTreeCode(parentCode, length, LEVEL_LENGTH);
        // With no sibling yet the count starts from 0, so the first child ends in 001; the digits
        // after the parent prefix are parsed as an int.
        int currentNum = maxTreeCode == null ? 0 : Integer.parseInt(maxTreeCode.substring(length));
        currentNum++;
        // Pads to three digits by putting zeros in front and keeping the last three: 8 becomes
        // "0008", then "008".
        String code = "000" + currentNum;
        return parentCode + code.substring(code.length() - LEVEL_LENGTH);
    }

    @Override
    public List<FunctionDTO> getFunctionChildren(String parentGuid, int childrenLevel, Boolean containSelf, String appGuid) {
        // A null containSelf counts as false.
        return BeanHelper.copyProperties(functionDmn.getChildren(parentGuid, childrenLevel, Boolean.TRUE.equals(containSelf), appGuid),
                FunctionDTO.class);
    }

    /**
     * 添加、修改功能的元数据：默认值、可选的上级功能（修改时不含它自己及其下级）、互斥类型
     */
    @Override
    public String prepareFunction(String appGuid, String functionGuid, String parentGuid) {
        // Candidate parents are the functions of the given app, or those without an app when
        // appGuid is blank. They are copied into a new list so that removeIf changes only this
        // method's copy.
        List<Function> functions = new ArrayList<>(StringUtils.isBlank(appGuid) ? functionDmn.getFunctionWithoutApp() : functionDmn.getByAppGuid(appGuid));
        if (StringUtils.isNotBlank(functionGuid)) {
            String selfCode = functionDmn.loadByGuid(functionGuid).getTreeCode();
            // When editing, drops the function and every descendant with the same treeCode prefix
            // test that moveFunction uses, so the form never offers a parent that moveFunction
            // would reject.
            functions.removeIf(f -> ((FunctionEntity) f).getTreeCode().startsWith(selfCode));
        }
        // Fastjson's JSONObject(true) keeps insertion order, so the keys come out as defaults,
        // functions, mutexTypes; blank guids in defaults are sent as null.
        JSONObject defaults = new JSONObject(true);
        defaults.put("parentGuid", StringUtils.defaultIfBlank(parentGuid, null));
        defaults.put("appGuid", StringUtils.defaultIfBlank(appGuid, null));
        JSONObject prepare = new JSONObject(true);
        prepare.put("defaults", defaults);
        prepare.put("functions", BeanHelper.copyProperties(functions, FunctionDTO.class));
        prepare.put("mutexTypes", JSON.parseArray(MUTEX_TYPES));
        // WriteMapNullValue keeps null entries such as parentGuid: null in the output instead of
        // dropping those keys.
        return JSON.toJSONString(prepare, SerializerFeature.WriteMapNullValue);
    }

    @Override
    public void deleteAppByGuids(List<String> appGuids) {
        if (appGuids == null) {
            return;
        }
        for (String appGuid : appGuids) {
            AppEntity app = appDmn.loadByGuid(appGuid);
            if (functionDmn.countByAppGuid(appGuid) > 0) {
                throw new BusinessException("应用[{0}]下还有功能，不能删除。", app.getName());
            }
            List<String> managerGuids = BeanHelper.copyPropertyToList(appManagerDmn.getAppManagers(appGuid), String.class, "guid");
            if (!managerGuids.isEmpty()) {
                appManagerDmn.delete(appGuid, managerGuids);
            }
            for (AppHealthConfigEntity node : appDmn.getAppNodes(appGuid)) {
                appDmn.deleteAppNode(node.getGuid());
            }
            appDmn.delete(app);
        }
    }
}
