/*
 * Implements UrlResource as a mutable bean whose equals and hashCode use guid only. Two resources
 * with the same guid but different URLs count as one in a hash set, such as the sets
 * UrlResourceSupplier returns.
 */
package com.melnelor.dcc.security.auth.api;

import java.util.Objects;

public class UrlResourceDTO implements UrlResource {

    private static final long serialVersionUID = 1L;

    private String url;
    private String name;
    private String guid;
    private Boolean needLog;

    public UrlResourceDTO() {
    }

    public UrlResourceDTO(String url, String name, String guid, Boolean needLog) {
        this.url = url;
        this.name = name;
        this.guid = guid;
        this.needLog = needLog;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
    public Boolean getNeedLog() {
        return needLog;
    }

    public void setNeedLog(Boolean needLog) {
        this.needLog = needLog;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects other UrlResource implementations, and two null guids compare equal.
        // Keep guid unchanged while the object sits in a hash set.
        return o instanceof UrlResourceDTO && Objects.equals(guid, ((UrlResourceDTO) o).guid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(guid);
    }
}
