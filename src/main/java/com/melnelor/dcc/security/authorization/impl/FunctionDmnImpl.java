/*
 * Domain service for functions, built on GenericDmnImpl over FunctionRepo. Each function's place
 * in the tree is a treeCode of three-digit levels, up to 45 characters. Tree queries turn a parent
 * guid into its treeCode and a level count into a maximum code length, then pick one of four
 * repository queries depending on whether a parent and an app filter are present. Most other
 * methods are thin repository wrappers that apply defaultSort, and empty guid or app lists give
 * empty results.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.authorization.api.FunctionDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.FunctionRepo;
import com.melnelor.dcc.security.util.EntityUtil;
import com.melnelor.dcc.security.util.TreeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("unchecked")
public class FunctionDmnImpl extends GenericDmnImpl<FunctionEntity, Integer> implements FunctionDmn {

    //treeCode 每级的长度和最大长度
    static final int LEVEL_LENGTH = 3;
    /**
     * 45 characters allow 15 levels of three digits; a childrenLevel of 0 uses it as the bound, so
     * every depth is included.
     */
    static final int MAX_TREE_CODE_LENGTH = 45;

    /**
     * Also exposed through getRepository, which reGenTreeCode hands to TreeHelper.
     */
    @Autowired
    FunctionRepo functionRepo;

    /**
     * Orders by sortNo, with treeCode breaking ties so that siblings with equal sortNo stay in
     * tree order.
     */
    Sort defaultSort = Sort.by("sortNo", "treeCode");

    @Override
    public String getEntityName() {
        return "功能";
    }

    public GuidCrudRepository<FunctionEntity, Integer> getRepository() {
        return functionRepo;
    }

    @Override
    public Page<FunctionDTO> pageAll(Integer pageIndex, Integer pageSize) {
        // pageIndex is 1-based: a caller's page 1 becomes PageRequest page 0.
        Page<FunctionEntity> page = functionRepo.findAll(PageRequest.of(--pageIndex, pageSize, defaultSort));

        return EntityUtil.convertPage(page, FunctionDTO.class);
    }

    @Override
    public String prepare() {

        return "";
    }

    @Override
    public void reGenTreeCode() {
        //treeCode 唯一：先换成临时值（TreeHelper 查询前会先写入），重排时才不会与尚未改写的记录冲突
        List<FunctionEntity> functions = functionRepo.findAll();
        // Generated codes are digits only and ids are unique, so a temporary value such as "#42"
        // can clash with neither a real code nor another temporary one.
        for (FunctionEntity function : functions) {
            function.setTreeCode("#" + function.getId());
        }
        functionRepo.saveAll(functions);
        TreeHelper.reGenTreeCode(getRepository());
    }

    @Override
    public int countByNameAndGuidNot(String name, String guid) {
        // A blank name is rejected. A blank guid is replaced by the placeholder "----", so a
        // caller that has no guid yet gets every function of that name counted.
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("功能的名称为空，不能完成查询。");
        }

        if (StringUtils.isBlank(guid)) {
            guid = "----";
        }

        return functionRepo.countByNameAndGuidNot(name, guid);
    }

    @Override
    public List<Function> getChildren(String parentGuid, int childrenLevel, String... appGuids) {
        // Starts from the roots when parentGuid is blank; the varargs appGuids allow several apps,
        // and the parent itself is never included.
        String parentCode = "";
        if (StringUtils.isNotBlank(parentGuid)) {
            parentCode = loadByGuid(parentGuid).getTreeCode();
        }
        return getChildrenByTreeCode(parentCode, childrenLevel, appGuids);
    }

    @Override
    public List<Function> getChildren(String parentGuid, int childrenLevel, boolean containSelf, String appGuid) {
        FunctionEntity parent = null;
        String parentCode = "";
        if (StringUtils.isNotBlank(parentGuid)) {
            parent = loadByGuid(parentGuid);
            parentCode = parent.getTreeCode();
        }
        List<Function> functions = getChildrenByTreeCode(parentCode, childrenLevel, appGuid);
        // The parent is put first only when a guid was given; the list can take it because
        // getChildrenByTreeCode returns a fresh ArrayList.
        if (parent != null && containSelf) {
            functions.add(0, parent);
        }
        return functions;
    }

    /**
     * 按 treeCode 查询下级，childrenLevel 为 0 时不限级数；parentCode 为空时从根开始；appGuids 为空时不限应用
     */
    List<Function> getChildrenByTreeCode(String parentCode, int childrenLevel, String... appGuids) {
        // A negative level throws rather than returning an empty list.
        if (childrenLevel < 0) {
            throw new BusinessException("查询的级别不能为负数。");
        }
        int maxLength = MAX_TREE_CODE_LENGTH;
        if (childrenLevel != 0) {
            // Example: parent 001002 (6 characters) with childrenLevel 2 gives maxLength 12,
            // meaning children and grandchildren; from the root, level 1 gives 3, the first level
            // only.
            maxLength = parentCode.length() + childrenLevel * LEVEL_LENGTH;
        }
        // Blank entries are dropped, so a single null app guid from the four-argument getChildren,
        // which arrives as a one-element array, means no app filter.
        List<String> apps = new ArrayList<>();
        if (appGuids != null) {
            for (String appGuid : appGuids) {
                if (StringUtils.isNotBlank(appGuid)) {
                    apps.add(appGuid);
                }
            }
        }
        List<Function> functions;
        // Four query shapes: with or without a parent prefix, each with or without the app list;
        // the root forms filter on code length alone.
        if (apps.isEmpty()) {
            functions = parentCode.isEmpty() ? functionRepo.findByTreeCodeLength(maxLength, defaultSort)
                    : functionRepo.getChildren(parentCode, maxLength, defaultSort);
        } else {
            functions = parentCode.isEmpty() ? functionRepo.findByTreeCodeLength(maxLength, apps, defaultSort)
                    : functionRepo.getChildren(parentCode, maxLength, apps, defaultSort);
        }
        // Copied so that callers get a mutable List<Function>, which getChildren needs in order to
        // insert the parent.
        return new ArrayList<>(functions);
    }

    /**
     * 同级最大的 treeCode：parentTreeCode 为空时取第一级的最大值
     */
    @Override
    public String getMaxChildTreeCode(String parentTreeCode, int parentLength, int levelLength) {
        // A blank parent gives the highest first-level code.
        // AuthroizationServiceImpl.generateNewTreeCode parses the characters after parentLength as
        // an int, so the result must be the parent code followed by digits, or null when there is
        // no child yet.
        if (StringUtils.isBlank(parentTreeCode)) {
            return functionRepo.getMaxFirstLevel(levelLength);
        }
        return functionRepo.getMaxChildTreeCode(parentTreeCode, parentLength, levelLength);
    }

    @Override
    public Function getByUrl(String url) {
        return functionRepo.findByUrl(url);
    }

    @Override
    public List<Function> getByAppGuid(String appGuid) {
        return functionRepo.findByAppGuid(appGuid, defaultSort);
    }

    @Override
    public List<Function> getByAppGuidIn(List<String> appGuids) {
        // A null or empty list returns a new empty list without calling the repository.
        if (appGuids == null || appGuids.isEmpty()) {
            return new ArrayList<>();
        }
        return functionRepo.findByAppGuidIn(appGuids, defaultSort);
    }

    @Override
    public List<Function> getFunctionWithoutApp() {
        return functionRepo.findByAppGuidIsNull(defaultSort);
    }

    @Override
    public int countByAppGuid(String appGuid) {
        return functionRepo.countByAppGuid(appGuid);
    }

    @Override
    public void deleteByGuid(List<String> guids) {
        // Delegates to the inherited deleteByGuids.
        deleteByGuids(guids);
    }

    @Override
    public List<Function> getByGuidInAndAppGuid(List<String> guids, String appGuid) {
        // Same empty-input shortcut as getByAppGuidIn.
        if (guids == null || guids.isEmpty()) {
            return new ArrayList<>();
        }
        return functionRepo.findByGuidInAndAppGuid(guids, appGuid);
    }

    @Override
    public List<Function> search(String keyword) {
        return functionRepo.search(keyword);
    }

    /**
     * url 以某个前缀（如 HTTP 方法 "GET"，url 形如 "GET /x"）开头的功能
     */
    @Override
    public List<Function> getByPrefixes(Collection<String> prefixes) {
        // Runs one query per non-blank prefix and appends the results in prefix order; a function
        // that matches two prefixes appears once for each.
        List<Function> functions = new ArrayList<>();
        if (prefixes != null) {
            for (String prefix : prefixes) {
                if (StringUtils.isNotBlank(prefix)) {
                    functions.addAll(functionRepo.findByUrlStartingWith(prefix, defaultSort));
                }
            }
        }
        return functions;
    }
}
