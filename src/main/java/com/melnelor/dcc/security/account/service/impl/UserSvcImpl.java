/*
 * Manages user accounts: creation with defaults and validation, restricted updates, password
 * verification and change, locking, realm membership, dimission and recovery, paged searches and
 * password-expiry checks. Entities are persisted through userRepo, either directly or through the
 * private save helper, which first turns a plain User into a UserEntity. After saving, the create,
 * modify, password-change, dimission and recovery paths push a JSON copy of the user to
 * userCollaborationSvc as an add, modify or delete. The integer state drives much of this: 1 is
 * normal, 2 suspended and 3 left, as the prepare options list them. Login-name lookups trim and
 * lowercase the name before querying, and password expiry is measured from the latest PwdHistory
 * entry against the period ConfigSvc gives in days.
 */
package com.melnelor.dcc.security.account.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.account.api.UserCollaborationSvc;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.repo.OrgUserRepo;
import com.melnelor.dcc.security.account.repo.UserRepo;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.authorization.api.AceSvc;
import com.melnelor.dcc.security.authorization.api.AppManagerDmn;
import com.melnelor.dcc.security.authorization.api.RealmManagerDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.config.api.ConfigSvc;
import com.melnelor.dcc.security.config.api.PwdHistory;
import com.melnelor.dcc.security.config.api.PwdHistoryDmn;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing UserSvc on the generic domain base keyed by Integer ids. getByGuid,
 * getById, loadByGuid and findByGuids are inherited rather than defined here, and collaborators
 * are field-injected.
 */
@Service
public class UserSvcImpl extends GenericDmnImpl<UserEntity, Integer> implements UserSvc {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    OrgUserRepo orgUserRepo;
    @Autowired
    UserRepo userRepo;
    @Autowired
    EntityManager em;
    @Autowired
    GenericDao genericDao;
    @Autowired
    UserCollaborationSvc userCollaborationSvc;
    @Autowired
    ConfigSvc configSvc;
    @Autowired
    PwdHistoryDmn pwdHistoryDmn;
    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    /**
     * Also passed as the entity name to fieldValidateDefinitionDmn.validate in addUser and
     * modifyUser.
     */
    @Override
    public String getEntityName() {
        return "用户";
    }

    /**
     * Orders by realm first, then sortNo, then userName. Used by getAllUsers and as the fallback
     * sort in pageUsersOfRealms.
     */
    Sort defaultSort = Sort.by("realmGuid", "sortNo", "userName");

    /**
     * Milliseconds per day, 86,400,000, which fits in an int. The expiry code combines it with
     * long values.
     */
    final int DAY_RATE_OF_MILLISECOND = 24 * 60 * 60 * 1000;
    /**
     * Number of days before expiry at which getUserPasswordExpiredNotification starts warning.
     * Defaults to 5 when the property is absent.
     */
    @Value("${dasc.password.expiredNotationPeroid:5}")
    int notationPeriod;
    @Autowired
    AceSvc aceSvc;
    @Autowired
    RoleMemberDmn roleMemberDmn;
    @Autowired
    RealmManagerDmn realmManagerDmn;
    @Autowired
    AppManagerDmn appManagerDmn;

    public GuidCrudRepository getRepository() {
        return userRepo;
    }

    /**
     * Fixed JSON listing the selectable user types 1 and 2 and the states 1 to 3.
     */
    @Override
    public String prepare() {
        return "{\"types\":[{\"type\":1,\"name\":\"系统用户\"},{\"type\":2,\"name\":\"普通用户\"}],\"states\":[{\"type\":1,\"name\":\"正常\"},{\"type\":2,\"name\":\"已挂起\"},{\"type\":3,\"name\":\"已离职\"}]}";
    }

    /**
     * Loads with userRepo.getByGuid and saves through userRepo directly, with no field validation
     * or collaboration sync.
     */
    public void changeIcon(String guid, String url) {
        logger.debug("Change User Icon [url={}]", url);
        UserEntity user = userRepo.getByGuid(guid);
        user.setIconUrl(url);
        userRepo.save(user);
    }

    /**
     * Stores the cipher directly. Unlike changePwd, it runs no strategy check, keeps the
     * failed-login count and writes no PwdHistory entry.
     */
    public void changeLoginPwd(String guid, String pwd) {
        logger.debug("Change User LoginPwd [guid={}]", guid);
        UserEntity user = loadByGuid(guid);
        user.setLoginPwd(EncryptHelper.encrypt(pwd));
        userRepo.save(user);
    }

    /**
     * Same direct path as changeLoginPwd, applied to the signing password.
     */
    public void changeSignPwd(String guid, String pwd) {
        logger.debug("Change User SignPwd [guid={}]", guid);
        UserEntity user = loadByGuid(guid);
        user.setSignPwd(EncryptHelper.encrypt(pwd));
        userRepo.save(user);
    }

    @Override
    public List<UserDTO> getAllUsers() {
        logger.debug("getAllUsers");
        List<User> users = userRepo.findAll(defaultSort);
        return EntityUtil.convertToUserVo(users);
    }

    @Override
    public Page<User> pageUsers(int pageNo, int pageSize) {
        logger.debug("getAllUsers");
        // pageNo is 1-based and PageRequest is 0-based, so page 1 maps to index 0.
        Pageable pageable = PageRequest.of(pageNo - 1, pageSize, Sort.by("sortNo"));
        return userRepo.findAll(pageable);
    }

    /**
     * 检查字段值是否合法
     */
    private void checkFieldValueValid(User user) {
        // Each optional field is validated only when it is present. Failures are raised by
        // EntityUtil, which receives the display label first.
        if (!StringUtil.isEmpty(user.getEmail())) {
            EntityUtil.checkFieldLength("电子邮件", user.getEmail(), 5, 50);
            EntityUtil.checkFieldValue("电子邮件", user.getEmail(), "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$");
        }
        if (!StringUtil.isEmpty(user.getIconUrl())) {
            EntityUtil.checkFieldLength("IconUrl", user.getIconUrl(), 1, 250);
        }

        // loginName has no emptiness guard, so it is always length-checked (1 to 250).
        EntityUtil.checkFieldLength("登录名", user.getLoginName(), 1, 250);
        if (!StringUtil.isEmpty(user.getMobilephone())) {
            EntityUtil.checkFieldLength("电话号码", user.getMobilephone(), 11, 11);
            // Accepts exactly 11 digits starting with 1 followed by 3, 5, 7 or 8, e.g.
            // 13812345678.
            EntityUtil.checkFieldValue("电话号码", user.getMobilephone(), "^1[3578][\\d]{9}$");
        }
        if (!StringUtil.isEmpty(user.getPostcode())) {
            // Postcodes must be exactly six digits.
            EntityUtil.checkFieldLength("邮编", user.getPostcode(), 6, 6);
            EntityUtil.checkFieldValue("邮编", user.getPostcode(), "[0-9]+");
        }
        if (!StringUtil.isEmpty(user.getRemark())) {
            EntityUtil.checkFieldLength("remark", user.getRemark(), 0, 200);
        }
        if (null != user.getState()) {
            EntityUtil.checkFieldLength("状态", user.getState(), 1, 3);
        }
        if (null != user.getUserType()) {
            EntityUtil.checkFieldLength("用户类型", user.getUserType(), 1, 2);
        }
        if (!StringUtil.isEmpty(user.getUserName())) {
            EntityUtil.checkFieldLength("用户名", user.getUserName(), 2, 50);
        }
    }

    @Override
    public boolean modifyUser(User user) {
        String[] requiredFields = new String[]{"loginName", "userName", "userType"};
        if (StringUtil.isEmpty(user.getLoginPwd())) {
            user.setLoginPwd(UUID.randomUUID().toString());
        }
        BeanHelper.checkNullable(user, requiredFields, "无法更新新的人员，因为没有为它尝试将必要字段[{0}]的值设置为空");

        // Configured field rules run with both password fields excluded, since this update path
        // never copies passwords onto the entity.
        fieldValidateDefinitionDmn.validate(user, getEntityName(), null, Arrays.asList("loginPwd", "signPwd"));

        UserEntity userEntity;
        // A non-empty guid takes precedence; otherwise the numeric id is used to find the stored
        // entity.
        if (user.getGuid() != null && !user.getGuid().isEmpty()) {
            userEntity = getByGuid(user.getGuid());
        } else {
            userEntity = getById(user.getId());
        }
        if (userEntity == null) {
            throw new BusinessException(String.format("无法更新[user=%s]的用户信息，因为没有找到该用户", user));
        }
        // When configuration requires unique mobile numbers, another user with the same number
        // blocks the update. The query excludes this user's guid, so a user does not clash with
        // its own number.
        if (configSvc.getMobilephoneMustUnique() && StringUtils.isNotBlank(user.getMobilephone())) {
            User u = getUserByMobilephoneAndGuidNot(user.getMobilephone(), user.getGuid());
            if (u != null) {
                throw new BusinessException("用户手机号码与其他人的手机号码重复");
            }
        }
        // Only these fields are copied onto the stored entity. loginName, userType, state,
        // realmGuid and both passwords keep their stored values.
        String[] canUpdatedField = new String[]{"email", "iconUrl", "mobilephone", "postcode", "py", "remark", "sortNo", "telephone", "userName", "isInStaff","jobNumber"};
        BeanHelper.copyProperties(user, userEntity, canUpdatedField);
        save(userEntity);

        // The collaboration sync follows the stored state: state 1 sends a modify, and any other
        // state sends a delete.
        if (userEntity.getState() == 1) {
            userCollaborationSvc.modify((JSONObject) JSON.toJSON(userEntity));
        } else {
            userCollaborationSvc.delete((JSONObject) JSON.toJSON(userEntity));
        }
        return true;
    }

    @Override
    public User addUser(User user) {
        if (user == null) {
            return null;
        }
        // Defaults for a new user: type 2, sortNo 9999 when missing or 0, state 1, unlocked and in
        // staff.
        if (user.getUserType() == null) {
            user.setUserType(2);
        }
        if (user.getSortNo() == null || user.getSortNo() == 0) {
            user.setSortNo(9999);
        }
        if (user.getState() == null) {
            user.setState(1);
        }
        if (user.getIsLocked() == null) {
            user.setIsLocked(false);
        }
        if (user.getIsInStaff() == null) {
            user.setIsInStaff(true);
        }
        String[] requiredFields = new String[]{"loginName", "userName"};
        BeanHelper.checkNullable(user, requiredFields, "添加用户失败：必填字段[{0}]为空");
        fieldValidateDefinitionDmn.validate(user, getEntityName(), null, Arrays.asList("loginPwd", "signPwd"));
        // An existing holder of the login name blocks creation. If that holder is inactive, the
        // message points to user recovery rather than renaming.
        User u = getUserByLoginName(user.getLoginName());
        if (u != null) {
            // 状态 3 为离职，2 为挂起
            if (u.getState() == 3 || u.getState() == 2) {
                throw new BusinessException("登录名=[{0}]的用户处于挂起、离职状态，请执行用户恢复功能。", user.getLoginName());
            } else {
                throw new BusinessException("登录名重复，请修改登录名", user.getLoginName());
            }
        }
        if (configSvc.getMobilephoneMustUnique() && StringUtils.isNotBlank(user.getMobilephone())) {
            u = getUserByMobilephone(user.getMobilephone());
            if (u != null) {
                throw new BusinessException("用户手机号码与其他人的手机号码重复");
            }
        }
        // Complexity is checked on the plaintext, so this must run before the next line replaces
        // it with the cipher.
        configSvc.checkPasswordComplexity(user.getLoginPwd());
        user.setLoginPwd(EncryptHelper.encrypt(user.getLoginPwd()));
        // A blank signing password is kept as given, unencrypted.
        if (StringUtils.isNotBlank(user.getSignPwd())) {
            user.setSignPwd(EncryptHelper.encrypt(user.getSignPwd()));
        }
        user.setCreateDate(new Date());
        // The saved instance replaces the argument, so both the return value and the collaboration
        // payload are what userRepo.save returned.
        user = save(user);
        userCollaborationSvc.add((JSONObject) JSON.toJSON(user));
        return user;
    }

    /**
     * Returns the first match when several users share the number, and null when none does.
     */
    private User getUserByMobilephone(String mobilephone) {
        User user = null;
        List<UserEntity> users = userRepo.findByMobilephone(mobilephone);
        if (CollectionUtils.isNotEmpty(users)) {
            user = users.iterator().next();
        }
        return user;
    }

    private User getUserByMobilephoneAndGuidNot(String mobilephone, String guid) {
        User user = null;
        List<UserEntity> users = userRepo.findByMobilephoneAndGuidNot(mobilephone, guid);
        if (CollectionUtils.isNotEmpty(users)) {
            user = users.iterator().next();
        }
        return user;
    }

    /**
     * Removes the user's org memberships, role memberships, access entries, realm-manager and
     * app-manager records, then sets state 3 and saves.
     */
    private User userDimission(UserEntity user) {
        orgUserRepo.deleteByUserGuid(user.getGuid());
        roleMemberDmn.deleteByMemberGuid(user.getGuid());
        aceSvc.revokeBySubject(user.getGuid());
        realmManagerDmn.deleteByUserGuid(user.getGuid());
        appManagerDmn.deleteByUserGuid(user.getGuid());
        user.setState(3);
        userRepo.save(user);
        return user;
    }

    @Override
    public User userDimission(String userGuid) {
        UserEntity user = userRepo.getByGuid(userGuid);
        userDimission(user);
        // Sent after the local dimission, so the JSON payload already carries state 3.
        userCollaborationSvc.delete((JSONObject) JSONObject.toJSON(user));
        return user;
    }

    @Override
    public User getUserByGuid(String userGuid) {
        logger.debug("getUserById[userGuid = {}]", userGuid);
        return userRepo.getByGuid(userGuid);
    }

    @Override
    public List<User> getUserByGuids(Collection<String> userGuids) {
        return findByGuids(userGuids);
    }

    @Override
    public List<User> getUserByGuids(String... guids) {
        return findByGuids(Arrays.asList(guids));
    }

    @Override
    public User getUserByLoginName(String loginName) {
        logger.debug("getUserByLoginName[loginName = {}]", loginName);
        // Trims and lowercases the name before the lookup; a null name is passed through as null.
        return userRepo.getByLoginName(loginName == null ? null : loginName.trim().toLowerCase());
    }

    @Override
    public User loadUserByLoginName(String loginName) {
        logger.debug("loadUserByLoginName[loginName = {}]", loginName);
        // Same normalisation as getUserByLoginName, but a missing user raises BusinessException
        // instead of returning null.
        User user = userRepo.getByLoginName(loginName == null ? null : loginName.trim().toLowerCase());
        if (user == null) {
            throw new BusinessException("登录名为[{0}]的用户不存在", loginName);
        }
        return user;
    }

    @Override
    public User saveUser(User user) {
        User userBack = null;
        if (user != null) {
            try {
                // Whether the guid exists decides between addUser and modifyUser. Any failure in
                // either is logged and rethrown as a BusinessException carrying the original
                // message.
                UserEntity userEntity = getByGuid(user.getGuid());
                if (userEntity == null) {
                    userBack = addUser(user);
                } else {
                    modifyUser(user);
                    // The modify path returns the argument as passed, not the stored entity.
                    userBack = user;
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw new BusinessException(e, "保存用户失败：{0}", e.getMessage());
            }
        }
        return userBack;
    }

    /**
     * 保存用户
     */
    public User saveUserBack(User user) {

        User userNew = null;
        Integer userId = user.getId();
        String[] modifyFields = {"userType", "loginName", "loginPwd", "mobilephone", "userName", "sortNo", "remark", "signPwd"};
        // Updates by numeric id: each field in modifyFields is copied separately onto the stored
        // row. A failing field is logged and skipped so the others still apply. Without an id, or
        // when the id matches no row, the argument itself is saved.
        if (userId != null) {
            User userOld = userRepo.findOne(userId);
            if (userOld == null) {
                userNew = user;
            } else {
                for (String modifyField : modifyFields) {
                    try {
                        EntityUtil.updateEntity(userOld, user, modifyField);
                    } catch (IllegalArgumentException e) {
                        logger.error(String.format("设置属性%s失败,出现了参数异常", modifyField), e);
                    } catch (IllegalAccessException e) {
                        logger.error(String.format("设置属性%s失败,出现了无法访问的属性", modifyField), e);
                    } catch (Exception e) {
                        logger.error(String.format("设置属性%s失败,出现了异常", modifyField), e);
                    }
                }
                userNew = userOld;
            }
        } else {
            userNew = user;
        }
        return save(userNew);
    }

    private User save(User user) {
        // A plain User is copied into a new UserEntity before saving; a UserEntity is saved as it
        // is.
        if (!(user instanceof UserEntity)) {
            user = BeanHelper.copyProperties(user, UserEntity.class);
        }
        return userRepo.save((UserEntity) user);
    }

    @Override
    public String getUserName(String loginName) {
        String name = null;
        User user = getUserByLoginName(loginName);
        if (user != null) {
            name = user.getUserName();
        }
        return name;
    }

    @Override
    public Page<User> searchUser(int pageIndex, int pageSize, Integer state, String condition, Collection<String> realmGuids, Collection<String> excludeUserGuids) {
        // pageIndex is 1-based, with 0 or negative values mapping to page 0. A pageSize of 0 or
        // less selects the unpaged query further down.
        pageIndex = pageIndex <= 0 ? 0 : pageIndex - 1;
        pageSize = pageSize <= 0 ? 0 : pageSize;
        // Each space-separated term becomes one positional parameter, matched against id,
        // loginName, userName and remark, and the terms are OR-ed. For condition "ab Cd", args are
        // %ab% and %cd%, the placeholders are ?1 and ?2, and index ends at 3.
        String[] strArray = StringUtil.split(condition, " ");
        StringBuilder sbHql = new StringBuilder("from UserEntity where 1=1 and (");
        List<Object> args = new ArrayList<>();
        int index = 1;
        if (!ArrayUtil.isEmpty(strArray)) {
            for (; index < strArray.length + 1; index++) {
                args.add("%" + strArray[index - 1].toLowerCase() + "%");
                sbHql.append("(concat(id,'') like ?").append(index).append(" or lower(loginName) like ?").append(index)
                        .append(" or lower(userName) like ?").append(index)
                        .append(" or lower(remark) like ?").append(index).append(")").append(" or ");
            }
            // Removes the trailing " or " left by the loop and closes the group opened in the
            // initial HQL.
            sbHql.delete(sbHql.lastIndexOf("or"), sbHql.length()).append(")");
        } else {
            // With no terms the group becomes (1=1), so the "and" clauses that follow still parse.
            sbHql.append("1=1)");
        }
        // index continues from the term count so placeholder numbers stay aligned with positions
        // in args. state takes the next number, then realmGuids, then excludeUserGuids.
        if (state != null) {
            args.add(state);
            sbHql.append(" and state = ?").append(index);
            index++;
        }
        if (!CollectionUtils.isEmpty(realmGuids)) {
            // The whole collection is bound as one parameter to the in clause.
            args.add(realmGuids);
            sbHql.append(" and realmGuid in ?").append(index);
            index++;
        }
        if (CollectionUtil.isNotEmpty(excludeUserGuids)) {
            args.add(excludeUserGuids);
            // This is the last optional clause, so index is not advanced after it.
            sbHql.append(" and guid not in ?").append(index);
        }
        sbHql.append(" order by sortNo,userName");
        Page<User> page = null;
        if (pageSize > 0) {
            page = genericDao.query(pageIndex, pageSize, UserEntity.class, sbHql.toString(), args.toArray());
        } else {
            // Unpaged: all matches are wrapped in a single PageImpl.
            page = new PageImpl<>(genericDao.query(UserEntity.class, sbHql.toString(), args.toArray()));
        }
        return page;
    }

    @Override
    public List<User> getUserList(String sql, Map<String, Object> args) {
        // The caller supplies the SQL text and its named arguments; rows are mapped to UserEntity.
        return genericDao.sqlQuery(UserEntity.class, sql, args);
    }

    @Override
    public boolean isUserAvailable(String loginName) {
        User user = getUserByLoginName(loginName);
        // A user is available only if it exists and its state is 1.
        return user != null && user.getState() == 1;
    }

    @Override
    public List<User> findNormal() {
        return userRepo.findNormal();
    }

    @Override
    public List<User> findByGuidNotInAndState(List<String> memberGuid, int state) {
        // A null exclusion list becomes an empty one so the repository still receives a
        // collection.
        if (memberGuid == null) {
            memberGuid = new ArrayList<>();
        }
        return userRepo.findByGuidNotInAndState(memberGuid, state);
    }

    public boolean verifyPass(String loginName, String pass, String field) {
        User user = getUserByLoginName(loginName);
        if (user == null) {
            throw new BusinessException("没有找到登陆名为[{0}]的用户.", loginName);
        }
        // field names the property that holds the stored cipher (loginPwd or signPwd) and is read
        // reflectively. The candidate is encrypted and compared as a string, and a null cipher
        // never matches.
        String passInDb = (String) BeanUtil.getFieldValue(user, field);
        String cipher = EncryptHelper.encrypt(pass);
        if (cipher != null && cipher.equals(passInDb)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean verifyLoginPwd(String loginName, String password) {
        return verifyPass(loginName, password, "loginPwd");
    }

    @Override
    public boolean verifySignPwd(String loginName, String signPwd) {
        return verifyPass(loginName, signPwd, "signPwd");
    }

    @Override
    public boolean changePwd(PwdChangeDTO pwdChange, boolean executorAdmin) {
        // Login and signing passwords are handled independently; each block runs only when its new
        // value is non-blank.
        User user = loadByGuid(pwdChange.getUserGuid());
        if (StringUtils.isNotBlank(pwdChange.getNewLoginPwd())) {
            // Administrators skip the old-password check. Other callers must supply the current
            // password, which is compared by its cipher.
            if (!executorAdmin) {
                if (!StringUtils.equals(EncryptHelper.encrypt(pwdChange.getOldLoginPwd()), user.getLoginPwd())) {
                    throw new BusinessException("原登陆密码不正确无法修改密码");
                }
            }
            if (!StringUtils.equals(pwdChange.getNewLoginPwd(), pwdChange.getConfirmLoginPwd())) {
                throw new BusinessException("登陆密码两次输入的值不相同");
            }
            String newPasswordCipher = EncryptHelper.encrypt(pwdChange.getNewLoginPwd());
            // Strategy type 1 means the login password, and the same code tags the history entry.
            // The check runs before the new cipher is set on the user.
            configSvc.checkPwdStrategy(pwdChange.getNewLoginPwd(), pwdChange.getUserGuid(), 1, executorAdmin);
            user.setLoginPwd(newPasswordCipher);
            // A successful login-password change clears the failed-login counter.
            user.setLoginFailCount(0);
            //记录修改记录
            pwdHistoryDmn.pwdUpdated(user.getGuid(), newPasswordCipher, 1);
        }
        if (StringUtils.isNotBlank(pwdChange.getNewSignPwd())) {
            if (!executorAdmin) {
                if (!StringUtils.equals(EncryptHelper.encrypt(pwdChange.getOldSignPwd()), user.getSignPwd())) {
                    throw new BusinessException("原签字密码不正确");
                }
            }
            if (!StringUtils.equals(pwdChange.getNewSignPwd(), pwdChange.getConfirmSignPwd())) {
                throw new BusinessException("签字密码两次输入的值不相同");
            }
            String newPasswordCipher = EncryptHelper.encrypt(pwdChange.getNewSignPwd());
            // Type 2 marks the signing password for both the strategy check and the history entry.
            configSvc.checkPwdStrategy(pwdChange.getNewSignPwd(), pwdChange.getUserGuid(), 2, executorAdmin);
            user.setSignPwd(newPasswordCipher);
            pwdHistoryDmn.pwdUpdated(user.getGuid(), newPasswordCipher, 2);
        }
        // The user is saved and synced once for both blocks, even when neither new password was
        // given.
        save(user);
        userCollaborationSvc.modify((JSONObject) JSON.toJSON(user));
        return true;
    }

    @Override
    public List<UserDTO> getUsersOfRealms(String realmGuid) {
        return EntityUtil.convertToUserVo(userRepo.findByRealmGuid(realmGuid));
    }

    @Override
    public Page<UserDTO> pageUsersOfRealms(int pageIndex, int pageSize, Set<String> sortProperties, String direction,
                                           String realmGuid, String searchContent, Collection<String> excludeGuids) {
        Sort sort = defaultSort;
        // Custom sorting applies only when both properties and a direction are given. "DESC" in
        // any letter case sorts descending; any other direction sorts ascending.
        if (CollectionUtils.isNotEmpty(sortProperties) && direction != null) {
            Sort.Direction sortDirection = Sort.Direction.ASC;
            if (direction.toUpperCase().equals(Sort.Direction.DESC.toString())) {
                sortDirection = Sort.Direction.DESC;
            }
            sort = Sort.by(sortDirection, sortProperties.toArray(new String[0])
            );
        }
        // The pre-decrement turns the 1-based pageIndex into Spring's 0-based index, e.g. 1
        // becomes 0.
        Pageable pageable = PageRequest.of(--pageIndex, pageSize, sort);
        Page<UserDTO> page = null;
        // The repository method is chosen by which filters are present: searchContent non-null and
        // excludeGuids non-empty, giving four combinations. An empty searchContent string counts
        // as present.
        if (searchContent == null && CollectionUtils.isEmpty(excludeGuids)) {
            // 仅参加参数realmGuid
            page = EntityUtil.convertToUserVo(userRepo.findByRealmGuid(realmGuid, pageable));
        } else if (searchContent != null && CollectionUtils.isEmpty(excludeGuids)) {
            // 参数realmGuid searchContent
            page = EntityUtil.convertToUserVo(userRepo.searchUsersInRealms(realmGuid, searchContent, pageable));
        } else if (searchContent == null && CollectionUtils.isNotEmpty(excludeGuids)) {
            // 参数realmGuid，excludeUserGuids
            page = EntityUtil.convertToUserVo(userRepo.findByRealmGuid(realmGuid, excludeGuids, pageable));
        } else {
            // 参数realmGuid searchContent，excludeUserGuids
            page = EntityUtil.convertToUserVo(userRepo.searchUsersInRealms(realmGuid, searchContent, excludeGuids, pageable));
        }
        return page;
    }

    @Override
    public String getUserLoginPwdByLoginName(String loginName) {
        // Looks up by loginName exactly as given, without the trimming and lowercasing done in
        // getUserByLoginName.
        return userRepo.findLoginPwdByLoginName(loginName);
    }

    @Override
    public void unlockUser(String userGuid) {
        // Unlocking also resets the failed-login count, whereas lockUser leaves the count
        // unchanged.
        UserEntity user = loadByGuid(userGuid);
        user.setIsLocked(false);
        user.setLoginFailCount(0);
        save(user);
    }

    @Override
    public void lockUser(String loginName) {
        User user = loadUserByLoginName(loginName);
        user.setIsLocked(true);
        save(user);
    }

    @Override
    public void leaveUserFromRealm(String userGuid) {
        // Clearing realmGuid detaches the user from its realm; no other attribute of the user
        // changes.
        UserEntity user = loadByGuid(userGuid);
        //更换所属领域
        user.setRealmGuid(null);
        save(user);
    }

    @Override
    public Page pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, Integer userType, String condition) {
        // Same 1-based page handling as searchUser. A blank condition selects the repository query
        // without a text filter.
        pageIndex = pageIndex <= 0 ? 0 : pageIndex - 1;
        pageSize = pageSize <= 0 ? 0 : pageSize;
        Pageable pageable = PageRequest.of(pageIndex, pageSize, Sort.by("sortNo"));
        if (StringUtils.isBlank(condition)) {
            return userRepo.pageUsersWithoutRealm(userType, pageable);
        } else {
            return userRepo.pageUsersWithoutRealm(userType, condition, pageable);
        }
    }

    @Override
    public void addUserToRealm(String userGuid, String realmGuid) {
        UserEntity user = loadByGuid(userGuid);
        // 更换所属领域
        user.setRealmGuid(realmGuid);
        save(user);
    }

    @Override
    public String prepareSearchBar() {
        // Fixed JSON of the state filter options, with value and label pairs for states 1 to 3.
        return "{\"states\":[{\"value\":1,\"label\":\"正常用户\"},{\"value\":2,\"label\":\"挂起用户\"},{\"value\":3,\"label\":\"离职用户\"}]}";
    }

    @Override
    public void userRecover(String userGuid) {
        // Recovery only sets state 1 and re-adds the user to the collaboration service.
        // Memberships and grants removed by userDimission are not recreated.
        UserEntity user = loadByGuid(userGuid);
        user.setState(1);
        save(user);

        userCollaborationSvc.add((JSONObject) JSON.toJSON(user));
    }

    @Override
    public boolean isLoginPasswordExpiredByUserLoginName(String loginName) {
        User user = loadUserByLoginName(loginName);
        return isLoginPasswordExpiredByUserGuid(user);
    }

    @Override
    public boolean isLoginPasswordExpiredByUserGuid(String guid) {
        UserEntity user = loadByGuid(guid);
        return isLoginPasswordExpiredByUserGuid(user);
    }

    boolean isLoginPasswordExpiredByUserGuid(User user) {
        // The configured period is in days and is converted to milliseconds in long arithmetic,
        // e.g. 90 days gives 7,776,000,000 ms.
        long term = configSvc.getPasswordExpiredPeriod();
        term = term * DAY_RATE_OF_MILLISECOND;
        if (term == ConfigSvc.PASSWORD_NO_EXPIRE) {
            return false;
        }
        PwdHistory history = pwdHistoryDmn.getLatestChange(user.getGuid());
        if (history == null) {
            // 没有修改记录，视为已过期
            return true;
        } else {
            // Counts as expired only once the time since the latest change exceeds the period;
            // exactly equal is still valid.
            long changeDate = history.getChangeTime().getTime();
            long nowTime = System.currentTimeMillis();
            long changePeriod = nowTime - changeDate;
            if (changePeriod > term) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getUserPasswordExpiredNotification(String userGuid) {
        // term stays in days here, and the days since the last change are truncated to whole days.
        long term = configSvc.getPasswordExpiredPeriod();
        String notation = null;
        PwdHistory history = pwdHistoryDmn.getLatestChange(userGuid);
        if (history != null && term != ConfigSvc.PASSWORD_NO_EXPIRE) {
            // Example with term 90 and a change 87.6 days ago: days is 87 and left is 3, so with
            // notationPeriod 5 the "expires in 3 days" message is chosen. left of -2 reports
            // expiry 2 days ago, and left of 0 means it expires today. left at or above
            // notationPeriod, or no history, returns null.
            long days = (System.currentTimeMillis() - history.getChangeTime().getTime()) / DAY_RATE_OF_MILLISECOND;
            int left = (int) (term - days);
            if (left < 0) {
                notation = String.format("您的密码已经过期%s天，请及时修改并使用符合安全要求的密码！", Math.abs(left));
            } else if (left < notationPeriod) {
                if (left == 0) {
                    notation = "你的密码将会在今天过期，请及时修改并使用符合安全要求的密码！";
                } else {
                    notation = String.format("您的密码将在%s天后过期，请及时修改并使用符合安全要求的密码！", left);
                }
            }
        }
        return notation;
    }

    @Override
    public void setLoginFailCount(String loginName, int count) {
        // Negative counts are clamped to 0.
        count = count < 0 ? 0 : count;
        User user = loadUserByLoginName(loginName);
        user.setLoginFailCount(count);
        save(user);
    }

    @Override
    public SimpleUserDTO getSimpleInfo(String loginName) {
        // Throws when the login name is unknown; otherwise copies the matching properties into a
        // SimpleUserDTO.
        User user = loadUserByLoginName(loginName);
        return BeanHelper.copyProperties(user, SimpleUserDTO.class);
    }
}
