/*
 * JPA entity for one SQL script execution record: the script's file name and its error log text,
 * whose column is declared with a length of 10*1024 characters.
 */
package com.melnelor.dcc.security.sqlPatcher.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 *  SQL执行日志表
 */
@Entity
public class SqlScriptExeLogEntity extends GUIDBaseEntity {

    // 文件名
    @Column
    protected String fileName;

    //错误日志
    @Column(length = 10*1024)
    protected String errorLogs;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getErrorLogs() {
        return errorLogs;
    }

    public void setErrorLogs(String errorLogs) {
        this.errorLogs = errorLogs;
    }
}
