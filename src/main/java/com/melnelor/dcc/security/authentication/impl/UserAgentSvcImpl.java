/*
 * Manages delegation records in which a client user lets an agent user act under the client's
 * identity. It creates and deletes these records, lists them, checks identity switches and builds
 * display signatures. Users are resolved through UserSvc, by login name or guid, and records are
 * read and written through UserAgentDmn. A non-empty original login name on CurrentAction means
 * the caller is already acting for someone else, and several operations refuse or return empty
 * results in that case. The overloads of add and the finders funnel into the guid-based versions,
 * and convertToVo fetches users in one batch to fill in names.
 */
package com.melnelor.dcc.security.authentication.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.util.base.DateUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.BaseUserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.dcc.security.authentication.api.UserAgent;
import com.melnelor.dcc.security.authentication.api.UserAgentDTO;
import com.melnelor.dcc.security.authentication.api.UserAgentDmn;
import com.melnelor.dcc.security.authentication.api.UserAgentSvc;
import com.melnelor.dcc.security.authentication.impl.jpa.UserAgentEntity;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Component;

/**
 * Holds no mutable state of its own besides the two injected services.
 */
@Component
public class UserAgentSvcImpl implements UserAgentSvc{
	protected final static Logger logger = LoggerFactory.getLogger(UserAgentSvcImpl.class);

	@Autowired
	UserSvc userSvc;
	
	@Autowired
	UserAgentDmn userAgentDmn;

	/**
	 * Separator placed between the current identity's name and the real user's name in getSign.
	 */
	private static final String AGENT_STR = " 代 ";
	

	@Override
	public void runas(CurrentAction currentAction, String switchToUserGuid) {

		User currentUser = userSvc.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		User originalUser = userSvc.getUserByLoginName(currentAction.getOriginalUserLoginName());
		User switchToUser = userSvc.loadByGuid(switchToUserGuid);

		// 不能自己切换成自己
		if (currentUser.getGuid().equals(switchToUser.getGuid())) {
			throw new BusinessException("不能切换到自己的身份");

		}

		// 两个人绑定登录 
		if(originalUser==null || !switchToUser.getGuid().equals(originalUser.getGuid())){
			// The agent side is the original user when already acting, else the current user. For
			// example, if A is logged in acting as B and switches to C, the code looks up a record
			// with client C and agent A.
			UserAgent userAgent= userAgentDmn.getByClientGuidAndAgentGuid(switchToUser.getGuid(),originalUser!=null?originalUser.getGuid():currentUser.getGuid(),false);
			Date now = DateUtil.now();
			if (userAgent == null) {
				throw new BusinessException("用户[{0}]没有委托您作为代理人，不能切换到该身份", new Object[] { switchToUser.getUserName() });
			}else if((userAgent.getBeginTime()!=null && now.before(userAgent.getBeginTime())) || (userAgent.getEndTime() != null && now.after(userAgent.getEndTime()))) {
				throw new BusinessException("用户[{0}]对您的委托尚未开始或已过期，不能切换到该身份", new Object[] { switchToUser.getUserName() });
			}
		}
		
	}


	@Override
	public List<BaseUserDTO> getIdentities(CurrentAction currentAction) {
		// True when the session is not acting for anyone, so the current user is the real person.
		boolean isOriginalIdentity= StringUtil.isEmpty(currentAction.getOriginalUserLoginName());
		
		User currentUser = userSvc.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		
		List<User> users = new ArrayList<User>();		
		User user  = null;
		
		if(isOriginalIdentity){
			user = currentUser;
		}else{
			user = userSvc.getUserByLoginName(currentAction.getOriginalUserLoginName());
			// When acting, the real user goes first so that dtos.get(0) below is that user.
			users.add(userSvc.loadUserByLoginName(currentAction.getOriginalUserLoginName()));
		}
		List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(user.getGuid(), false);
		List<String> clientGuids = BeanHelper.copyPropertyToList(userAgents, String.class, "clientGuid");
		
		if(!isOriginalIdentity){
			// The identity currently worn is dropped from the list. List.remove removes only its
			// first occurrence.
			clientGuids.remove(currentUser.getGuid());
		}
		
		users.addAll(userSvc.getUserByGuids(clientGuids));
		
		List<BaseUserDTO> dtos = new ArrayList<BaseUserDTO>();
		for (User u : users) {
			dtos.add(new BaseUserDTO(u.getLoginName(), u.getUserName(), u.getGuid()));
		}
		if(!isOriginalIdentity){
			// 通常第一个用户就是自己的登录名
			dtos.get(0).setName("我自己");
		}
		return dtos;
	}


	@Override
	public UserAgent add(String clientGuid, String agentGuid, Date beginTime, Date endTime) {
		// Resolves both guids to users and defers to the User-based add, which does the duplicate
		// check.
		User client = userSvc.getByGuid(clientGuid);
		User agent = userSvc.getByGuid(agentGuid);
		return add(client, agent,beginTime,endTime);

	}

	@Override
	public UserAgent add(User client, User agent, Date beginTime, Date endTime) {
		// One record per client and agent pair. A second add for the same pair throws instead of
		// creating a copy.
		if (userAgentDmn.getByClientGuidAndAgentGuid(client.getGuid(), agent.getGuid(), false) != null) {
			throw new BusinessException("用户[{0}]（loginName=[{1}]）已经是您的代理人，不能再次添加", new Object[] {agent.getUserName(),agent.getLoginName() });

		}

		UserAgentEntity entity = new UserAgentEntity();
		entity.setClientGuid(client.getGuid());
		entity.setAgentGuid(agent.getGuid());
		entity.setBeginTime(beginTime);
		entity.setEndTime(endTime);
		return userAgentDmn.add(entity);
	}
	


	@Override
	public List<UserAgent> add(CurrentAction currentAction, List<String> agentGuids, Date beginTime, Date endTime) {
		
		// Only the real person may grant agents, not someone acting for them.
		if (StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			throw new BusinessException("你正在代理[{0}]登录,你不可以为他/她设置代理人,该操作仅仅可以本人操作", new Object[] { currentAction.getOriginalUserLoginName() });
		}
		User client = userSvc.getUserByLoginName(currentAction.getCurrentUserLoginName());
		return add(client.getGuid(), agentGuids, beginTime, endTime);
	}

	@Override
	public List<UserAgent> add(String clientGuid, List<String> agentGuids, Date beginTime, Date endTime) {
		if(endTime !=null){
			// This check runs before the end time is extended. Equal begin and end times pass, and
			// a begin and end at the same midnight give a one-day window.
			if(beginTime!=null && endTime.before(beginTime)){
				throw new BusinessException("代理开始时间必须要早于代理结束时间！");
			}
			// 结束时间延后一天再减一秒，即结束日期当天的 23:59:59
			Calendar cal = Calendar.getInstance();
			cal.setTime(endTime);
			cal.add(Calendar.DATE, 1);
			cal.add(Calendar.SECOND, -1);
			endTime = cal.getTime();
		}
		
		//本人操作
		List<UserAgent> agents = new ArrayList<UserAgent>();
		
		// A null or empty agent list returns an empty list. Any pair that already exists throws
		// and stops the loop at that agent.
		if (CollectionUtils.isNotEmpty(agentGuids)) {
			for (String agentGuid : agentGuids) {
				agents.add(add(clientGuid, agentGuid,beginTime,endTime));
			}
		}
		
		return agents;
	
	}
	
	
	

	@Override
	public void delete(Collection<String> guids) {
		// Deletes the records by guid with no ownership check; the CurrentAction overload does the
		// filtering.
		userAgentDmn.deleteByGuids(guids);

	}

	@Override
	public void delete(CurrentAction currentAction, List<String> guids) {
		// Deleting while acting for another user is refused, just as adding is.
		if (StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			throw new BusinessException("你正在代理[{0}]登录,你不可以为他/她设置代理人,该操作仅仅可以本人操作", new Object[] { currentAction.getOriginalUserLoginName() });
		}
		User user = userSvc.getUserByLoginName(currentAction.getCurrentUserLoginName());
		// Collects the guids of every record where the user is either client or agent. Requested
		// guids outside this set are silently ignored, and a null list deletes nothing.
		Set<String> ownGuids = new HashSet<String>();
		ownGuids.addAll(BeanHelper.copyPropertyToList(findAgentsOfClient(user.getGuid(), false), String.class, "guid"));
		ownGuids.addAll(BeanHelper.copyPropertyToList(findClientsOfAgent(user, false), String.class, "guid"));
		List<String> ownedGuids = new ArrayList<String>();
		if (guids != null) {
			for (String guid : guids) {
				if (ownGuids.contains(guid)) {
					ownedGuids.add(guid);
				}
			}
		}
		delete(ownedGuids) ;
	}

	
	
	@Override
	public List<UserAgentDTO> findAgentsOfClient(CurrentAction currentAction) {
		if (StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			// Sessions acting for someone else get an empty list rather than the real user's
			// agents.
			return (List<UserAgentDTO>)Collections.EMPTY_LIST;
		}
		
		
		User client = userSvc.getUserByLoginName(currentAction.getCurrentUserLoginName());
		List<UserAgent> userAgents = findAgentsOfClient(client.getGuid(),false);
		return convertToVo(userAgents);
	}

	@Override
	public List<UserAgentDTO> findAgentsOfClientByGuid(String clientGuid) {
		// Resolves the client by guid first and then lists records by that user's guid.
		User client = userSvc.getByGuid(clientGuid);
		List<UserAgent> userAgents = findAgentsOfClient(client.getGuid(),false);
		return convertToVo(userAgents);
	}
	
	

	@Override
	public List<UserAgent> findAgentsOfClientByLoginname(String loginname, Boolean onlyAvailable) {
		User client = userSvc.getUserByLoginName(loginname);
		return findAgentsOfClient(client.getGuid(), onlyAvailable);
	}

	@Override
	public List<UserAgent> findAgentsOfClient(String clientGuid, Boolean onlyAvailable) {
		List<UserAgent> userAgents = userAgentDmn.findByClientGuid(clientGuid, onlyAvailable);

		// Normalizes a null or empty result to a fresh list, so callers can iterate and add
		// safely.
		if (CollectionUtils.isEmpty(userAgents)) {
			userAgents= new ArrayList<UserAgent>();
		}

		return userAgents;
	}

	@Override
	public List<UserAgentDTO> findClientsOfAgent(CurrentAction currentAction) {
		if (StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			return (List<UserAgentDTO>)Collections.EMPTY_LIST;
		}
		User agent = userSvc.getUserByLoginName(currentAction.getCurrentUserLoginName());
		List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(agent.getGuid() , false);
		return convertToVo(userAgents);
	}
	
	@Override
	public List<UserAgent> findClientsOfAgentByLoginname(String loginname, Boolean onlyAvailable) {
		User agent = userSvc.getUserByLoginName(loginname);
		return findClientsOfAgent(agent, onlyAvailable);
	}
	
	@Override
	public List<UserAgent> findClientsOfAgent(User agent, Boolean onlyAvailable) {
		List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(agent.getGuid(), onlyAvailable);
		// Here only null is replaced, so an empty list from the domain is returned as is.
		if (userAgents == null) {
			userAgents = new ArrayList<UserAgent>();
		}

		return userAgents;
	}

	@Override
	public boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname) {

		User grantor = userSvc.getUserByLoginName(grantorLoginname);
		User agent = userSvc.getUserByLoginName(agentLoginname);
		
		// An unknown login name on either side means no delegation exists.
		if(grantor==null || agent==null){
			return false;
		}

		return (userAgentDmn.getByClientGuidAndAgentGuid(grantor.getGuid(), agent.getGuid(), false)!=null);
	}
	
	//---------------------vo ----------------
	@Override
	public List<UserAgentDTO> convertToVo(List<UserAgent> userAgents){
		List<UserAgentDTO> userAgentDTOs = new ArrayList<UserAgentDTO>();
		// Both client and agent guids are gathered and de-duplicated so that all names come from a
		// single findByGuids call. Name fields stay unset when a user is not found.
		if (CollectionUtils.isNotEmpty(userAgents)){
			List<String> userGuids = new ArrayList<String>();
			userGuids.addAll(BeanHelper.copyPropertyToList(userAgents, String.class, "clientGuid"));
			userGuids.addAll(BeanHelper.copyPropertyToList(userAgents, String.class, "agentGuid"));
			EntityUtil.removeDuplicate(userGuids);
			List<User> users = userSvc.findByGuids(userGuids);
			for (UserAgent userAgent : userAgents){
				UserAgentDTO userAgentDTO = BeanHelper.copyProperties(userAgent, UserAgentDTO.class);
				User agent = EntityUtil.find(users, "guid", userAgentDTO.getAgentGuid());
				if(agent!=null){
					userAgentDTO.setAgentName(agent.getUserName());
					userAgentDTO.setAgentLoginName(agent.getLoginName());
				}
				User client = EntityUtil.find(users, "guid", userAgentDTO.getClientGuid());
				if(client!=null){
					userAgentDTO.setClientName(client.getUserName());
					userAgentDTO.setClientLoginName(client.getLoginName());
				}
				userAgentDTOs.add(userAgentDTO);
			}
		}
		return userAgentDTOs;
	}
	
	//--------------------other methods-----------
	
	@Override
	public Page getAgentPrepare(CurrentAction currentAction, Integer pageIndex, Integer pageSize, String searchContent) {
		// 自己的代理人
		// 找已经设置代理人
		// 仅仅本人才能设置代理人
		if (StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
			// An acting session gets an empty page, because only the real person may pick agents.
			return new PageImpl(Collections.EMPTY_LIST);
		}
		
		User  client = userSvc.getUserByLoginName(currentAction.getCurrentUserLoginName() );
		// Passes the client's realm directly so that prepareAgent skips a second user lookup.
		return prepareAgent(pageIndex, pageSize, client.getGuid() ,client.getRealmGuid(),  searchContent);
	}
	
	@Override
	public Page prepareUserAgent(Integer pageIndex, Integer pageSize, String clientGuid, String searchContent) {
		// A null realm makes prepareAgent derive the realm from the client.
		return prepareAgent(pageIndex, pageSize, clientGuid ,null,  searchContent);
	}
	
	/**
	 * Pages through users in the client's realm who could still become agents. The client and
	 * users already set as agents are excluded. If realmGuid is empty, the client is loaded by
	 * guid to get the realm.
	 */
	Page prepareAgent(Integer pageIndex, Integer pageSize, String clientGuid, String realmGuid, String searchContent) {
		if(StringUtils.isEmpty(realmGuid)){
			User  client = userSvc.loadByGuid(clientGuid );
			realmGuid = client.getRealmGuid();
		}
		// Seeds the exclusion set with the client so a user cannot be offered as their own agent.
		Set<String> agentGuidExists  = new HashSet<String>(Arrays.asList(clientGuid));
		agentGuidExists.addAll(userAgentDmn.getAgentGuidByClientGuid(clientGuid));
		return userSvc.pageUsersOfRealms(pageIndex, pageSize, null, null, realmGuid, searchContent, agentGuidExists);
	}
	
	
	@Override
	public String getSign(CurrentAction currentAction){
		// Builds the current identity's name and, when acting, appends the separator and the real
		// user's name. For example, if A acts as B, the result is B's name, the separator, then
		// A's name. A null action throws.
		if(currentAction != null){
			String clientUserLoginName = currentAction.getCurrentUserLoginName();
			User client = userSvc.loadUserByLoginName(clientUserLoginName);
			StringBuffer sb = new StringBuffer(client.getUserName());
			
			String userLoginName = currentAction.getOriginalUserLoginName();
			if(StringUtils.isNotBlank(userLoginName)){
				User  agent= userSvc.loadUserByLoginName(userLoginName);
				sb.append(AGENT_STR).append(agent.getUserName());
			}
			return sb.toString();
		}else{
			throw new BusinessException("无法获取到用户登录信息,不能签名!");
		}
	}
	
}
