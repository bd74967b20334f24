/*
 * Domain access for RealmEntity keyed by Integer, with paging into RealmDTO pages, a name and guid
 * count, and a String-returning prepare call.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmEntity;

import org.springframework.data.domain.Page;

public interface RealmDmn extends GenericDmn<RealmEntity, Integer> {
    public int countByNameAndGuidNot(String name, String guid);


    public Page<RealmDTO> pageAll(Integer pageIndex, Integer pageSize);

    String prepare();
}
