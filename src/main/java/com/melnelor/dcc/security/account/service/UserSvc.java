/*
 * Declares the user service over GenericDmn for UserEntity with Integer keys. It covers creating,
 * changing and paging users, moving them into and out of realms, dimission and recovery, locking,
 * and checking and changing login and sign passwords, including expiry checks. Users are looked up
 * by guid or by login name. The account tests drive most of these methods through REST and call
 * isUserAvailable directly.
 */
package com.melnelor.dcc.security.account.service;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;

/**
 * 用户服务
 */
public interface UserSvc extends GenericDmn<UserEntity, Integer> {

	String prepare();

	List<UserDTO> getAllUsers();

	Page<User> pageUsers(int pageNo, int pageSize);

	boolean modifyUser(User user);

	User addUser(User user);

	/**
	 * 用户离职
	 */
	User userDimission(String userGuid);

	User getUserByGuid(String userGuid);

	List<User> getUserByGuids(Collection<String> userGuids);

	List<User> getUserByGuids(String... guids);

	User getUserByLoginName(String loginName);

	/**
	 * 找不到时抛出异常
	 */
	User loadUserByLoginName(String loginName);

	User saveUser(User user);

	String getUserName(String loginName);

	/**
	 * 分页搜索用户，pageIndex 从 1 开始
	 */
	Page<User> searchUser(int pageIndex, int pageSize, Integer state, String condition, Collection<String> realmGuids, Collection<String> excludeUserGuids);

	List<User> getUserList(String sql, Map<String, Object> args);

	/**
	 * The account tests expect false both for a dimissed user and for a login name that no user
	 * has.
	 */
	boolean isUserAvailable(String loginName);

	List<User> findNormal();

	List<User> findByGuidNotInAndState(List<String> memberGuid, int state);

	boolean verifyLoginPwd(String loginName, String password);

	boolean verifySignPwd(String loginName, String signPwd);

	/**
	 * executorAdmin separates an administrator's change from the user's own change. Over REST, the
	 * tests change a password without the old one through the administrator endpoint, but must
	 * supply the old one through the self-service endpoint.
	 */
	boolean changePwd(PwdChangeDTO pwdChange, boolean executorAdmin);

	List<UserDTO> getUsersOfRealms(String realmGuid);

	Page<UserDTO> pageUsersOfRealms(int pageIndex, int pageSize, Set<String> sortProperties, String direction,
			String realmGuid, String searchContent, Collection<String> excludeGuids);

	String getUserLoginPwdByLoginName(String loginName);

	void unlockUser(String userGuid);

	void lockUser(String loginName);

	/**
	 * 将用户移出所属的域
	 */
	void leaveUserFromRealm(String userGuid);

	Page pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, Integer userType, String condition);

	void addUserToRealm(String userGuid, String realmGuid);

	String prepareSearchBar();

	void userRecover(String userGuid);

	boolean isLoginPasswordExpiredByUserLoginName(String loginName);

	boolean isLoginPasswordExpiredByUserGuid(String guid);

	String getUserPasswordExpiredNotification(String userGuid);

	/**
	 * The tests expect unlocking a user to leave this counter at 0.
	 */
	void setLoginFailCount(String loginName, int count);

	SimpleUserDTO getSimpleInfo(String loginName);
}
