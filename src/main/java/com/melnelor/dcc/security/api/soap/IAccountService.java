/*
 * Declares a JAX-WS contract in the given target namespace. It covers user and organization
 * lookups by login name, id, type or page; sign and login checks; and full user and organization
 * listings. The @WebParam names fix the element names in SOAP messages, so renaming one breaks
 * existing clients even if the Java parameter name stays the same.
 */
package com.melnelor.dcc.security.api.soap;

import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * 账户 soap 服务接口（IAccountServiceImpl 实现，WSConfig 发布在 /services/IAccountService）
 */
@WebService(targetNamespace = "http://www.melnelor.com.cn/dcc_security",
        name = "AccountService")
public interface IAccountService {

    /**
     * Only this operation declares a checked exception, which JAX-WS reports to callers as a SOAP
     * fault.
     */
    UserDTO getUser(@WebParam(name = "loginName") String loginName) throws Exception;

    List<UserDTO> getUsersByOrgId(@WebParam(name = "type") Integer type, @WebParam(name = "orgId") Integer orgId);

    OrgDTO getUserUnit(@WebParam(name = "type") Integer type, @WebParam(name = "loginName") String loginName);

    List<OrgDTO> getUserUnitInUnit(@WebParam(name = "type") Integer type, @WebParam(name = "unitId") Integer unitId,
            @WebParam(name = "loginName") String loginName);

    List<OrgDTO> getOrgList(@WebParam(name = "type") Integer type, @WebParam(name = "loginName") String loginName);

    OrgDTO getOrg(@WebParam(name = "orgName") String orgName);

    List<OrgDTO> getOrgByPage(@WebParam(name = "index") int index, @WebParam(name = "size") int size);

    List<OrgDTO> getOrgByUserId(@WebParam(name = "userId") int userId);

    OrgDTO getOrgById(@WebParam(name = "orgId") Integer orgId);

    List<OrgDTO> getSubOrgs(@WebParam(name = "type") Integer type, @WebParam(name = "orgId") Integer orgId);

    boolean verifySign(@WebParam(name = "loginName") String loginName, @WebParam(name = "signPwd") String signPwd);

    OrgDTO getOrgByStationRoleGuid(@WebParam(name = "stationRoleGuid") String stationRoleGuid);

    OrgDTO getOrgByRoleGuid(@WebParam(name = "roleGuid") String roleGuid);

    boolean loginValidate(@WebParam(name = "loginName") String loginName, @WebParam(name = "password") String password);

    List<UserDTO> getAllUser();

    List<OrgDTO> getAllOrg();

    /**
     * Takes no parameters, so any caller-specific result has to come from the request context
     * rather than from the message.
     */
    String getSign();
}
