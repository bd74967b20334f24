/*
 * Repository for SQL script log entities; countByFileName returns how many rows carry a given file
 * name.
 */
package com.melnelor.dcc.security.sqlPatcher.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface SqlScriptExeLogRepo extends GuidCrudRepository<SqlScriptExeLogEntity, Integer> {

    int countByFileName(String SqlFileName);
    
}
