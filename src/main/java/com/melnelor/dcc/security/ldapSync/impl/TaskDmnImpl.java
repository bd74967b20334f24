/*
 * Maintains sync-task records and turns a task's text settings into a parsed TaskHelper. genHelper
 * checks each mapping string against a regular expression and splits it into LDAP-side and
 * database-side name arrays. It parses value definitions of the form field@method(param) into
 * FieldDefinitionMeta objects and rejects unknown methods. add and modify call genHelper only as a
 * check before field validation and save, so a malformed setting aborts the write with a
 * BusinessException. duplicate saves a renamed copy of a stored task, and appDeleteCheck blocks
 * deleting apps that still own tasks.
 */
package com.melnelor.dcc.security.ldapSync.impl;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dcc.security.ldap.LdapGenericDao;
import com.melnelor.dcc.security.ldapSync.api.Task;
import com.melnelor.dcc.security.ldapSync.api.TaskDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDetailDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskRepo;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 同步任务领域逻辑接口实现
 */
@Service
@Transactional(propagation = Propagation.REQUIRED)
public class TaskDmnImpl extends GenericDmnImpl<TaskEntity, Integer> implements TaskDmn {

    @Resource
    TaskRepo taskRepo;

    @Resource
    LdapGenericDao ldapDao;

    @Resource
    TaskLogDmn logDmn;

    @Resource
    TaskLogDetailDmn logDetailDmn;

    /**
     * Used by getByAppGuid so tasks come back in ascending sortNo order.
     */
    private static Sort DEFAULT_SORT = Sort.by(Sort.Direction.ASC, new String[]{"sortNo"});

    @Resource
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    @Override
    public String getEntityName() {
        return "同步任务";
    }

    @Override
    public GuidCrudRepository<TaskEntity, Integer> getRepository() {
        return taskRepo;
    }

    /**
     * Builds one meta per definition, index for index. A definition without @ becomes a plain
     * field name. One with @ must have a ( after the @ and a ) after the (. For example,
     * "ts@datetime(yyyy)" gives fieldName "ts", methodName "datetime" and methodParam "yyyy".
     * "id@guid(x)" gives fieldName "id" and a null param, because guid, md5 and sha discard any
     * parameter.
     */
    private FieldDefinitionMeta[] genFieldDefinitionMetas(String[] fieldDefinitions) {
        FieldDefinitionMeta[] metas = new FieldDefinitionMeta[fieldDefinitions.length];
        String definition;
        for (int i = 0; i < fieldDefinitions.length; i++) {
            definition = fieldDefinitions[i];
            metas[i] = new FieldDefinitionMeta();
            metas[i].definition = definition;
            int methodFlagIndex = definition.indexOf("@");
            if (methodFlagIndex >= 0) { //如果有方法
                int openParenthesisIndex = definition.indexOf("(");
                int closeParenthesisIndex = definition.indexOf(")");
                // Rejects a missing (, a ) that is missing or comes before the (, and a ( at or
                // before the @. indexOf finds the first occurrence, so a ( earlier in the field
                // name also fails here.
                if (openParenthesisIndex < 0 || closeParenthesisIndex < openParenthesisIndex || (openParenthesisIndex - methodFlagIndex) < 1) {
                    throw new BusinessException("字段定义[{0}]中的函数定义错误：应为@methodName()或@methodName(methodParam)", new Object[]{definition});
                }

                String methodName = definition.substring(methodFlagIndex + 1, openParenthesisIndex).trim();
                String methodParam = definition.substring(openParenthesisIndex + 1, closeParenthesisIndex).trim();
                // The switch compares the lower-cased name, but methodName stored below keeps the
                // caller's casing.
                switch (methodName.toLowerCase()) {
                    case "guid":
                    case "md5":
                    case "sha":
                        methodParam = null;
                        break;
                    case "datetime":
                    case "datetime_oracle":
                    case "sql":
                    case "sequence":
                        // An empty parameter, as in @sequence(), is stored as null rather than an
                        // empty string.
                        if (methodParam.length() == 0) {
                            methodParam = null;
                        }
                        break;
                    case "aes":
                    case "deaes":
                    case "deaes_md5":
                    case "deaes_sha":
                    case "deaes_md5_tds":
                    case "deaes_sha_tds":
                        if (methodParam.length() == 0) {
                            methodParam = null;
                        }
                        break;
                    default:
                        throw new BusinessException("不支持[{0}]中的字段函数[{1}]，已支持函数为@guid、@datetime、@datetime_oracle、@sequence、@md5、@sha、@aes、@deaes、@deaes_md5、@deaes_sha、@deaes_md5_tds、@deaes_sha_tds", new Object[]{definition, methodName});
                }

                // The field name is everything before the @ and is not trimmed, so "a @guid()"
                // keeps the space in "a ".
                metas[i].fieldName = definition.substring(0, methodFlagIndex);
                metas[i].methodName = methodName;
                metas[i].methodParam = methodParam;
            } else {
                metas[i].fieldName = definition;
            }
        }
        return metas;
    }

    /**
     * 生成Helper，在add和modify中运行
     */
    @Override
    public TaskHelper genHelper(Task task) {
        TaskHelper helper = new TaskHelper();

        //实体匹配的ldap字段名称、db字段名
        checkEntityMatchFieldsMap(task.getEntityMatchFieldsMap());
        // Indexing [0] and [1] relies on the check above, which requires names on both sides of a
        // single =. For example, "uid+cn=code+name" yields {uid, cn} for LDAP and {code, name} for
        // the database.
        String[][] entityMatchFields = splitMatchFields2array(task.getEntityMatchFieldsMap());
        helper.setEntityMatchLdapAttrNames(entityMatchFields[0]);
        helper.setEntityMatchDbColumnNames(entityMatchFields[1]);

        //db或ldap独有属性字段，带函数形式
        checkLdapSpecialAttrs(task.getLdapSpecialAttrs());
        // [0] is stored as the attribute names and [1] is parsed into metas, so each value there
        // may carry an @method(param) suffix that must be a supported function.
        String[][] ldapSpecialAttrs = splitLdapSpecialAttrs2Array(task.getLdapSpecialAttrs());
        helper.setLdapSpecialAttrNames(ldapSpecialAttrs[0]);
        helper.setLdapSpecialAttrMetas(genFieldDefinitionMetas(ldapSpecialAttrs[1]));
        checkDbSpecialColumns(task.getDbSpecialColumns());
        String[][] dbSpecialColumns = splitDbSpecialColumns2Array(task.getDbSpecialColumns());
        helper.setDbSpecialColumnNames(dbSpecialColumns[0]);
        helper.setDbSpecialColumnMetas(genFieldDefinitionMetas(dbSpecialColumns[1]));

        //3、过滤条件处理
        helper.setFilterConditions(splitDbSpecialColumns2Array(task.getSyncFilterConditions()));

        //4、getSyncTreeObjFields
        String[] treeMap = StringUtil.split(task.getAppGenerateTreeFieldMap(), "=");
        // A tree mapping must split on = into exactly two parts, parent first and child second, as
        // in "pid=id". If the split yields nothing, no tree map is set on the helper.
        if (!ArrayUtils.isEmpty(treeMap)) {
            if (treeMap.length != 2) {
                throw new BusinessException("树形字段映射字符串格式错误，正确格式为：上级字段名=本级字段名");
            }
            TreeFieldMap treeFieldMap = new TreeFieldMap();
            treeFieldMap.parent = treeMap[0];
            treeFieldMap.child = treeMap[1];
            helper.setTreeFieldMap(treeFieldMap);
        }

        //4、处理同步mapping数组
        if (task.getSyncType() == 1) {
            //左边为ldap
            checkSyncFieldMaps(task.getSyncFieldMaps());
            // Both sides' definitions are kept as raw strings and also parsed into metas, so a
            // @method(param) on either side is checked here.
            String[][] syncFields = getSyncFields(task.getSyncFieldMaps());
            helper.setSyncLdapAttrDefinitions(syncFields[0]);
            helper.setSyncLdapAttrMetas(this.genFieldDefinitionMetas(syncFields[0]));
            helper.setSyncDbColumnDefinitions(syncFields[1]);
            helper.setSyncDbColumnMetas(this.genFieldDefinitionMetas(syncFields[1]));
        } else if (task.getSyncType() == 2) {
            // Member matching uses the same pattern and splitter as entity matching. A syncType
            // other than 1 or 2 adds nothing further to the helper.
            checkMemberMatchFieldsMap(task.getMemberMatchFieldsMap());
            String[][] memberMatchFields = splitMatchFields2array(task.getMemberMatchFieldsMap());
            helper.setMemberMatchLdapAttrNames(memberMatchFields[0]);
            helper.setMemberMatchDbColumnNames(memberMatchFields[1]);
        }
        return helper;
    }

    /**
     * 获取参照关联映射的字段定义
     *
     * @param entityMatchFieldsMapString
     * @return 第0个为ldap数组，第1个为db数组
     */
    public String[][] splitMatchFields2array(String entityMatchFieldsMapString) {
        // Input is expected to have passed one of the match-map checks. Without an =, reading [1]
        // throws ArrayIndexOutOfBoundsException, and null input throws NullPointerException.
        // Spaces are not trimmed, so "uid = code" yields "uid " and " code".
        String[] fieldsString = entityMatchFieldsMapString.split("=");
        return new String[][]{fieldsString[0].split("\\+"), fieldsString[1].split("\\+")};
    }

    /**
     * db独有字段
     * 1，字段之间逗号分割
     * 2，字段名和字段值中间等号分割
     * 3，字段名不能为空，字段值可以为空。
     * 4，字段值如果是@函数,则为特殊处理。
     *
     * @param dbSpecialColumnsString
     */
    public void checkDbSpecialColumns(String dbSpecialColumnsString) {
        // Accepts comma-separated name=value pairs. Names are word characters with optional
        // surrounding spaces, and values are anything without a comma. So "a=,b=@guid()" passes,
        // while "=x" or a value containing a comma fails. A blank string skips the check.
        if (!StringUtil.isBlank(dbSpecialColumnsString) && !dbSpecialColumnsString.matches("\\s*\\w+\\s*=[^,]*" + "(,\\s*\\w+\\s*=[^,]*)*")) {
            throw new BusinessException("db独有字段设置字符串格式错误，正确格式为：字段名1=字段值1[,字段名2=字段值2]...[,字段名y=字段值y]，其中字段值如果为@guid,则系统将自动生成guid进行填充，每个@guid都会生成不同的uuid；字段名不能为空，字段值可以为空。");
        }
    }

    /**
     * 获取独有字段
     *
     * @param dbSpecialColumnsString db独有字段，1，字段之间逗号分割；2，字段名和字段值中间等号分割\字段名不能为空，字段值可以为空。
     * @return 字段名和字段定义的数组， [0]为字段名，[1]为字段值
     */
    public String[][] splitDbSpecialColumns2Array(String dbSpecialColumnsString) {
        return StringUtil.splitMapsString2array(dbSpecialColumnsString, ",", "=");
    }


    /**
     * ldap独有字段
     * 1，字段之间逗号分割
     * 2，字段名和字段值中间等号分割
     * 3，字段名不能为空，字段值可以为空。
     * 4，字段值如果是@函数,则为特殊处理。
     *
     * @param ldapSpecialAttrsString ldap独有字段，1，字段之间逗号分割；2，字段名和字段值中间等号分割\字段名不能为空，字段值可以为空。
     */
    public void checkLdapSpecialAttrs(String ldapSpecialAttrsString) {
        // Uses the same pattern as checkDbSpecialColumns, so the same examples pass and fail here.
        if (!StringUtil.isBlank(ldapSpecialAttrsString) && !ldapSpecialAttrsString.matches("\\s*\\w+\\s*=[^,]*" + "(,\\s*\\w+\\s*=[^,]*)*")) {
            throw new BusinessException("ldap独有属性设置字符串格式错误，正确格式为：属性名1=属性值1[,属性名2=属性值2]...[,属性名x=属性值x]，其中属性值如果为@guid,则系统将自动生成guid进行填充，每个@guid都会生成不同的uuid；属性名不能为空，属性值可以为空。");
        }
    }

    /**
     * 获取独有字段
     *
     * @param ldapSpecialAttrsString ldap独有字段1，字段之间逗号分割；2，字段名和字段值中间等号分割\字段名不能为空，字段值可以为空。
     * @return 字段名和字段定义的数组， [0]为字段名，[1]为字段值
     */
    public String[][] splitLdapSpecialAttrs2Array(String ldapSpecialAttrsString) {
        return StringUtil.splitMapsString2array(ldapSpecialAttrsString, ",", "=");
    }


    /**
     * 同步映射字段字符串格式：
     * 左边为ldap
     * 1、字段之间逗号分割。
     * 2、左右字段名用等号分割。
     * 格式不符时目前不报错。
     */
    public void checkSyncFieldMaps(String fieldMapsString) {
        if (fieldMapsString == null) {
        } else if (!fieldMapsString.matches("\\s*\\w+\\s*=\\s*\\w+\\s*" + "(,\\s*\\w+\\s*=\\s*\\w+\\s*)*")) {
        }
    }


    /**
     * 检查实体匹配字段字符串是否正确，必须有值。
     * 1、左右都必须存在，且都必须下面匹配
     * 2、字段之间加号分割
     */
    public void checkEntityMatchFieldsMap(String fieldsMap) {
        // Both sides need at least one word-character name, with names joined by + and exactly one
        // =. For example, "uid+cn=code" passes, while "uid=", "=code" and null all throw.
        if (fieldsMap == null || !fieldsMap.matches("\\s*\\w+\\s*(\\+\\s*\\w+\\s*)*=\\s*\\w+\\s*(\\+\\s*\\w+\\s*)*")) {
            throw new BusinessException("实体匹配映射字符串格式错误，正确格式为：ldap属性名1[+ldap属性名2]...[+ldap属性名m]=数据库字段名1[+数据库字段名2]...[+数据库字段名n]");
        }
    }

    /**
     * 检查成员匹配字段字符串是否正确，必须有值。
     * 1、左右都必须存在，且都必须下面匹配
     * 2、字段之间加号分割
     */
    public void checkMemberMatchFieldsMap(String fieldsMap) {
        // Uses the same pattern as entity matching; null is rejected because member matching needs
        // a value.
        if (fieldsMap == null || !fieldsMap.matches("\\s*\\w+\\s*(\\+\\s*\\w+\\s*)*=\\s*\\w+\\s*(\\+\\s*\\w+\\s*)*")) {
            throw new BusinessException("成员匹配映射字符串格式错误，正确格式为：ldap属性名1[+ldap属性名2]...[+ldap属性名m]=数据库字段名1[+数据库字段名2]...[+数据库字段名n]");
        }
    }

    /**
     * 获取同步字段
     *
     * @return 第0个为ldap数组，第1个为db数组
     */
    public String[][] getSyncFields(String syncFieldMapsString) {
        return StringUtil.splitMapsString2array(syncFieldMapsString, ",", "=");
    }

    /**
     * 把部分用户输入的字段转为小写。
     *
     * @param entity
     * @return
     */
    public TaskEntity toLowerCase(TaskEntity entity) {
        // Each getter must return non-null or toLowerCase throws. Mapping strings are lowered as a
        // whole, so method names and parameters inside special attrs change case too, as in
        // "@datetime(HH)" becoming "@datetime(hh)".
        entity.setLdapEntityContainerDn(entity.getLdapEntityContainerDn().toLowerCase());//ldap的dn
        entity.setLdapEntityClass(entity.getLdapEntityClass().toLowerCase());//ldap的实体类别
        entity.setLdapEntityRdnAttr(entity.getLdapEntityRdnAttr().toLowerCase());//ldap的主键名称
        entity.setEntityMatchFieldsMap(entity.getEntityMatchFieldsMap().toLowerCase()); //字段名称
        entity.setSyncFieldMaps(entity.getSyncFieldMaps().toLowerCase());//字段名称
        entity.setLdapSpecialAttrs(entity.getLdapSpecialAttrs().toLowerCase());
        entity.setDbSpecialColumns(entity.getDbSpecialColumns().toLowerCase());
        return entity;
    }

    /**
     * 新增
     */
    public TaskEntity add(String appGuid, Task task) {
        TaskEntity entity;
        // An entity passed in is saved as it is rather than copied, so the caller's object
        // receives the appGuid and initials set below.
        if (task instanceof TaskEntity) {
            entity = (TaskEntity) task;
        } else {
            entity = BeanHelper.copyProperties(task, TaskEntity.class);
        }
        // A blank appGuid keeps whatever appGuid the task already carried.
        if (StringUtils.isNotBlank(appGuid)) {
            entity.setAppGuid(appGuid);
        }
        entity.setPinyinInitials(StringUtil.getPinyinInitials(task.getName(), false));
        // The returned helper is discarded; the call parses the settings only so that a malformed
        // mapping throws before validation and save.
        this.genHelper(entity);//验证
        fieldValidateDefinitionDmn.validate(entity, getEntityName());
        return super.save(entity);
    }

    public TaskEntity duplicate(String guid) {
        // loadByGuid comes from the generic base, and its result feeds only the property copy
        // below.
        Task src = loadByGuid(guid);
        TaskEntity target = BeanHelper.copyProperties(src, TaskEntity.class);
        // Clearing id and guid keeps the copy from carrying the source's identity into the save.
        // The name gets a prefix, and its initials are recomputed from the new name.
        target.setId(null);
        target.setGuid(null);
        target.setName("复制:" + target.getName());
        target.setPinyinInitials(StringUtil.getPinyinInitials(target.getName(), false));
        return super.save(target);
    }

    /**
     * 修改
     */
    public TaskEntity modify(String guid, Task task) {
        // Properties copied from the input; id and guid are absent, and guid is reassigned below
        // from the path argument.
        String[] updateField = new String[]{
                "name", "pinyinInitials", "sortNo", "isEnabled", "appGuid", "remark",
                "syncType", "syncDirection", "syncConflitStrategy",
                "dbTable", "syncFilterConditions", "appGenerateTreeFieldMap",
                "ldapEntityContainerDn", "ldapEntityClass", "ldapEntityRdnAttr", "entityMatchFieldsMap", "syncFieldMaps",
                //db or ldap 独有字段
                "ldapSpecialAttrs", "dbSpecialColumns",
                "ldapEntityMemberAttr", "ldapMemberClass", "ldapMemberContainerDn", "ldapMemberRdnAttr", "memberMatchFieldsMap"
        };
        TaskEntity entity = loadByGuid(guid);
        BeanHelper.copyProperties(task, entity, updateField);
        entity.setGuid(guid);
        entity.setPinyinInitials(StringUtil.getPinyinInitials(task.getName(), false));
        // Validates the merged entity, so a setting left unchanged but stored in an invalid form
        // also blocks the modify.
        this.genHelper(entity);//验证
        fieldValidateDefinitionDmn.validate(entity, getEntityName());
        return super.save(entity);
    }

    @Override
    public List getByAppGuid(String appGuid) {
        // An empty appGuid returns every task rather than none.
        if (StringUtil.isEmpty(appGuid)) {
            return taskRepo.findAll(DEFAULT_SORT);
        }
        return taskRepo.findByAppGuid(appGuid, DEFAULT_SORT);
    }

    @Override
    public void addMember(String guid, String memberGuid) {

    }

    @Override
    public int countTaskChildren(Collection<String> guids) {
        int count = 0;
        // An empty or null collection counts as zero without a query, and the long count is
        // narrowed to int.
        if (!CollectionUtils.isEmpty(guids)) {
            count = (int) taskRepo.countByAppGuidIn(guids);
        }
        return count;
    }

    @Override
    public void appDeleteCheck(Collection<String> guids) {
        // Throws if any given app still owns a task. The message lists all the given guids as
        // JSON, not only those that have tasks.
        if (this.countTaskChildren(guids) > 0) {
            throw new BusinessException("AppGuids={0}中存在有任务的App，因此不能删除。", new Object[]{JSON.toJSONString(guids)});
        }
    }
}
