/*
 * Spring Data repository for FunctionEntity that treats treeCode as a path. A child's code starts
 * with its parent's code, and each level makes the code longer. The queries therefore find
 * descendants by prefix and maximum length, find the next code by taking the largest code of a
 * given length, and can be limited to a list of app GUIDs.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface FunctionRepo extends GuidCrudRepository<FunctionEntity,Integer> {
    Page<FunctionEntity> findAll(Pageable pageable);
    //名字 计数
    int countByNameAndGuidNot(String name,String guid);

    //查找 下级
    @Query("select f from FunctionEntity f where substring(f.treeCode,1,length(?1)) = ?1 and length(f.treeCode)<= ?2 and f.treeCode <> ?1")
    List getChildren(String code, int maxLength, Sort sort);
    
    /**
     * Returns descendants of code down to maxLength, without the node itself, limited to the given
     * apps. For example, with three-character levels, code 001 and maxLength 6 return 001001 but
     * not 001 or 001001001.
     */
    @Query("select f from FunctionEntity f where substring(f.treeCode,1,length(?1)) = ?1 and length(f.treeCode)<= ?2 and f.treeCode <> ?1 and f.appGuid in ?3")
    List getChildren(String code, int maxLength, List<String> appGuids, Sort sort);
    
    /**
     * Returns the largest child code: its first parentLength characters equal the parent code, and
     * its length is parentLength+levelLength. It returns null when the parent has no children yet,
     * so the caller must pick the first code itself.
     */
    @Query("Select max(treeCode) from FunctionEntity " +
            "where substring(treeCode,1,?2) = ?1 and length(treeCode) = (?2+?3)")
    String getMaxChildTreeCode(String parentTreeCode, int parentLength, int levelLength);

    /**
     * Returns the largest code among nodes of exactly this length, or null when there are none.
     */
    @Query("select max(treeCode) from FunctionEntity where  length(treeCode) = ?1")
    String getMaxFirstLevel(int treeCodeLength);


    //查找根节点（或某级）
    @Query("SELECT f FROM FunctionEntity f WHERE length(f.treeCode) <= ?1")
    List findByTreeCodeLength(int maxLength, Sort sort);
    
    /**
     * Because code length equals depth, a maxLength of one level returns only the root nodes of
     * the listed apps.
     */
    @Query("SELECT f FROM FunctionEntity f WHERE length(f.treeCode) <= ?1 AND f.appGuid in ?2")
    List findByTreeCodeLength(int maxLength, List<String> appGuids, Sort sort);
    
    /**
     * Returns a single result, so two functions with the same url make Spring Data throw.
     */
    FunctionEntity findByUrl(String url);
    List findByAppGuid(String appGuid, Sort sort);
    List findByAppGuidIn(List<String> appGuids, Sort sort);
    List findByAppGuidIsNull(Sort sort);
    
    int countByAppGuid(String appGuid);
    
    List findByGuidInAndAppGuid(List<String> guids, String appGuid);
    
    @Query("SELECT  f from FunctionEntity f where f.name like %?1%")
    List search(String name);

    //url 以指定前缀（如 HTTP 方法）开头的功能
    List findByUrlStartingWith(String prefix, Sort sort);
}
