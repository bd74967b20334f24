/*
 * Returns whole tables of organizations, users, roles, role memberships and org memberships to an
 * external caller, with no filtering or paging. Each method reads every row through its
 * repository's `findAll` and maps the rows to the matching DTO type: users go through
 * `EntityUtil`, the rest through `BeanHelper.copyProperties`.
 */
package com.melnelor.dcc.security.soap.yangzhou.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dcc.security.account.repo.OrgRepo;
import com.melnelor.dcc.security.account.repo.OrgUserRepo;
import com.melnelor.dcc.security.account.repo.UserRepo;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.RoleMemberDTO;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleMemberRepo;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.soap.yangzhou.ICADService;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 对接外部系统的 webservice 接口实现，直接读取全部组织、用户、角色等数据.
 */
@Deprecated
@Service
public class ICADServiceImpl implements ICADService {

  @Autowired
  UserRepo userRepo;
  @Autowired
  OrgRepo orgRepo;
  @Autowired
  OrgUserRepo orgUserRepo;
  @Autowired
  RoleMemberRepo roleMemberRepo;
  @Autowired
  RoleRepo roleRepo;

  @Override
  public List<OrgDTO> loadAllOrg() {
    // A raw `List` holds the repository result so it can be passed to the generic copy helper;
    // every call loads the full table.
    List orgs = orgRepo.findAll();
    return BeanHelper.copyProperties(orgs, OrgDTO.class);
  }

  @Override
  public List<UserDTO> loadAllUser() {
    List users = userRepo.findAll();
    // Users use the `EntityUtil` converter instead of the generic property copy used by the other
    // four methods.
    return EntityUtil.convertToUserVo(users);
  }

  @Override
  public List<RoleDTO> loadAllRole() {
    List roles = roleRepo.findAll();
    return BeanHelper.copyProperties(roles, RoleDTO.class);
  }

  @Override
  public List<RoleMemberDTO> loadAllRoleMember() {
    List roleMembers = roleMemberRepo.findAll();
    return BeanHelper.copyProperties(roleMembers, RoleMemberDTO.class);
  }

  @Override
  public List<OrgUserDTO> loadAllOrgUser() {
    List orgUsers = orgUserRepo.findAll();
    return BeanHelper.copyProperties(orgUsers, OrgUserDTO.class);
  }
}
