/*
 * Maintains which organizations belong to which realm, with at most one realm per organization
 * enforced when a link is added. The single-org add rejects an org already linked elsewhere with a
 * BusinessException, and otherwise returns the existing link or saves and returns a new one. The
 * batch add and delete ignore a null or empty collection and call the single-org versions once per
 * guid; the batch delete is transactional. Every other query, count and delete passes straight
 * through to the autowired RealmOrgRepo, except exist, which picks its count query by whether a
 * realm guid was given.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.authorization.api.RealmOrg;
import com.melnelor.dcc.security.authorization.api.RealmOrgDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmOrgEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmOrgRepo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmOrgDmnImpl extends GenericDmnImpl<RealmOrgEntity, Integer> implements RealmOrgDmn {

    @Autowired
    RealmOrgRepo realmOrgRepo;

    @Override
    public String getEntityName() {
        return "域机构";
    }

    public GuidCrudRepository<RealmOrgEntity, Integer> getRepository() {
        return realmOrgRepo;
    }

    @Override
    public RealmOrg add(String realmGuid, String orgGuid) {
        // Looks for links of this org to any realm other than the target. With org O already in
        // realm A, add(B, O) throws, while add(A, O) passes this check and reaches the lookup
        // below.
        List<RealmOrgEntity> existRealmsOrg = realmOrgRepo.findByRealmGuidNotAndOrgGuid(realmGuid, orgGuid);
        if (existRealmsOrg.size() > 0) {
            throw new BusinessException("机构[orgGuid = {0}]的机构已经存在于别的域，不能再添加到域[realmGuid = {1}]中。", orgGuid, realmGuid);
        }
        // An existing link is returned unchanged; only a missing one is created and saved, so the
        // method returns a link in both cases.
        RealmOrgEntity realmOrg = realmOrgRepo.findByRealmGuidAndOrgGuid(realmGuid, orgGuid);

        if (realmOrg == null) {
            realmOrg = new RealmOrgEntity();
            realmOrg.setOrgGuid(orgGuid);
            realmOrg.setRealmGuid(realmGuid);

            getRepository().save(realmOrg);
        }

        return realmOrg;
    }

    @Override
    public List<RealmOrg> add(String realmGuid, Collection<String> orgGuids) {
        List<RealmOrg> resp = new ArrayList<>();
        // The negated isNotEmpty is true for null or empty input, which returns an empty list
        // without touching the repository.
        if (!CollectionUtils.isNotEmpty(orgGuids)) {
            return resp;
        }
        for (String orgGuid : orgGuids) {
            // A BusinessException from an org linked to another realm leaves the loop, so the orgs
            // after it are not processed.
            resp.add(add(realmGuid, orgGuid));
        }

        return resp;
    }

    @Override
    @Transactional
    public void delete(String realmGuid, Collection<String> orgGuids) {
        // Null or empty input returns early; otherwise the per-org deletes all run inside the
        // transaction opened for this method.
        if (!CollectionUtils.isNotEmpty(orgGuids)) {
            return;
        }
        for (String orgGuid : orgGuids) {
            delete(realmGuid, orgGuid);
        }
    }

    @Override
    public void delete(String realmGuid, String orgGuid) {
        realmOrgRepo.deleteByRealmGuidAndOrgGuid(realmGuid, orgGuid);
    }

    @Override
    public List<RealmOrg> getByRealmGuid(String realmGuid) {

        return realmOrgRepo.findByRealmGuid(realmGuid);
    }

    @Override
    public List<String> getOrgGuidByOrgGuidByRealmGuid(String realmGuid) {

        return realmOrgRepo.findOrgGuidByRealmGuid(realmGuid);
    }

    @Override
    public int countByRealmGuid(String guid) {
        return realmOrgRepo.countByRealmGuid(guid);
    }

    @Override
    public List<Org> getOrgsByRealm(String realmGuid) {
        return realmOrgRepo.getOrgsByRealm(realmGuid);
    }

    @Override
    public List<String> getSameRealmUnit(String orgGuid) {
        return realmOrgRepo.findOrgGuidByOrgGuid(orgGuid);
    }

    @Override
    public String getRealmGuidByOrgUnitGuid(String orgGuid) {
        List<String> realmGuids = realmOrgRepo.getRealmGuidByOrgGuid(orgGuid);
        // When several realm rows exist, the first one the query returns wins; no row gives null.
        return realmGuids.isEmpty() ? null : realmGuids.get(0);
    }

    @Override
    public boolean exist(String realmGuid, String orgGuid) {
        long count = 0;
        // A blank org guid throws before any counting, because neither count query can be run
        // without it.
        if (StringUtils.isBlank(orgGuid)) {
            throw new BusinessException("无法判断单位是否有域,因为没有传入单位的Guid");
        }
        // With no realm guid, the check becomes whether the org is in any realm: exist(null, "O")
        // is true when O is linked anywhere, while exist("A", "O") counts only the A/O pair.
        if (StringUtils.isBlank(realmGuid)) {
            count = realmOrgRepo.countByOrgGuid(orgGuid);
        } else {
            count = realmOrgRepo.countByRealmGuidAndOrgGuid(realmGuid, orgGuid);
        }

        return count > 0;
    }

    @Override
    public void deleteByOrgGuid(String orgGuid) {
        // Removes the org's link rows whatever realm they point to.
        realmOrgRepo.deleteByOrgGuid(orgGuid);
    }


}
