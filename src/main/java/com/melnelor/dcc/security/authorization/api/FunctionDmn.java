/*
 * Domain access for FunctionEntity keyed by Integer, offering paging into FunctionDTO pages, a
 * String-returning prepare call and tree-code regeneration. It also provides lookups of Function
 * views by parent, type, app, URL, guid, keyword or prefixes.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.authorization.impl.jpa.FunctionEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;

public interface FunctionDmn extends GenericDmn<FunctionEntity, Integer> {
    Page<FunctionDTO> pageAll(Integer pageIndex, Integer pageSize);

    String prepare();

    void reGenTreeCode();
    int countByNameAndGuidNot(String name, String guid);

    /**
     * The app guid is a varargs parameter, so callers may pass none, one or many; the overload
     * below takes exactly one app guid plus an enabled flag.
     */
    List<Function> getChildren(String parentGuid, int type, String... appGuid);

    List<Function> getChildren(String parentGuid, int type, boolean enabled, String appGuid);

    /**
     * Takes the parent, the type and a length value, and returns the result as a String.
     */
    String getMaxChildTreeCode(String parentGuid,int type,int length);

    Function getByUrl(String url);

    List<Function> getByAppGuid(String appGuid);
    List<Function> getByAppGuidIn(List<String> appGuids);

    List<Function> getFunctionWithoutApp();

    int countByAppGuid(String appGuid);

    void deleteByGuid(List<String> guids);

    List<Function> getByGuidInAndAppGuid(List<String> guids,String appGuid);

    List<Function> search(String keyword);

    List<Function> getByPrefixes(Collection<String> prefixes);

}
