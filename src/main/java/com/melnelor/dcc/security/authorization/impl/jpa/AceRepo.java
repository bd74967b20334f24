/*
 * Spring Data repository for AceEntity. Its finders select entries for a set of subject GUIDs,
 * optionally narrowed by resource type or resource GUID. Its deletes remove either all of one
 * subject's entries or only those on one app's functions.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.authorization.Ace;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface AceRepo extends GuidCrudRepository<AceEntity, Integer> {
	
	List<Ace> findBySubjectGuidInAndResourceType(List<String> subjectGuids,int resourceType);
	
	List<Ace> findBySubjectGuidIn(List<String> subjectGuids);
	
	List<Ace> findBySubjectGuidInAndResourceGuid(List<String> subjectGuids,String functionGuid);
	
	/**
	 * Returns a single entity, so if several rows match this triple Spring Data throws instead of
	 * choosing one.
	 */
	AceEntity findBySubjectGuidAndResourceGuidAndPermissionType(String subjectGuid, String resourceGuid, int permissionType);
	
	/**
	 * The EXISTS subquery limits the delete to entries whose resourceGuid names a FunctionEntity
	 * of the given app, so the same subject's entries under other apps are kept.
	 */
	@Transactional
	@Modifying
	@Query("DELETE FROM AceEntity a WHERE a.subjectGuid = ?1 and a.resourceType = ?2 and exists (select 1 from FunctionEntity f where f.guid = a.resourceGuid and f.appGuid = ?3)")
	void deleteBySubjectGuidAndResourceType(String subjectGuid, int resourceType,String appGuid );
	
	@Transactional
	void deleteBySubjectGuid(String subjectGuid);
	
	//查询被授权的主体
	@Query("SELECT ace.subjectGuid FROM AceEntity ace WHERE ace.resourceGuid = ?1")
	Collection<String> getSubjectGuidsByResourceGuid(String resourceGuid);
	
}
