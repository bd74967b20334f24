/*
 * JPA entity for a user account, exposed through the User interface and queried by UserRepo and by
 * joins in OrgUserRepo and StationRepo.
 */
package com.melnelor.dcc.security.account.entity;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 用户
 */
@Entity
public class UserEntity extends GUIDBaseEntity implements User {

	private static final long serialVersionUID = 2810643412437615851L;

	/**
	 * UserRepo.getByLoginName expects one row per login name; two rows with the same name make
	 * that call throw.
	 */
	private String loginName;

	/**
	 * UserRepo.findLoginPwdByLoginName reads this column as stored, with no change in between.
	 */
	private String loginPwd;

	private String signPwd;

	private String userName;

	private Integer userType;

	/**
	 * UserRepo.findNormal treats state 1 as the normal state and lists only those users.
	 */
	private Integer state;

	private Integer sortNo;

	private String email;

	/**
	 * UserRepo.findByMobilephoneAndGuidNot looks for other users with the same number, so the
	 * value is matched exactly as stored.
	 */
	private String mobilephone;

	private String telephone;

	private String postcode;

	private String py;

	private String remark;

	private String iconUrl;

	private String jobNumber;

	/**
	 * Boolean wrappers rather than boolean, so these flags can be null on rows where they were
	 * never set.
	 */
	private Boolean isInStaff;

	private Boolean isLocked;

	private Integer loginFailCount;

	private Date lastOnlineDate;

	private Date createDate;

	/**
	 * A null realmGuid marks a user outside every realm; UserRepo.pageUsersWithoutRealm selects
	 * exactly those rows.
	 */
	private String realmGuid;

	@Column
	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Column
	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	@Column
	public String getSignPwd() {
		return signPwd;
	}

	public void setSignPwd(String signPwd) {
		this.signPwd = signPwd;
	}

	@Column
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	@Column
	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	@Column
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column
	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	@Column
	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	@Column
	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	@Column
	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	@Column
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Column
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Column
	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	@Column
	public Boolean getIsInStaff() {
		return isInStaff;
	}

	public void setIsInStaff(Boolean isInStaff) {
		this.isInStaff = isInStaff;
	}

	@Column
	public Boolean getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(Boolean isLocked) {
		this.isLocked = isLocked;
	}

	@Column
	public Integer getLoginFailCount() {
		return loginFailCount;
	}

	public void setLoginFailCount(Integer loginFailCount) {
		this.loginFailCount = loginFailCount;
	}

	@Column
	public Date getLastOnlineDate() {
		return lastOnlineDate;
	}

	public void setLastOnlineDate(Date lastOnlineDate) {
		this.lastOnlineDate = lastOnlineDate;
	}

	@Column
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Column
	public String getRealmGuid() {
		return realmGuid;
	}

	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}
}
