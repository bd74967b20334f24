/*
 * Spring component that serves realm records from an injected RealmRepo. It counts realms sharing
 * a name while excluding one guid, and returns realms as pages of RealmDTO converted by
 * EntityUtil. Each call delegates directly to the repository, and no state is held apart from that
 * reference.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.authorization.api.RealmDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmRepo;
import com.melnelor.dcc.security.util.EntityUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class RealmDmnImpl extends GenericDmnImpl<RealmEntity, Integer> implements RealmDmn {

    @Autowired
    RealmRepo realmRepo;

    @Override
    public String getEntityName() {
        return "域";
    }

    public GuidCrudRepository<RealmEntity, Integer> getRepository() {
        return realmRepo;
    }

    /**
     * A blank name throws BusinessException, and a blank guid is replaced by a fixed non-blank
     * value, so the count then covers every realm with this name.
     */
    @Override
    public int countByNameAndGuidNot(String name, String guid) {
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("域的名称为空，不能完成查询。");
        }

        if (StringUtils.isBlank(guid)) {
            guid = "----";
        }

        return realmRepo.countByNameAndGuidNot(name, guid);
    }

    @Override
    public Page<RealmDTO> pageAll(Integer pageIndex, Integer pageSize) {
        // The 1-based pageIndex is decremented for PageRequest, so pageIndex 2 with pageSize 10
        // fetches rows 10 to 19; values below 1 are rejected.
        Page<RealmEntity> page = realmRepo.findAll(PageRequest.of(--pageIndex, pageSize));

        return EntityUtil.convertPage(page, RealmDTO.class);
    }

    @Override
    public String prepare() {

        return "";
    }
}
