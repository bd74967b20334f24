/*
 * Spring service for organisation-user records, called stations in the sorting methods, persisted
 * through the generic base class and OrgUserRepo. Stations of one organisation are read in
 * ascending sortNo order. The up and down methods move a station among these colleagues either by
 * swapping sort numbers with its neighbour or, when the two numbers are equal, by raising some
 * numbers by one. Paging of candidate members picks a query depending on whether search text is
 * given.
 */
package com.melnelor.dcc.security.account.impl.jpa;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.account.api.OrgUserDmn;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.account.repo.OrgUserRepo;
import com.melnelor.dcc.security.api.account.OrgUser;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class OrgUserDmnImpl extends GenericDmnImpl<OrgUserEntity, Integer> implements OrgUserDmn {
	@Autowired
	OrgUserRepo orgUserRepo;
    /**
     * Shared ascending order on sortNo; the move methods rely on it so that neighbours in the list
     * are neighbours in display order.
     */
    private Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "sortNo"));
	
	@Override
	public String getEntityName() {
		return "机构用户";
	}

	public GuidCrudRepository<OrgUserEntity, Integer> getRepository() {
		return orgUserRepo;
	}
	@Override
	public String prepare(String orgGuid) {
		return "";
	}

	@Override
	public OrgUser add(OrgUser dto) {
		// An entity is saved as it is; any other OrgUser is first copied into an OrgUserEntity,
		// and that entity is what gets saved.
		return super.save(dto instanceof OrgUserEntity ? (OrgUserEntity) dto : BeanHelper.copyProperties(dto, OrgUserEntity.class));
	}

	@Override
	public OrgUser modify(OrgUser dto) {
		return super.save(dto instanceof OrgUserEntity ? (OrgUserEntity) dto : BeanHelper.copyProperties(dto, OrgUserEntity.class));
	}

    @Override
	public List<OrgUser> getByOrgGuid(String orgGuid) {
    	return orgUserRepo.getByOrgGuid(orgGuid, sort);    	
	}
    
    List<OrgUser> getColleagueInSameOrg(String stationGuid){
    	OrgUserEntity s = loadByGuid(stationGuid);
    	return getByOrgGuid(s.getOrgGuid());
    }

	@Override
	public void upStationSort(String stationGuid) {
		List<OrgUser> colleagues = getColleagueInSameOrg(stationGuid);
		OrgUserEntity himself = null;
		if (CollectionUtils.isNotEmpty(colleagues)) {
			int position = 0;
			for (int i =position ;i < colleagues.size(); i++ ) {
				himself = (OrgUserEntity) colleagues.get(i);
				if (StringUtils.equals(stationGuid, himself.getGuid())) {
					position = i;
					break;
				}
			}
			// Position stays 0 both when the station is already first and when its guid is not in
			// the list; either way nothing is changed.
			if (position == 0) {
				return;
			}
			OrgUserEntity upperStation = (OrgUserEntity) colleagues.get(position - 1);
			// Example: sortNos 1,2,2,3 with himself at index 2; the upper one becomes 3 and the
			// last becomes 4, giving 1,3,2,4, so himself now sorts above it.
			if (upperStation.getSortNo().equals(himself.getSortNo())) {
				// Equal sortNo: increase the upper station and every station after himself
				upperStation.setSortNo(upperStation.getSortNo()+1);
				save(upperStation);
				for (int i =position+1 ;i < colleagues.size(); i++ ) {
					OrgUserEntity ou = (OrgUserEntity) colleagues.get(i);
					ou.setSortNo(ou.getSortNo()+1);
					save(ou);
				}
				return;
			}
			this.swapStationSort(upperStation, himself);
		}
		
	}

	@Override
	public void downStationSort(String stationGuid) {
		List<OrgUser> colleagues = getColleagueInSameOrg(stationGuid);
		OrgUserEntity himself = null;
		if (CollectionUtils.isNotEmpty(colleagues)) {
			int position = 0;
			for (int i =position ;i < colleagues.size(); i++ ) {
				himself = (OrgUserEntity) colleagues.get(i);
				if (StringUtils.equals(stationGuid, himself.getGuid())) {
					position = i;
					break;
				}
			}
			if (position == colleagues.size() -1) {
				return;
			}
			OrgUserEntity downStation = (OrgUserEntity) colleagues.get(position + 1);
			// Example: sortNos 1,2,2,3 with himself at index 1; himself becomes 3 and the last
			// becomes 4, giving 1,3,2,4, so the lower station now sorts first.
			if (downStation.getSortNo().equals(himself.getSortNo())) {
				// Equal sortNo: increase himself and every station after the lower station
				himself.setSortNo(himself.getSortNo()+1);
				save(himself);
				for (int i =position + 2 ;i < colleagues.size(); i++ ) {
					OrgUserEntity ou = (OrgUserEntity) colleagues.get(i);
					ou.setSortNo(ou.getSortNo()+1);
					save(ou);
				}
				return;
			}
			this.swapStationSort(downStation, himself);			
		}
	}
	
	@Override
	public boolean exists(OrgUser orgUser) {
		// Duplicates are judged by organisation and user GUID only.
		long count = orgUserRepo.count(orgUser.getOrgGuid(), orgUser.getUserGuid());
		return count>0;
	}
	
	@Override
	public Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid,
			String searchContent) {
		// A blank search text, including null, selects the query variant without a search
		// parameter.
		if (StringUtils.isBlank(searchContent)) {
			return orgUserRepo.prepareStationUserMemberByPage(realmGuid, roleGuid, pageable);
		}
		return orgUserRepo.prepareStationUserMemberByPage(realmGuid, roleGuid, searchContent, pageable);			
	}
	/**
	 * Exchanges the two sort numbers and saves each entity; equal numbers would leave the order
	 * unchanged, which is why both callers handle that case first.
	 */
	void swapStationSort(OrgUserEntity ou1, OrgUserEntity ou2) {		
		Integer temp = ou1.getSortNo();
		ou1.setSortNo(ou2.getSortNo());
		ou2.setSortNo(temp);
		save(ou1);
		save(ou2);
	}

}
