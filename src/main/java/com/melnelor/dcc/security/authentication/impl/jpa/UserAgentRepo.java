/*
 * Spring Data JPA repository for UserAgentEntity rows, each linking a client GUID to an agent GUID
 * with an optional time window made of beginTime and endTime. Lookups work from either side of the
 * link. The "current time" and "available" variants keep only rows whose window contains the given
 * instant, and a null bound leaves that side of the window open. Derived methods are built from
 * their names, while annotated ones run the JPQL shown.
 */
package com.melnelor.dcc.security.authentication.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.authentication.api.UserAgent;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserAgentRepo extends GuidCrudRepository<UserAgentEntity,Integer> {

    @Override
    List findAll(Sort sortable);

    /**
     * Both bounds are strict and a null bound counts as open. For a row with begin 09:00 and end
     * 17:00, time 09:00 and time 17:00 are excluded and 12:00 is included. #{#entityName} is
     * filled in by SpEL with this repository's entity name.
     */
    @Query("from #{#entityName} where clientGuid = :clientGuid and (beginTime < :time or beginTime is null) and (endTime > :time or endTime is null)")
    List findByClientGuidAndCurrentTime(@Param("clientGuid") String clientGuid, @Param("time") Date time, Sort sortable);

    /**
     * Same strict, null-open window as the client query, keyed on the agent side instead.
     */
    @Query("from #{#entityName} where agentGuid = :agentGuid and (beginTime < :time or beginTime is null) and (endTime > :time or endTime is null)")
    List findByAgentGuidAndCurrentTime(@Param("agentGuid") String agentGuid,@Param("time")  Date time, Sort sortable);

    /**
     * Derived from the method name, so it returns one row for the pair, or null when no row
     * matches.
     */
    UserAgent findOneByClientGuidAndAgentGuid(String clientGuid, String agentGuid);

    @Modifying
    @Query("delete from #{#entityName} where clientGuid = :clientGuid and agentGuid in :agentGuids")
    void deleteByClientGuidAndAgentGuids(@Param("clientGuid") String clientGuid, @Param("agentGuids")Collection<String> agentGuids);

    /**
     * As a derived delete, Spring Data loads each row matching any of the client GUIDs plus the
     * agent GUID and removes them one by one, so entity lifecycle handling applies.
     */
    void deleteByClientGuidInAndAgentGuid(Collection<String> clientGuids, String agentGuid);

    List findByClientGuid(String clientGuid);

    List findByAgentGuid(String agentGuid);

    /**
     * Projection returns only the client GUID column, one string per matching row.
     */
    @Query("SELECT ua.clientGuid from UserAgentEntity ua where ua.agentGuid = ?1")
    List<String> findClientGuidByAgentGuid(String agentGuid);

    @Query("select ua.agentGuid from UserAgentEntity ua where ua.clientGuid = ?1")
    List<String> findAgentGuidByClientGuid(String clientGuid);

    /**
     * Same strict, null-open window as findByClientGuidAndCurrentTime, but with no Sort. ?2 is
     * bound once and used for both bounds.
     */
    @Query("select ua from UserAgentEntity ua where ua.clientGuid = ?1 and (ua.beginTime< ?2 or ua.beginTime is NULL ) and (ua.endTime > ?2 or ua.endTime is null )")
    List findAvailableAgent(String clientGuid, Date time);

    @Query("select ua from UserAgentEntity ua where ua.agentGuid = ?1 and (ua.beginTime< ?2 or ua.beginTime is NULL ) and (ua.endTime > ?2 or ua.endTime is null )")
    List<UserAgent> findAvailableClient(String agentGuid, Date time);

    /**
     * Narrows to a single client-agent pair, yet still returns a List because nothing here limits
     * the match to one row.
     */
    @Query("select ua from UserAgentEntity ua where ua.clientGuid = ?1 and ua.agentGuid = ?2 and (ua.beginTime< ?3 or ua.beginTime is NULL ) and (ua.endTime > ?3 or ua.endTime is null )")
    List findAvailable(String clientGuid, String agentGuid, Date time);
}
