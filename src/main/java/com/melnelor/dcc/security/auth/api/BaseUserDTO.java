/*
 * Implements BaseUser as a mutable bean whose equality and hash depend on guid alone. In a hash
 * set, instances with the same guid collapse into one entry even when their names differ.
 */
package com.melnelor.dcc.security.auth.api;

import java.util.Objects;

public class BaseUserDTO implements BaseUser {

    private static final long serialVersionUID = 1L;

    private String loginName;
    private String name;
    private String guid;

    public BaseUserDTO() {
    }

    public BaseUserDTO(String loginName, String name, String guid) {
        this.loginName = loginName;
        this.name = name;
        this.guid = guid;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with null guids compare equal, and Objects.hashCode gives 0 for both.
        // Changing guid after the object is put in a HashSet strands the entry.
        return o instanceof BaseUserDTO && Objects.equals(guid, ((BaseUserDTO) o).guid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(guid);
    }
}
