/*
 * Runs consistency checks over account and authorization data and resets passwords in bulk.
 * inspectErrorData sends HQL through the shared GenericDao in several passes: tree rows that are
 * their own parent, relation rows with a null link, relation rows pointing at no existing entity,
 * duplicate treeCodes, and treeCodes that do not extend their parent's. Each finding becomes a
 * JSON object with error type, entity class and entity guid keys, and all findings go into one
 * array. The two validateRelationExist overloads and validateTreeCode are per-record helpers for
 * the later passes. initUserPwd drives UserSvc to give every user it returns the same password.
 */
package com.melnelor.dcc.security.system.misc.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.dcc.security.account.entity.OrgEntity;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.authorization.impl.jpa.AceEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigRepo;
import com.melnelor.dcc.security.authorization.impl.jpa.AppManagerEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmManagerEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmOrgEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.system.misc.api.MiscSvc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class MiscSvcImpl implements MiscSvc {

    @Autowired
    ApplicationContext applicationContext;

    Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    GenericDao genericDao;

    @Resource
    AppHealthConfigRepo appHealthConfigRepo;

    @Resource
    UserSvc userSvc;

    /**
     * Returns a JSONArray in which an empty array means no check found anything; no check stops at
     * a finding, so one bad row can appear in more than one pass.
     */
    @Override
    public Object inspectErrorData() {
        JSONArray jsonArray = new JSONArray();
        //树形数据检查，不可以有树形结构内得 parentGuid = guid,即:本人为自己的上级
        Class[] treeClazzes = {OrgEntity.class, RoleEntity.class, FunctionEntity.class };
        for(Class treeClass : treeClazzes){
            String className = treeClass.getSimpleName();
            // Simple class names go straight into HQL, so each class must be mapped under its
            // simple name; OrgEntity gives "select guid from OrgEntity where guid = parentGuid".
            String hql = String.format("select guid from %s where guid = parentGuid", className);
            List<String> errorTreeData = genericDao.query(String.class, hql);
            if(CollectionUtils.isNotEmpty(errorTreeData)) {
                for (Object errorDataGuid : errorTreeData) {
                    JSONObject jsonObject = new JSONObject();
                    jsonArray.add(jsonObject);
                    jsonObject.put("数据错误类型","树形数据的parentGuid=guid");
                    jsonObject.put("实体类", treeClass.getSimpleName());
                    jsonObject.put("实体标识", errorDataGuid);
                }
            }
        }
        //检查关系表
        Object[][] relations ={
                {OrgUserEntity.class, "userGuid", UserEntity.class, "orgGuid", OrgEntity.class},
                {RoleMemberEntity.class, "roleGuid", RoleEntity.class, "memberGuid", new Class[]{RoleEntity.class, UserEntity.class}},
                {RealmManagerEntity.class, "userGuid", UserEntity.class, "realmGuid", RealmEntity.class},
                {AppManagerEntity.class,"userGuid", UserEntity.class, "appGuid", AppEntity.class},
                {AceEntity.class, "subjectGuid", new Class[]{UserEntity.class, RoleEntity.class}, "resourceGuid", FunctionEntity.class},
                {RealmOrgEntity.class, "realmGuid", RealmEntity.class, "orgGuid", OrgEntity.class },
        };

        // Each relations row is laid out as relation class, first link field, target Class or
        // Class[] for it, second link field, target Class or Class[] for it; indexes 1 and 3 are
        // used both in HQL and for reflection, and indexes 2 and 4 go to validateRelationExist.
        for(Object[] relationMetas : relations){
            Class relationClass = (Class) relationMetas[0];
            String relationClassName = relationClass.getSimpleName();
            // A row is reported here when either link is null, for example an OrgUserEntity whose
            // userGuid is null.
            String hql = String.format("select guid from %s where %s is null or %s is null", relationClassName, relationMetas[1], relationMetas[3]);
            List<String> errorRelationDatas = genericDao.query(String.class, hql);
            if(errorRelationDatas != null) {
                if (CollectionUtils.isNotEmpty(errorRelationDatas)) {
                    for (Object errorRelationGuid : errorRelationDatas) {
                        JSONObject jsonObject = new JSONObject();
                        jsonArray.add(jsonObject);
                        jsonObject.put("数据错误类型","关联关系表中关联数据为空");
                        jsonObject.put("实体类", relationClassName);
                        jsonObject.put("实体标识", errorRelationGuid);
                    }
                }
            }
            //检查指向数据是否存在
            hql = String.format("from %s where %s is not null and %s is not null", relationClass.getSimpleName(), relationMetas[1], relationMetas[3]);
            // Only rows with both links set are loaded, so the existence check never looks up a
            // null guid and rows already reported as null are not reported again.
            List<Object> otherRelationData = genericDao.query(relationClass, hql);
            if(otherRelationData != null) {
                if (CollectionUtils.isNotEmpty(otherRelationData)) {
                    for (Object relationRecord : otherRelationData) {
                        String attributeName = (String) relationMetas[1];
                        Object clazzes = relationMetas[2];
                        //检查第一对关联数据是否存在
                        validateRelationExist(jsonArray, relationClass, relationRecord, attributeName, clazzes);
                        //检查第二对关联数据是否存在
                        attributeName = (String) relationMetas[3];
                        // Both links are checked independently, so a row whose user and org are
                        // both missing yields two entries.
                        clazzes = relationMetas[4];
                        validateRelationExist(jsonArray, relationClass, relationRecord, attributeName, clazzes);
                    }
                }
            }
        }

        //检查一些实体的树形结点编号，如TreeCode, 不能重复
        Object[][] treeCodeValidationMetas = {
                {OrgEntity.class, "state=1"},       //只检查状态为1的组织
                {FunctionEntity.class, null}
        };

        // For OrgEntity the state=1 filter is added to every query in this loop, so orgs in other
        // states are neither counted as duplicates nor checked against a parent; FunctionEntity
        // has no filter.
        for(Object[] treeMeta : treeCodeValidationMetas){
            StringBuffer strHql = new StringBuffer("Select treeCode from ");
            String and = " and ";
            // The constant " where 1 = 1" lets the optional filter and later conditions all be
            // appended with " and ".
            strHql.append(((Class)treeMeta[0]).getSimpleName()).append(" where 1 = 1");
            if(treeMeta[1] != null){
                strHql.append(and).append(treeMeta[1]);
            }
            // Finds each treeCode held by more than one row; two orgs both coded 001002 give one
            // value here.
            strHql.append(" group by treeCode having count(treeCode) > 1");
            List<String> errorTreeCodes = genericDao.query(String.class, strHql.toString());
            if(CollectionUtils.isNotEmpty(errorTreeCodes)) {
                strHql.setLength(0);
                strHql.append("select guid from ").append(((Class)treeMeta[0]).getSimpleName()).append(" where 1 = 1");
                if(treeMeta[1] != null){
                    strHql.append(and).append(treeMeta[1]);
                }
                strHql.append(and).append("treeCode in ?1");

                // The duplicate codes are bound as a list to ?1 so every row holding one is
                // reported, not one per code; in the example above both orgs appear.
                List<String> errorGuids = genericDao.query(String.class, strHql.toString(), errorTreeCodes);
                for (String guid : errorGuids) {
                    JSONObject jsonObject = new JSONObject();
                    jsonArray.add(jsonObject);
                    jsonObject.put("数据错误类型","TreeCode重复");
                    jsonObject.put("实体类", ((Class) treeMeta[0]).getSimpleName());
                    jsonObject.put("实体标识", guid);
                }
            }

            //解析TreeCode是不是正确,含父级树形
            strHql.setLength(0);
            // Reloads the full filtered list to compare each row's treeCode with its parent's.
            strHql.append("from ").append(((Class)treeMeta[0]).getSimpleName()).append(" where 1 = 1");
            if(treeMeta[1] != null){
                strHql.append(and).append(treeMeta[1]);
            }
            List entities = genericDao.query((Class) treeMeta[0], strHql.toString());
            try {
                // Fields are read by reflection so one loop serves both classes; each class must
                // have guid, parentGuid and treeCode fields.
                Field guidField = BeanUtil.getField((Class) treeMeta[0],"guid");
                Field parentGuidField = BeanUtil.getField((Class) treeMeta[0],"parentGuid");
                Field treeCodeField = BeanUtil.getField((Class) treeMeta[0],"treeCode");
                guidField.setAccessible(true);
                parentGuidField.setAccessible(true);
                treeCodeField.setAccessible(true);
                if(CollectionUtils.isNotEmpty(entities)){
                    for(Object entity : entities) {
                        String parentGuid = (String) parentGuidField.get(entity);
                        String currentGuid = (String) guidField.get(entity);
                        // Rows with a blank parentGuid are treated as roots and skipped, so their
                        // own treeCode is not checked in this pass.
                        if (StringUtils.isNotBlank(parentGuid)) {
                            String treeCode = (String) treeCodeField.get(entity);
                            // The parent is found by scanning the whole loaded list; a parent left
                            // out by the filter, such as an org whose state is not 1, is never
                            // found and its children go unchecked.
                            for (Object parent : entities) {
                                String guid = (String) guidField.get(parent);
                                if (StringUtils.equals(guid, parentGuid)) {
                                    String parentTreeCode = (String) treeCodeField.get(parent);
                                    JSONObject json = validateTreeCode(currentGuid, ((Class) treeMeta[0]).getSimpleName(), treeCode, parentTreeCode);
                                    if (json != null) {
                                        jsonArray.add(json);
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (NullPointerException e){
                // A NullPointerException ends only this class's parent check; findings already
                // added stay and the outer loop moves on to the next class.
                logger.error("检查TreeCode数据出现错误.将忽略TreeCode数据检查");
            } catch (IllegalAccessException e) {
                logger.error("检查TreeCode数据出现错误.将忽略TreeCode数据检查");
            }

        }

        // Findings are ordered by pass, then by class within each pass.
        return jsonArray;
    }

    /**
     * Sets login and sign passwords and both confirmations to pwd for every user findNormal
     * returns. One DTO is reused and only its userGuid changes, so changePwd runs once per user in
     * list order; a null or empty list does nothing.
     */
    @Override
    public void initUserPwd(String pwd) {
        List<User> users = userSvc.findNormal();
        if(CollectionUtils.isNotEmpty(users)){
            PwdChangeDTO pwdChangeDTO = new PwdChangeDTO();
            pwdChangeDTO.setNewLoginPwd(pwd);
            pwdChangeDTO.setConfirmLoginPwd(pwd);
            pwdChangeDTO.setNewSignPwd(pwd);
            pwdChangeDTO.setConfirmSignPwd(pwd);
            for(User user : users){
                pwdChangeDTO.setUserGuid(user.getGuid());
                userSvc.changePwd(pwdChangeDTO, true);
            }
        }
    }

    /**
     * Each tree level adds exactly three characters to its parent's code. A three-character code
     * under a blank parent code is accepted, and so is a code three longer than a non-blank parent
     * code that starts with it: parent 001 with child 001004 passes, while 002004 or 0010004
     * fails. Returns null when valid, otherwise an error object naming the child's guid.
     */
    JSONObject validateTreeCode(String guid, String entityClassName, String treeCode, String parentTreeCode){
        if(StringUtils.isBlank(parentTreeCode) && treeCode.length() == 3){
            return null;
        }
        if(StringUtils.isNotBlank(parentTreeCode) && StringUtils.isNotBlank(treeCode)){
            if(treeCode.length() - 3 == parentTreeCode.length()){
                if(treeCode.startsWith(parentTreeCode)){
                    return null;
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("数据错误类型", "TreeCode指向错误,所指的Parent不正确");
        jsonObject.put("实体类", entityClassName);
        jsonObject.put("实体标识", guid);
        return jsonObject;
    }

    /**
     * Dispatches on the target entry from the relations table: a single Class goes to the varargs
     * overload as a one-element array and a Class[] goes as is; a null or other value checks
     * nothing. Appends to jsonArray only when an error comes back.
     */
    void validateRelationExist(JSONArray jsonArray, Class relationClass, Object relationRecord, String attributeName, Object clazzes){
        JSONObject errorDesc = null;
        if (clazzes != null) {
            //如果是单个类型,进行单一类型验证
            if (clazzes instanceof Class) {
                errorDesc = validateRelationExist(relationClass, relationRecord, attributeName, (Class) clazzes);
            }
            //如果是数组，进行多个类型验证
            if (clazzes instanceof Class[]) {
                errorDesc = validateRelationExist(relationClass, relationRecord, attributeName, (Class[]) clazzes);
            }
        }
        if (errorDesc != null)
            jsonArray.add(errorDesc);
    }

    /**
     * 检查关联关系,判断对应的关联数据是否存在
     * @param associationClass 关系表实体类
     * @param relationRecord 关系表记录
     * @param relationField 关联字段
     * @param entityClasses 实体类
     * @return 关联数据不存在时返回错误描述,否则为null
     */
    JSONObject validateRelationExist(Class associationClass, Object relationRecord, String relationField, Class... entityClasses){
        try {
            // A null or empty class list means nothing to check, and null is returned.
            if(entityClasses != null && entityClasses.length > 0) {
                Field field = BeanUtil.getField(associationClass, relationField);
                field.setAccessible(true);
                String guidEntity = (String) field.get(relationRecord);
                long entityCount = 0;
                List<String> entityClassNames = new ArrayList<>();
                // Classes are tried in order and the search stops at the first hit, so a
                // RoleMemberEntity memberGuid found in RoleEntity never queries UserEntity; an
                // error is raised only when every listed class has zero rows for that guid.
                for (Class entityClass : entityClasses) {
                    String className = entityClass.getSimpleName();
                    entityClassNames.add(className);
                    String hql = String.format("from %s where guid = ?1", className);
                    // The link's guid is bound to ?1, so the count is how many rows of this class
                    // carry it.
                    long count = genericDao.count(hql, guidEntity);
                    if (count > 0) {
                        entityCount = count;
                        break;
                    }
                }
                if (entityCount == 0) {
                    JSONObject jsonObject = new JSONObject();
                    // The reported identifier is the relation row's own guid, not the missing
                    // target's guid.
                    Field guidField = BeanUtil.getField(associationClass, "guid");
                    guidField.setAccessible(true);
                    String guid = (String) guidField.get(relationRecord);
                    // The message lists every class name searched, written as a JSON array, for
                    // example ["RoleEntity","UserEntity"].
                    jsonObject.put("数据错误类型",
                            String.format("关系表%s对应的实体表[%s]中没有数据", associationClass.getSimpleName(), JSON.toJSONString(entityClassNames)));
                    jsonObject.put("实体类", associationClass.getSimpleName());
                    jsonObject.put("实体标识", guid);
                    return jsonObject;
                }
            }
        } catch (IllegalAccessException e) {
            // On an access failure the record is logged as JSON and treated as valid, since null
            // is returned below.
            logger.error("检查关联关系数据出现错误,访问的实体[{}]中属性[{}]出现错误,数据为[{}],所以将会跳过对它的数据检查",
                    associationClass.getSimpleName(), relationField, JSON.toJSONString(relationRecord));
        }
        return null;
    }


}
