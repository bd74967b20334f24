/*
 * Exposes account and organization lookups as a SOAP endpoint. Each operation forwards its
 * arguments to one of the injected services and, except the two "get all" calls, converts the
 * entities or `Org` results to DTOs through `EntityUtil`. Single-result lookups query a list and
 * keep only its first element. Class-level `@Transactional` wraps every public operation in a
 * transaction. `getSign` also reads the underlying servlet request from the JAX-WS context to log
 * the caller and pass its `currentAction` attribute on.
 */
package com.melnelor.dcc.security.soap.impl;

import com.melnelor.dcc.security.account.dap.service.OrgDapSvc;
import com.melnelor.dcc.security.account.dap.service.StationDapSvc;
import com.melnelor.dcc.security.account.entity.OrgEntity;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.soap.IAccountService;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.dcc.security.authentication.api.UserAgentSvc;
import com.melnelor.dcc.security.authorization.api.RoleSvc;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;
import javax.xml.ws.WebServiceContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * soap 服务
 */
@WebService(targetNamespace = "http://www.melnelor.com.cn/dcc_security",
        name = "AccountService",
        serviceName = "AccountService",
        portName = "AccountService",
        endpointInterface = "com.melnelor.dcc.security.api.soap.IAccountService")
@Service
@Transactional
public class IAccountServiceImpl implements IAccountService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    UserSvc userSvc;
    @Autowired
    OrgSvc orgSvc;
    @Autowired
    OrgDapSvc orgDapSvc;
    @Autowired
    OrgUserSvc orgUserSvc;
    @Autowired
    StationDapSvc stationDapSvc;
    @Autowired
    RoleSvc roleSvc;
    @Resource
    WebServiceContext webServiceContext;
    @Autowired
    UserAgentSvc userAgentSvc;

    @Override
    public UserDTO getUser(@WebParam(name = "loginName") String loginName) throws Exception {
        return EntityUtil.convertToUserVo(userSvc.getUserByLoginName(loginName));
    }

    @Override
    public List<UserDTO> getUsersByOrgId(Integer type, Integer orgId) {
        return EntityUtil.convertToUserVo(stationDapSvc.getUsersByOrgId(type, orgId));
    }

    @Override
    public OrgDTO getUserUnit(Integer type, String loginName) {
        List<Org> orgs = orgUserSvc.getUserUnit(type, loginName);
        // When several units match, only the first in the order the service returns is kept; an
        // empty or null list sends null to the converter.
        Org org = CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
        return EntityUtil.convertToOrgVo(org);
    }

    @Override
    public List<OrgDTO> getUserUnitInUnit(Integer type, Integer unitId, String loginName) {
        List<Org> orgs = orgUserSvc.getUserUnitInUnit(type, unitId, loginName);
        return EntityUtil.convertToOrgVo(orgs);
    }

    @Override
    public List<OrgDTO> getOrgList(Integer type, String loginName) {
        List<Org> orgs = orgUserSvc.getOrgList(type, loginName);
        return EntityUtil.convertToOrgVo(orgs);
    }

    @Override
    public OrgDTO getOrg(String orgName) {
        List<Org> orgs = orgSvc.getOrg(orgName);
        // Same first-match rule as `getUserUnit`: a name that matches several orgs yields only the
        // first, and no match passes null to the converter.
        Org org = CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
        return EntityUtil.convertToOrgVo(org);
    }

    @Override
    public List<OrgDTO> getOrgByPage(int index, int size) {
        // `index` and `size` go to the service unchanged; only the current page's content is
        // returned, so the caller gets no total count or page metadata.
        Page<Org> orgs = orgSvc.getOrgByPage(index, size);
        return EntityUtil.convertToOrgVo(orgs.getContent());
    }

    @Override
    public List<OrgDTO> getOrgByUserId(int userId) {
        List<Org> orgs = stationDapSvc.getOrgsByUserId(userId);
        return EntityUtil.convertToOrgVo(orgs);
    }

    @Override
    public OrgDTO getOrgById(Integer orgId) {
        // Loads a single `OrgEntity` by id instead of an `Org` list, so it uses the entity
        // overload of the converter.
        OrgEntity org = orgSvc.loadById(orgId);
        return EntityUtil.convertToOrgVo(org);
    }

    @Override
    public List<OrgDTO> getSubOrgs(Integer type, Integer orgId) {
        List<Org> orgs = orgDapSvc.getSubOrgs(type, orgId);
        return EntityUtil.convertToOrgVo(orgs);
    }

    @Override
    public boolean verifySign(String loginName, String signPwd) {
        return userSvc.verifySignPwd(loginName, signPwd);
    }

    @Override
    public OrgDTO getOrgByStationRoleGuid(String stationRoleGuid) {
        List<Org> orgs = null;
        // A null, empty or whitespace-only guid skips the query, leaving `orgs` null so the result
        // comes from converting null.
        if (StringUtils.isNotBlank(stationRoleGuid)) {
            // The single guid is wrapped in a one-element list to fit the list-based query; the
            // second argument is passed as null.
            orgs = orgUserSvc.getOrgByRoles(Arrays.asList(stationRoleGuid), null);
        }
        Org org = CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
        return EntityUtil.convertToOrgVo(org);
    }

    @Override
    public OrgDTO getOrgByRoleGuid(String roleGuid) {
        // Unlike `getOrgByStationRoleGuid`, the guid is passed without a blank check, together
        // with the flag `false` and a null third argument.
        List<Org> orgs = roleSvc.getOrgsOfRoleByGuids(Arrays.asList(roleGuid), false, null);
        Org org = CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
        return EntityUtil.convertToOrgVo(org);
    }

    @Override
    public boolean loginValidate(String loginName, String password) {
        return userSvc.verifyLoginPwd(loginName, password);
    }


    @Override
    public List<UserDTO> getAllUser() {
        // Returned as the service produces it, with no `EntityUtil` conversion step, as in
        // `getAllOrg`.
        return userSvc.getAllUsers();
    }

    @Override
    public List<OrgDTO> getAllOrg() {
        return orgSvc.getAllOrg();
    }


    @Override
    public String getSign() {
        // Reads the standard JAX-WS message-context key that holds the servlet request, so this
        // needs a servlet-based deployment.
        HttpServletRequest req = (HttpServletRequest) webServiceContext.getMessageContext().get("javax.xml.ws.servlet.request");
        logger.info("远程调用主机:{}", req.getRemoteHost());
        logger.info("远程调用ip:{} ,port:{}", req.getRemoteAddr(), req.getRemotePort());
        // `getAttribute` yields null when nothing under "currentAction" was stored on this
        // request; that value is passed on as is.
        CurrentAction currentAction = (CurrentAction) req.getAttribute("currentAction");
        try {
            return userAgentSvc.getSign(currentAction);
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

}
