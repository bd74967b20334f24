/*
 * Spring service that implements the SQL script log domain on the generic domain base class, with
 * every lookup going through the injected log repository.
 */
package com.melnelor.dcc.security.sqlPatcher.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.sqlPatcher.api.SqlScriptExeLogDmn;
import com.melnelor.dcc.security.sqlPatcher.impl.jpa.SqlScriptExeLogEntity;
import com.melnelor.dcc.security.sqlPatcher.impl.jpa.SqlScriptExeLogRepo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlScriptExeLogDmnImpl extends GenericDmnImpl<SqlScriptExeLogEntity, Integer> implements SqlScriptExeLogDmn {

    @Autowired
    SqlScriptExeLogRepo sqlScriptExeLogRepo;

    @Override
    public String getEntityName() {
        // Display name for this entity, meaning SQL execution log table.
        return "SQL执行日志表";
    }

    /**
     * Exposes the injected repository under the generic GuidCrudRepository type.
     */
    public GuidCrudRepository<SqlScriptExeLogEntity, Integer> getRepository() {
        return sqlScriptExeLogRepo;
    }

    @Override
    public boolean existsByName(String SqlFileName){
        // Counts log rows whose fileName equals the argument; any positive count returns true (for
        // example 2 gives true) and zero gives false.
        return sqlScriptExeLogRepo.countByFileName(SqlFileName) > 0;
    }

}
