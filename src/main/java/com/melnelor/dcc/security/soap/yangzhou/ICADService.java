package com.melnelor.dcc.security.soap.yangzhou;

import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.RoleMemberDTO;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * 特殊业务服务类
 */
@WebService(targetNamespace = "http://www.melnelor.com.cn/dasc",
        name = "EntityService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
@Deprecated
public interface ICADService {

  /**
   * 获取所有组织
   */
  @WebMethod
  List<OrgDTO> loadAllOrg();

  /**
   * 获取所有用户信息
   */
  @WebMethod
  List<UserDTO> loadAllUser();

  /**
   * 获取所有角色信息
   */
  @WebMethod
  List<RoleDTO> loadAllRole();

  /**
   * 获取所有 角色跟成员信息（角色- 用户）
   */
  @WebMethod
  List<RoleMemberDTO> loadAllRoleMember();

  /**
   * 获取所有组织成员信息
   */
  @WebMethod
  List<OrgUserDTO> loadAllOrgUser();
}
