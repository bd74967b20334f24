/*
 * Domain contract for SQL script execution log entries, adding a check for whether a script file
 * name has been logged.
 */
package com.melnelor.dcc.security.sqlPatcher.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.sqlPatcher.impl.jpa.SqlScriptExeLogEntity;

public interface SqlScriptExeLogDmn extends GenericDmn<SqlScriptExeLogEntity, Integer> {

    boolean existsByName(String SqlFileName);

}
