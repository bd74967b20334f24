/*
 * Synchronizes entities or membership relations between an LDAP directory and an application data
 * store, which is a JDBC table, a REST service, or a notification endpoint depending on the app's
 * access type. sync loads a task and its app, dispatches to entitySync or memberSync, and writes
 * the TaskLogEntity and the app's last sync time in its finally block. Both sync paths read both
 * sides, key each record by its concatenated match values (prefixed with ancestor keys for trees),
 * and split the records into LDAP-only, store-only and conflicting lists. Those lists are renamed
 * with copyValue, filled with generated values, checked for required fields and written in the
 * direction the task selects, with each outcome added as a detail on the shared log. add and
 * modify save a task and then check its attribute names against the directory.
 */
package com.melnelor.dcc.security.ldapSync.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.bdf.common.jdbc.JdbcExecuter;
import com.melnelor.bdf.common.jdbc.RecordMap;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.DateUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.ldap.LdapGenericDao;
import com.melnelor.dcc.security.ldap.LdapHelper;
import com.melnelor.dcc.security.ldapSync.api.SyncApp;
import com.melnelor.dcc.security.ldapSync.api.SyncAppDmn;
import com.melnelor.dcc.security.ldapSync.api.SyncSvc;
import com.melnelor.dcc.security.ldapSync.api.Task;
import com.melnelor.dcc.security.ldapSync.api.TaskDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDetailDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskRepo;
import com.melnelor.dcc.security.util.HttpRequestHelper;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Spring service whose public methods run in a transaction that joins an existing one or starts a
 * new one (REQUIRED); unchecked exceptions such as BusinessException roll it back under Spring's
 * default rules.
 */
@Service
@Transactional(propagation = Propagation.REQUIRED)
public class SyncSvcImpl implements SyncSvc {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Injected collaborators: the domain services load and persist tasks, apps and logs, and
     * ldapDao performs the directory reads and writes on a connection that the calling method
     * opens and closes.
     */
    @Resource
    TaskRepo taskRepo;

    @Resource
    LdapGenericDao ldapDao;

    @Resource
    TaskLogDmn logDmn;

    @Resource
    TaskLogDetailDmn logDetailDmn;

    @Resource
    SyncAppDmn syncAppDmn;

    @Resource
    TaskDmn taskDmn;

    /**
     * Separator placed between an ancestor's key and its descendant's key when tree records are
     * keyed by their full path, e.g. ancestor key "a" and own key "b" give "a<---->b"; rowList2map
     * and entryList2map both use it, so tree keys from the two sides can be equal.
     */
    protected static final String ENTRY_CONNECTOR = "<---->";

    @Override
    public TaskEntity add(String appGuid, Task task) {
        // The task is saved before its attributes are checked, so a failing check depends on the
        // surrounding transaction rolling the save back.
        TaskEntity taskEntity = taskDmn.add(appGuid, task);
        checkLdapAttr(appGuid, task);
        return taskEntity;
    }

    @Override
    public TaskEntity modify(String appGuid, Task task) {
        // Same order as add: save first, then check; a BusinessException from the check leaves the
        // rollback to the transaction.
        TaskEntity taskEntity = taskDmn.modify(appGuid, task);
        checkLdapAttr(appGuid, task);
        return taskEntity;
    }

    /**
     * Each LDAP attribute name the task refers to (synced, match and special) has to be one of the
     * attributes the directory reports for the task's object class; the first name that is not
     * found aborts with a BusinessException naming it. The connection comes from the app's
     * settings and is closed by try-with-resources.
     */
    void checkLdapAttr(String appGuid, Task taskEntity) {
        TaskHelper helper = taskDmn.genHelper(taskEntity);
        try (LDAPConnection ldapConnection = getLdapConnection(syncAppDmn.loadByGuid(appGuid))) {
            String[] ldapAttrs = ldapDao.getObjectAttributes(ldapConnection, taskEntity.getLdapEntityClass());
            // The merge order only decides which missing name is reported first; the check is an
            // exact, case-sensitive contains.
            String[] confAttr = ArrayUtil.merge(ArrayUtil.merge(helper.getSyncLdapAttrNames(),
                            helper.getEntityMatchLdapAttrNames()), helper.getLdapSpecialAttrNames());
            for (String attr : confAttr) {
                if (!ArrayUtils.contains(ldapAttrs, attr)) {
                    throw new BusinessException("任务中配置的属性不正确，因为没有在Ldap中找到属性[{0}]", attr);
                }
            }
        }
    }

    /**
     * Links each row to the first row whose child column value equals this row's parent column
     * value, building the tree that rowList2map walks for path keys. Both lookups use the
     * lowercase form of the configured column names, and the nested scan costs n squared
     * comparisons. Rows whose parent value matches no row get no parent link here; with a null
     * treeFieldMap nothing is linked.
     */
    void genFieldMapParent(List<FieldMap> rowList, TreeFieldMap treeFieldMap) {
        if (treeFieldMap != null) {
            for (FieldMap fieldMap : rowList) {
                String parentValue = (String)fieldMap.get(treeFieldMap.parent.toLowerCase());
                for (FieldMap fieldMap1 : rowList) {
                    String currentValue = (String)fieldMap1.get(treeFieldMap.child.toLowerCase());
                    // The break keeps only the first match, so if several rows share the same
                    // child value, only the earliest in the list becomes the parent.
                    if (StringUtil.equals(parentValue, currentValue)) {
                        fieldMap.setParent(fieldMap1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a row's match key by folding each configured column value through
     * LdapHelper.concatKey, starting from an empty string. The column order decides the key, so it
     * has to follow the same order as the LDAP-side match attributes for keys to line up; a null
     * value aborts the sync with a BusinessException.
     */
    String concatId(FieldMap row, String[] matchColumnNames) {
        String id = "";
        for (String matchColumn : matchColumnNames) {
            String value = (String)row.get(matchColumn);
            if (value == null) {
                throw new BusinessException("记录[{0}]中不存在匹配字段[{1}]", row, matchColumn);
            }
            id = LdapHelper.concatKey(id, value);
        }
        return id;
    }

    /**
     * Keys each row by its match values; for trees the key is the root-first chain of ancestor
     * keys joined with ENTRY_CONNECTOR. For example, row C under B under A with keys "a", "b", "c"
     * is stored under "a<---->b<---->c", the same form entryList2map builds from DNs. Parent links
     * are set first by genFieldMapParent.
     */
    public RecordMap rowList2map(List<FieldMap> rowList, String[] matchColumnNames, TreeFieldMap treeFieldMap) {
        RecordMap rowMap = new RecordMap(rowList.size());
        //组装parent
        genFieldMapParent(rowList, treeFieldMap);

        for (FieldMap row : rowList) {
            String id = concatId(row, matchColumnNames);
            if (treeFieldMap != null) {
                // The path is built from the row outward: each step inserts the connector and then
                // the parent's key at the front, so the finished string lists ancestors root
                // first.
                StringBuffer parentId = new StringBuffer(id);
                int countTime = 0;
                FieldMap parent = row.getParent();
                // countTime starts at 0 and the loop runs while it is at most 15, so at most 16
                // ancestors are prefixed; a parent chain that loops back on itself also ends
                // there.
                while (parent != null && countTime <= 15) {
                    parentId.insert(0, ENTRY_CONNECTOR);
                    parentId.insert(0, concatId(parent, matchColumnNames));
                    countTime ++;
                    parent = parent.getParent();
                }
                id = parentId.toString();
            }
            // A duplicate key rejects the whole dataset, because later lookups by key would
            // otherwise see only one of the rows.
            if (rowMap.containsKey(id)) {
                throw new BusinessException("记录[{0}]中匹配字段[{1}]组合形成的值[{2}]不唯一", row, JSON.toJSONString(matchColumnNames), id);
            }
            rowMap.put(id, row);
        }
        return rowMap;
    }

    /**
     * Finds an entry's parent within the search results. It returns null when the entry sits
     * directly under the container DN (the top of the tree) or when no result has the parent's DN.
     * An LDAPException from reading the parent DN is logged and treated as no parent.
     */
    Entry getParentEntry(Entry entry, List<SearchResultEntry> entryList, String containerDn) {
        Entry parent = null;
        try {
            // This comparison is an exact string match against the configured container DN. It
            // stops the upward walk at the search base, so the container itself is never taken as
            // an ancestor even if the search returned it.
            if (StringUtil.equals(entry.getParentDNString(), containerDn)) {
                return null;
            }
            // Each level scans the whole list, comparing DNs case-insensitively and without a
            // break, so if several entries match, the last one in the list wins.
            for (Entry preParent : entryList) {
                if (StringUtil.equals(preParent.getDN().toLowerCase(), entry.getParentDNString().toLowerCase())) {
                    parent = preParent;
                }
            }
        }
        catch (LDAPException e) {
            logger.error("获取Entry的parentDn出了问题", e);
        }
        return parent;
    }

    /**
     * LDAP counterpart of rowList2map. For trees, repeated getParentEntry calls collect the
     * ancestor chain, and adding each ancestor at index 0 leaves the list root first. The key is
     * the ancestors' keys, each followed by ENTRY_CONNECTOR, and then the entry's own key. A
     * duplicate key throws a BusinessException.
     */
    public Map<String, Entry> entryList2map(List<SearchResultEntry> entryList, String matchAttrNames[], String containerDn, TreeFieldMap treeFieldMap) {
        Map<String, Entry> recordMap = new HashMap<>(entryList.size());
        for (Entry entry : entryList) {
            List<Entry> parentList = null;
            if (treeFieldMap != null) {
                parentList = new LinkedList<>();
                Entry parent = entry;
                // Unlike rowList2map, this walk has no step limit; it ends only when
                // getParentEntry returns null at the container or at an entry whose parent is
                // missing from the results.
                do {
                    parent = getParentEntry(parent, entryList, containerDn);
                    if (parent != null) {
                        parentList.add(0, parent);
                    }
                }
                while(parent != null);
            }
            String id = concatId(entry, matchAttrNames);
            // parentList stays null for flat tasks and empty for top-level entries, and in both
            // cases the key is just the entry's own match value.
            if (!CollectionUtils.isEmpty(parentList)) {
                StringBuffer parentId = new StringBuffer();
                for (Entry parent : parentList) {
                    parentId.append(concatId(parent, matchAttrNames)).append(ENTRY_CONNECTOR);
                }
                id = parentId.append(id).toString();
            }
            if (recordMap.containsKey(id)) {
                throw new BusinessException("条目[{0}]中匹配属性[{1}]组合形成的值[{2}]不唯一", entry, matchAttrNames, id);
            }
            recordMap.put(id, entry);
        }
        return recordMap;
    }

    /**
     * LDAP version of concatId: Entry.getAttributeValue returns the first value of a multi-valued
     * attribute, so only that value takes part in the key. A missing attribute aborts with a
     * BusinessException.
     */
    private String concatId(Entry entry, String[] matchAttrNames) {
        String id = "";
        for (String attrName : matchAttrNames) {
            String value = entry.getAttributeValue(attrName);
            if (value == null) {
                throw new BusinessException("条目[{0}]中不存在匹配属性[{1}]", entry, attrName);
            }
            id = LdapHelper.concatKey(id, value);
        }
        return id;
    }

    /**
     * Indexes entries by DN exactly as the server returned it. Member attribute values are later
     * looked up here as plain strings, so a DN written with different case or spacing is not
     * found; if two entries share a DN, the later one replaces the earlier.
     */
    public Map<String, Entry> entryList2dnMap(List<SearchResultEntry> entryList) {
        Map<String, Entry> entryMap = new HashMap<>(entryList.size());
        for (Entry entry : entryList) {
            entryMap.put(entry.getDN(), entry);
        }
        return entryMap;
    }

    /**
     * Flattens membership into one record per subject/member pair. For each subject entry and each
     * value of its member attribute, the record holds the subject's match values under their own
     * names, the member's match values under the prefixed record names, and both DNs under the two
     * record DN keys. The key is the subject match values followed by the member match values,
     * which is the same order memberSync uses for the store's match columns, so an identical pair
     * on both sides gets an identical key.
     */
    public RecordMap entry2memberMap(List<SearchResultEntry> subjectEntryList, String subjectRdnAttrName, String recordSubjectDnName, String[] subjectMatchAttrNames, String subjectMemberAttrName,
                                     Map<String, Entry> memberDnMap, String memberRdnAttrName, String recordMemberDnName, String[] memberMatchAttrNames,
                                     String[] recordMemberMatchAttrNames) {
        RecordMap recordMap = new RecordMap();
        for (Entry subjectEntry : subjectEntryList) {
            // Subjects without the member attribute add no records.
            if (!subjectEntry.hasAttribute(subjectMemberAttrName)) continue;
            for (String memberDn : subjectEntry.getAttributeValues(subjectMemberAttrName)) {
                FieldMap fieldMap = new FieldMap();
                // Empty member values are skipped, so a subject whose attribute holds only an
                // empty string adds no pairs.
                if (!memberDn.isEmpty()) {
                    String id = "";
                    // Each non-empty member DN has to be among the member entries returned by the
                    // member search; otherwise the whole sync aborts with a BusinessException.
                    Entry memberEntry = memberDnMap.get(memberDn);
                    if (memberEntry == null) {
                        throw new BusinessException("主条目[{0}]中成员属性[{1}]中的dn[{2}]在成员条目中不存在", subjectEntry, subjectRdnAttrName, memberDn);
                    }
                    for (String name : subjectMatchAttrNames) {
                        String value = subjectEntry.getAttributeValue(name);
                        if (value == null) {
                            throw new BusinessException("主条目[{0}]中匹配属性[{1}]的值为null", subjectEntry, name);
                        }
                        fieldMap.put(name, value);
                        id = LdapHelper.concatKey(id, value);
                    }
                    // Index i pairs memberMatchAttrNames[i] with recordMemberMatchAttrNames[i], so
                    // both arrays need the same length. The prefixed name, e.g. "uid" stored as
                    // "__member_uid", keeps a member value from overwriting a subject value that
                    // uses the same attribute name.
                    for (int i = 0; i < memberMatchAttrNames.length; i++) {
                        String name = memberMatchAttrNames[i];
                        String value = memberEntry.getAttributeValue(name);
                        if (value == null) {
                            throw new BusinessException("成员条目[{0}]中匹配属性[{1}]的值为null", memberEntry, name);
                        }
                        fieldMap.put(recordMemberMatchAttrNames[i], value);
                        id = LdapHelper.concatKey(id, value);
                    }
                    // The DNs go along with the record so that the LDAP member writes can find the
                    // subject entry to change and the member value to add or remove.
                    fieldMap.put(recordSubjectDnName, subjectEntry.getDN());
                    fieldMap.put(recordMemberDnName, memberDn);
                    recordMap.put(id, fieldMap);
                }
            }
        }
        return recordMap;
    }

    /**
     * Turns each entry into a FieldMap of attribute name to value under the same key.
     * Attribute.getValue gives the first value of a multi-valued attribute, and the names keep the
     * case the directory returned.
     */
    public RecordMap entryMap2RecordMap(Map<String, Entry> entryMap) {
        RecordMap recordMap = new RecordMap(entryMap.size());
        for (Map.Entry<String, Entry> entry : entryMap.entrySet()) {
            FieldMap fieldMap = new FieldMap();
            for (Attribute attr : entry.getValue().getAttributes()) {
                fieldMap.put(attr.getName(), attr.getValue());
            }
            recordMap.put(entry.getKey(), fieldMap);
        }
        return recordMap;
    }

    /**
     * 根据同步字段列表复制值,不支持A到B的数据拷贝，只支持数据名称的变更
     */
    public List<FieldMap> copyValue(List<FieldMap> sourceList, String[] sourceFieldNames, String[] targetFieldNames) {
        // Position i of the source names pairs with position i of the target names, so lengths
        // that differ would misalign the copy; the method rejects them before any row is built.
        if (sourceFieldNames.length != targetFieldNames.length) {
            throw new BusinessException("sourceFields的长度与targetFields的长度不一致");
        }
        List<FieldMap> targetList = new ArrayList<>();
        // Each source row becomes a new FieldMap holding only the target names. Its parent chain
        // is copied too, converting each ancestor afresh, so two rows that share an ancestor end
        // up with separate copies of it.
        for (FieldMap source : sourceList) {
            //目标对象
            FieldMap target = convertLdap(source, sourceFieldNames, targetFieldNames);
            //指向目标对象的指针, 在没有parent的时候为目标对象
            FieldMap targetCursor= target;
            FieldMap parent = source.getParent();
            int countTime = 0;
            // As in rowList2map, the chain copy stops after 16 ancestors.
            while (parent != null && countTime <= 15) {
                countTime ++;
                FieldMap parentTarget = convertLdap(parent, sourceFieldNames, targetFieldNames);
                targetCursor.setParent(parentTarget);
                targetCursor = parentTarget;
                parent = parent.getParent();
            }
            targetList.add(target);
        }
        return targetList;
    }

    /**
     * For each position i, finds the first source key equal to sourceFieldNames[i] ignoring case
     * and stores its value under targetFieldNames[i]. For example, {"CN"="bob"} with source ["cn"]
     * and target ["user_name"] becomes {"user_name"="bob"}. A name with no matching key is stored
     * as null, which checkDbNotNullColumns or checkLdapNotNullAttrs later rejects if the field is
     * required.
     */
    private FieldMap convertLdap(FieldMap source, String[] sourceFieldNames, String[] targetFieldNames) {
        FieldMap target = new FieldMap();
        Set<String> keySet = source.keySet();
        for (int i = 0; i < sourceFieldNames.length; i++) {
            String value = null;
            for (String key : keySet) {
                if (key.toLowerCase().equals(sourceFieldNames[i].toLowerCase())) {
                    value = (String)source.get(key);
                    break;
                }
            }
            target.put(targetFieldNames[i], value);
        }
        return target;
    }

    /**
     * 执行字段表达式中的特殊处理
     * @return 返回被执行过字段表达式解析的值
     */
    private String executeMethod(FieldDefinitionMeta fieldDefinitionMeta) {
        //不是字段函数，原样返回
        if (fieldDefinitionMeta.methodName == null) {
            // Without a function name, the definition text itself is the value, so a constant
            // definition is copied as-is into every row.
            return fieldDefinitionMeta.definition;
        }
        String resultValue = null;
        // Evaluates a field function that needs no input value, used for the special columns and
        // attributes filled on new records. guid gives a fresh random UUID per call, datetime
        // formats the current time or the parsed parameter, and sequence and sql return
        // "@sql(...)" strings instead of literal values. For example, sequence with parameter
        // SEQ_USER gives "@sql(SEQ_USER.nextval)".
        switch (fieldDefinitionMeta.methodName) {
            case "guid":
                resultValue = UUID.randomUUID().toString();
                break;
            case "datetime":
            case "datetime_oracle":
                try {
                    // A blank parameter means the current time; any parse or format failure is
                    // reported as a BusinessException that quotes the definition and the accepted
                    // forms.
                    Date date = StringUtil.isBlank(fieldDefinitionMeta.methodParam) ? DateUtil.now() : DateUtil.strToDate(fieldDefinitionMeta.methodParam);
                    resultValue = DateUtil.toStrWithFormat(date,"yyyy-MM-dd HH:mm:ss");
                    if (fieldDefinitionMeta.methodName.equals("datetime_oracle")) {
                        // The Oracle variant wraps the formatted text as
                        // "@sql(to_date('<formatted>', 'YYYY-MM-DD HH24:MI:SS'))", with a format
                        // mask that matches the Java pattern above.
                        resultValue = "@sql(to_date('" + resultValue + "', 'YYYY-MM-DD HH24:MI:SS'))";
                    }
                } catch (Exception e) {
                    throw new BusinessException("[{0}]的格式不正确：请使用[@datetime()]或[@datetime(yyyy-MM-dd HH:mm:ss)]格式",fieldDefinitionMeta.definition);
                }
                break;
            case "sequence":
                resultValue = "@sql(" + fieldDefinitionMeta.methodParam + ".nextval)";
                break;
            case "sql":
                resultValue = "@sql(" + fieldDefinitionMeta.methodParam + ")";
                break;
            default:
                // Any other function name, including the value-transforming ones handled by the
                // two-argument overload, aborts here.
                throw new BusinessException("不支持[{0}]中的字段函数[{1}]，已支持函数为@guid、@datetime、@datetime_oracle、@sequence、@md5、@sha、@aes"
                        + "、@deaes、@deaes_md5、@deaes_sha、@deaes_md5_tds、@deaes_sha_tds", fieldDefinitionMeta.definition, fieldDefinitionMeta.methodName);
        }
        return resultValue;
    }

    /**
     * 执行字段表达式中的特殊处理
     * @return 返回被执行过字段表达式解析的值
     */
    private String executeMethod(FieldDefinitionMeta fieldDefinitionMeta, String fieldValue) {
        //值为null时返回null
        if (fieldValue == null) {
            // A null input returns null before the definition is looked at, so even guid or
            // datetime functions leave a null field null.
            return null;
        }

        //字段表达式为null或不是字段函数时原样返回
        if (fieldDefinitionMeta.definition == null || fieldDefinitionMeta.methodName == null) {
            // A field with no definition, or a definition that is not a function, passes its value
            // through unchanged.
            return fieldValue;
        }
        String resultValue = null;
        // Transforms a field's value for comparison and copying. md5 and sha hash it, aes encrypts
        // it and deaes decrypts it using methodParam as the key, and the deaes_md5 and deaes_sha
        // variants decrypt first and then hash. guid, datetime and sequence ignore the value. This
        // overload has no sql case, so sql falls to the default error.
        switch (fieldDefinitionMeta.methodName) {
            case "guid":
                resultValue = UUID.randomUUID().toString();
                break;
            case "datetime":
            case "datetime_oracle":
                try {
                    Date date = StringUtil.isBlank(fieldDefinitionMeta.methodParam) ? DateUtil.now() : DateUtil.strToDate(fieldDefinitionMeta.methodParam);
                    resultValue = DateUtil.toStrWithFormat(date,"yyyy-MM-dd HH:mm:ss");
                    if (fieldDefinitionMeta.methodName.equals("datetime_oracle")) {
                        resultValue = "@sql(to_date('" + resultValue + "', 'YYYY-MM-DD HH24:MI:SS'))";
                    }
                } catch (Exception e) {
                    throw new BusinessException("[{0}]的格式不正确：请使用[@datetime()]或[@datetime(yyyy-MM-dd HH:mm:ss)]格式",fieldDefinitionMeta.definition);
                }
                break;
            case "sequence":
                resultValue = "@sql(" + fieldDefinitionMeta.methodParam + ".nextval)";
                break;
            case "md5":
                resultValue = EncryptHelper.md5(fieldValue);
                break;
            case "sha":
                resultValue = EncryptHelper.sha(fieldValue);
                break;
            case "aes":
                resultValue = EncryptHelper.encrypt(fieldValue, fieldDefinitionMeta.methodParam);
                break;
            case "deaes":
                resultValue = EncryptHelper.decrypt(fieldValue, fieldDefinitionMeta.methodParam);
                break;
            case "deaes_md5":
                resultValue = EncryptHelper.md5(EncryptHelper.decrypt(fieldValue, fieldDefinitionMeta.methodParam));
                break;
            case "deaes_sha":
                resultValue = EncryptHelper.sha(EncryptHelper.decrypt(fieldValue, fieldDefinitionMeta.methodParam));
                break;
            case "deaes_md5_tds":
                // The _tds variants put a "{MD5}" or "{SHA}" scheme tag in front of the hash, the
                // labelled form in which hashed LDAP password values are stored.
                resultValue ="{MD5}" + EncryptHelper.md5(EncryptHelper.decrypt(fieldValue, fieldDefinitionMeta.methodParam));
                break;
            case "deaes_sha_tds":
                resultValue ="{SHA}" + EncryptHelper.sha(EncryptHelper.decrypt(fieldValue, fieldDefinitionMeta.methodParam));
                break;
            default:
                throw new BusinessException("不支持[{0}]中的字段函数[{1}]，可用函数为：@guid、@datetime、@datetime_oracle", fieldDefinitionMeta.definition, fieldDefinitionMeta.methodName);
        }
        return resultValue;
    }

    /**
     * 填充指定的特殊字段如guid
     */
    public List<FieldMap> appendSpecialValue(List<FieldMap> dataList, String[] fieldNames, FieldDefinitionMeta[] metas) {
        // For each row, sets fieldNames[j] to a newly evaluated metas[j], so a guid function
        // produces a different UUID per row. fieldNames and metas pair up by position, and
        // fieldNames needs at least as many entries as metas. The rows are changed in place and
        // the same list is returned.
        for (int i = 0; i < dataList.size(); i++) {
            FieldMap fieldMap = dataList.get(i);
            for (int j = 0; j < metas.length; j++) {
                fieldMap.put(fieldNames[j], executeMethod(metas[j]));
            }
        }
        return dataList;
    }

    private void notifyBatchSync(JSONObject jsonObject, Task task, TaskLogEntity log) {
        // A null payload sends nothing and logs nothing.
        if (jsonObject == null) return;
        // POSTs the whole change set to the task's notify URL; a failed request is caught and
        // recorded as a single failed detail carrying the payload and the error message, so it
        // does not abort the sync.
        try {
            String url =  task.getDataNotifyUrl();
            HttpRequestHelper.jsonRequest(url, RequestMethod.POST, jsonObject.toJSONString());
            log.addDetail(0, 1, null, jsonObject.toString(), null);
        } catch (Exception e) {
            log.addDetail(0, 2, null, jsonObject.toString(), e.getMessage());
        }
    }

    /**
     * Sends one DELETE per record. When the record has a non-blank value in the app's id field,
     * the URL is the service URL plus "/" plus that id. Otherwise the record's non-blank values
     * for params form a query string; for example, params [dept, code] with {dept=10, code=""}
     * give "?dept=10". A failed request is logged as a failed detail and the loop continues.
     */
    private void serviceBatchDelete(List<FieldMap> dataList, SyncApp syncApp, Task task, String[] params, TaskLogEntity log) {
        String idField = syncApp.getServiceDataIdFieldName();
        for (FieldMap data : dataList) {
            String deleteId = (String)data.get(idField);
            String url =  task.getSyncRestServiceUrl();
            if (StringUtils.isNotBlank(deleteId)) {
                url += "/"+deleteId;
            }
            else {
                StringBuffer paramStringSB = new StringBuffer("?");
                if (ArrayUtils.isNotEmpty(params)) {
                    for (String param : params) {
                        String value = (String)data.get(param);
                        if (StringUtils.isNotBlank(value)) {
                            paramStringSB.append(param).append("=").append(value).append("&");
                        }
                    }
                }
                String paramStr = paramStringSB.toString();
                // The trailing "&" is removed and the query string appended only when at least one
                // parameter had a value.
                if (paramStr.endsWith("&")) {
                    paramStr = paramStr.substring(0, paramStr.length()-1);
                    url += paramStr;
                }
            }
            try {
                HttpRequestHelper.jsonRequest(url, RequestMethod.DELETE, null);
                log.addDetail(TaskLogDetailEntity.TYPE_DB_DELETE, 1, null, data.toString(), null);
            } catch (Exception e) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_DELETE, 2, null, data.toString(), e.getMessage());
            }
        }
    }

    /**
     * POSTs each record as a JSON object to the task's service URL, one request per record; a
     * failure is logged for that record and does not stop the remaining ones.
     */
    private void serviceBatchAdd(List<FieldMap> dataList, SyncApp syncApp, Task task, TaskLogEntity log) {
        for (FieldMap data : dataList) {
            try {
                HttpRequestHelper.jsonRequest(task.getSyncRestServiceUrl(), RequestMethod.POST, getEntityJson(data).toJSONString());
                log.addDetail(23, 1, null, data.toString(), null);
            } catch (Exception e) {
                log.addDetail(23, 2, null, data.toString(), e.getMessage());
            }
        }
    }

    /**
     * PUTs each record to the service URL followed by "/" and the value of the app's id field; as
     * with adds, failures are logged per record and the loop continues.
     */
    private void serviceBatchModify(List<FieldMap> dataList, SyncApp syncApp, Task task, TaskLogEntity log) {
        String idField = syncApp.getServiceDataIdFieldName();
        for (FieldMap data : dataList) {
            try {
                String modifyId = (String)data.get(idField);
                String url =  task.getSyncRestServiceUrl() + "/"+modifyId;
                HttpRequestHelper.jsonRequest(url, RequestMethod.PUT, getEntityJson(data).toJSONString());
                log.addDetail(23, 1, null, data.toString(), null);
            } catch (Exception e) {
                log.addDetail(23, 2, null, data.toString(), e.getMessage());
            }
        }
    }

    /**
     * Deletes the whole list in one batch call, so the logging is all or nothing. On success each
     * row gets a success detail and the success count becomes the list size; on any exception each
     * row gets a failed detail with the same message and the fail count becomes the list size. The
     * counts are set, not added to.
     */
    private void dbBatchDelete(String driver, String url, String username, String password, String tableName,
                               String[] matchColumnNames, List<FieldMap> dataList, TaskLogEntity log) {
        try {
            JdbcExecuter.batchDelete(driver, url, username, password, tableName, matchColumnNames, dataList);
            for (FieldMap fieldMap : dataList) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_DELETE, 1, null, fieldMap.toString(), null);
            }
            log.setDbDeleteSuccessCount(dataList.size());
        } catch (Exception e) {
            for (FieldMap fieldMap : dataList) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_DELETE, 2, null, fieldMap.toString(), e.getMessage());
            }
            log.setDbDeleteFailCount(dataList.size());
        }
    }

    /**
     * oldDataList and newDataList are parallel: index i of each describes the same record, before
     * and after, and entitySync builds them in the same order. Only the new values go to the
     * database; the old ones are kept in the log detail as the before-image. The batch updates
     * modifyColumnNames on rows whose matchColumnNames equal the new record's values.
     */
    private void dbBatchModify(String driver, String url, String username, String password, String tableName,
                               String[] modifyColumnNames, String[] matchColumnNames, List<FieldMap> oldDataList, List<FieldMap> newDataList, TaskLogEntity log) {
        try {
            JdbcExecuter.batchModify(driver, url, username, password, tableName, modifyColumnNames, matchColumnNames, newDataList);
            for (int i = 0; i < newDataList.size(); i++) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_MODIFY, 1, oldDataList.get(i).toString(), newDataList.get(i).toString(), null);
            }
            log.setDbModifySuccessCount(newDataList.size());
        } catch (Exception e) {
            for (int i = 0; i < newDataList.size(); i++) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_MODIFY, 2, oldDataList.get(i).toString(), newDataList.get(i).toString(), e.getMessage());
            }
            log.setDbModifyFailCount(newDataList.size());
        }
    }

    /**
     * Batch insert of the listed columns, logged all or nothing like dbBatchDelete.
     */
    private void dbBatchAdd(String driver, String url, String username, String password, String tableName,
                            String[] columnNames, List<FieldMap> dataList, TaskLogEntity log) {
        try {
            JdbcExecuter.batchAdd(driver, url, username, password, tableName, columnNames, dataList);
            for (int i = 0; i < dataList.size(); i++) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_ADD, 1, null, dataList.get(i).toString(), null);
            }
            log.setDbAddSuccessCount(dataList.size());
        } catch (Exception e) {
            for (int i = 0; i < dataList.size(); i++) {
                log.addDetail(TaskLogDetailEntity.TYPE_DB_ADD, 2, null, dataList.get(i).toString(), e.getMessage());
            }
            log.setDbAddFailCount(dataList.size());
        }
    }

    @Override
    public void deleteLog(List<String> guids) {
        // Detail rows for the given log guids are removed first, then the log rows themselves.
        logDetailDmn.deleteByLogGuids(guids);
        logDmn.deleteByGuids(guids);
    }

    @Override
    public void deleteTaskByGuids(List<String> taskGuids) {
        // Removes every log of the given tasks, with their details, through deleteLog and then the
        // tasks; BeanHelper pulls the guid property of each log into the list of ids.
        List<TaskLogEntity> logs = logDmn.findByTaskGuidIn(taskGuids);
        deleteLog(BeanHelper.copyPropertyToList(logs, String.class, "guid"));
        taskDmn.deleteByGuids(taskGuids);
    }

    @Override
    public String prepareTask(String appGuid) {
        // Static option lists for task configuration. These numbers are the ones the sync code
        // branches on: syncType 1 entity and 2 relation; syncDirection 1 LDAP to app, 2 app to
        // LDAP, 3 both ways; conflict strategy 1 LDAP wins, 2 app wins, 3 conflicting records
        // skipped, 4 nothing synced. entitySync has no branch for strategy 4, so a two-way task
        // with it writes nothing.
        return "{\"syncTypes\":[{\"type\":1,\"name\":\"实体\"},{\"type\":2,\"name\":\"关系\"}], " +
                 "\"syncDirections\":[{\"type\":1,\"name\":\"Ldap->应用\"},{\"type\":2,\"name\":\"应用->Ldap\"},{\"type\":3,\"name\":\"双向\"}], " +
                 "\"syncConflitStrategies\":[{\"type\":1,\"name\":\"ldap覆盖应用\"},{\"type\":2,\"name\":\"应用覆盖ldap\"},{\"type\":3,\"name\":\"冲突记录不同步\"},{\"type\":4,\"name\":\"所有记录不同步\"}]"
                 + "}";
    }

    @Override
    public List<TaskLogEntity> syncApp(String appId) {
        SyncApp syncApp = syncAppDmn.loadByGuid(appId);
        // Runs the app's tasks one after another through sync. An exception from one task
        // propagates out of the loop, so later tasks do not run and no list is returned, although
        // the failing task's own log is still saved by sync.
        List<Task> tasks = taskDmn.getByAppGuid(syncApp.getGuid());
        List<TaskLogEntity> logs = new ArrayList<>();
        if (!CollectionUtils.isEmpty(tasks)) {
            for (Task task : tasks) {
                logs.add(sync(task.getGuid()));
            }
        }
        return logs;
    }

    /**
     * 应用同步执行入口
     * @param taskGuid 任务guid
     */
    @Override
    public TaskLogEntity sync(String taskGuid) {
        // The log is created before the task is loaded, but saving it depends on the finally
        // block, which is reached only after the task and app have been loaded successfully.
        TaskLogEntity log = new TaskLogEntity();
        Task task = taskDmn.loadByGuid(taskGuid);
        SyncApp syncApp = syncAppDmn.loadByGuid(task.getAppGuid());
        logger.debug("task id={} sync start:{}", task.getId(), log.getStartTime());
        try {
            log.setAppGuid(task.getAppGuid());
            log.setAppName(syncApp.getName());
            log.setTaskGuid(taskGuid);
            log.setTaskName(task.getName());
            // The start time also becomes the app's last sync time, which the finally block saves
            // whether the run succeeds or fails.
            log.setStartTime(DateUtil.nowTimestamp());
            syncApp.setLastSyncTime(log.getStartTime());
            if (task.getSyncType() == 1) {
                entitySync(syncApp, task, log);
            }
            else if (task.getSyncType() == 2) {
                memberSync(syncApp, task, log);
            }
            else {
                // An unknown sync type marks the log with status 2 and throws; the finally block
                // still saves the log with that status.
                log.setStatus(2);
                throw new BusinessException("任务[{0}]的类型[{1}]不正确", task.getName(), task.getSyncType());
            }
            // Partial failures do not throw. Status 1 is set only when all eight fail counters are
            // at most zero; otherwise the run ends with status 3 and the per-record details show
            // what failed.
            if (log.getLdapCheckFailCount() <= 0
                    && log.getDbCheckFailCount() <= 0
                    && log.getLdapAddFailCount() <= 0
                    && log.getLdapDeleteFailCount() <= 0
                    && log.getLdapModifyFailCount() <= 0
                    && log.getDbAddFailCount() <= 0
                    && log.getDbDeleteFailCount() <= 0
                    && log.getDbModifyFailCount() <= 0) {
                log.setStatus(1);
            } else {
                log.setStatus(3);
            }
            return log;
        } catch (Exception e) {
            // Any exception sets status 2 and is rethrown. The try block throws no checked
            // exceptions, so Java's precise rethrow lets the catch of Exception rethrow it without
            // a throws clause.
            log.setStatus(2);
            throw e;
        } finally {
            // Runs on success and failure: it stamps the end time, persists the log and the app
            // (with its new last sync time), and logs the elapsed seconds.
            log.setEndTime(DateUtil.nowTimestamp());
            logDmn.add(log);
            syncAppDmn.modify(syncApp.getGuid(), syncApp);
            logger.debug("task id={} sync elapsed time:{}", task.getId(), log.getElapsedTime() / 1000.0f);
        }
    }

    /**
     * 执行字段表达式中的特殊处理，结果以字段表达式为键填充到原始值中
     */
    public void prepareValue(List<FieldMap> dataList, FieldDefinitionMeta[] definitionMetas) {
        // For each meta with a definition, reads the raw value under fieldName, runs the
        // value-transforming executeMethod on it and stores the result under the definition text
        // as a new key, keeping the raw value. For example, a row {pwd=x} with an md5 definition D
        // becomes {pwd=x, D=hash of x}. entitySync compares and copies through these definition
        // keys, so this has to run before rowList2map and the comparison.
        for (int i = 0; i < definitionMetas.length; i++) {
            if (definitionMetas[i].definition != null) {
                String fieldName = definitionMetas[i].fieldName;
                for (FieldMap map : dataList) {
                    String fieldValue = (String)map.get(fieldName);
                    String resultValue = executeMethod(definitionMetas[i], fieldValue);
                    map.put(definitionMetas[i].definition, resultValue);
                }
            }
        }
    }

    /**
     * 执行字段表达式中的特殊处理，结果以字段表达式为键填充到原始值中
     */
    public void prepareValue(RecordMap ldapRecordMap, FieldDefinitionMeta[] definitionMetas) {
        // Same as the list overload, applied in place to the FieldMaps inside an LDAP RecordMap;
        // the map's keys are not changed.
        for (int i = 0; i < definitionMetas.length; i++) {
            if (definitionMetas[i].definition != null) {
                String fieldName = definitionMetas[i].fieldName;
                for (Map.Entry<String, FieldMap> ldapRecordEntry : ldapRecordMap.entrySet()) {
                    FieldMap map = ldapRecordEntry.getValue();
                    String fieldValue = (String)map.get(fieldName);
                    String resultValue = executeMethod(definitionMetas[i], fieldValue);
                    map.put(definitionMetas[i].definition, resultValue);
                }
            }
        }
    }

    /**
     * Orders keys by length, shortest first. A tree key for a descendant extends its ancestor's
     * key with ENTRY_CONNECTOR, so it is always longer; for example, "a" (length 1) sorts before
     * "a<---->b" (length 8). As a result, ancestors' records come before their descendants' in the
     * lists that are later added.
     */
    Comparator sortByStrLength = new Comparator<String>() {
        public int compare(String o1, String o2) {
            int o1Length = o1 == null ? Integer.MIN_VALUE : o1.length();
            int o2Length = o2 == null ? Integer.MIN_VALUE : o2.length();
            return o1Length - o2Length;
        }
    };
    /**
     * 根据entity类型的任务执行数据同步功能
     */
    public TaskLogEntity entitySync(SyncApp syncApp, Task task, TaskLogEntity log) {
        // The connection stays open for the whole entity sync and is closed on exit. The steps
        // are: find required fields, read and key LDAP entries, read, filter and key store rows,
        // split the records into LDAP-only, store-only and conflicting lists, then write according
        // to access type and direction.
        try (LDAPConnection ldapConnection = getLdapConnection(syncApp)) {
            TaskHelper helper = taskDmn.genHelper(task);
            //数据库中非空字段集合
            String[] dbNotNullColumnNames = new String[0];
            // Required DB columns are checked only when the store is JDBC (type 1) and the
            // direction is not app-to-LDAP, because only then are rows written to the table. The
            // REST service type (2) treats every special column as required, and in the other
            // cases the array stays empty, so no check runs.
            if (syncApp.getSyncDataAccessType() == 1 && task.getSyncDirection() != 2){
                dbNotNullColumnNames = JdbcExecuter.checkRequiredColumns(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(),
                        task.getDbTable(), ArrayUtil.merge(ArrayUtil.merge(helper.getSyncDbColumnNames(), helper.getEntityMatchDbColumnNames()), helper.getDbSpecialColumnNames()));
            }else if (2 == syncApp.getSyncDataAccessType()) {
                dbNotNullColumnNames = helper.getDbSpecialColumnNames();
            }

            //ldap中非空字段集合
            String[] ldapNotNullAttrNames = null;
            // Required LDAP attributes are looked up only when LDAP can be written (direction 2 or
            // 3). In direction 1 the array stays null, which is harmless because
            // checkLdapNotNullAttrs is only called in the direction 2 and 3 branches.
            if (1 != task.getSyncDirection()) {
                ldapNotNullAttrNames = ldapDao.checkRequiredAttrs(ldapConnection, task.getLdapEntityClass(),
                        ArrayUtil.merge(ArrayUtil.merge(helper.getSyncLdapAttrNames(), helper.getEntityMatchLdapAttrNames()), helper.getLdapSpecialAttrNames()));
            }

            // Subtree search under the container for the task's object class, returning the union
            // of synced, match and special attributes.
            List<SearchResultEntry> ldapEntryList = ldapDao.query(ldapConnection, task.getLdapEntityContainerDn(), SearchScope.SUB, task.getLdapEntityClass(),
                    ArrayUtil.merge(ArrayUtil.merge(helper.getSyncLdapAttrNames(), helper.getEntityMatchLdapAttrNames()), helper.getLdapSpecialAttrNames()));

            Map<String, Entry> ldapEntryMap = entryList2map(ldapEntryList, helper.getEntityMatchLdapAttrNames(), task.getLdapEntityContainerDn(), helper.getTreeFieldMap());
            RecordMap ldapRecordMap = entryMap2RecordMap(ldapEntryMap);

            //过滤条件的字段名集合
            String[] keyArray = helper.getFilterConditions()[0];
            //需要查询的字段集合
            String[] allColumnNames = ArrayUtil.merge(helper.getSyncDbColumnNames(), helper.getEntityMatchDbColumnNames());
            allColumnNames = ArrayUtil.merge(allColumnNames, helper.getDbSpecialColumnNames());
            allColumnNames = ArrayUtil.merge(allColumnNames, keyArray);
            // The tree's child and parent columns are read as well, so genFieldMapParent can link
            // the rows.
            if (helper.getTreeFieldMap() != null) {
                allColumnNames = ArrayUtil.merge(allColumnNames, new String[]{helper.getTreeFieldMap().child, helper.getTreeFieldMap().parent});
            }
            List<FieldMap> entityRowList;
            // Any access type other than JDBC, including the notify type, reads current records
            // from the REST service with a GET.
            if (syncApp.getSyncDataAccessType() != 1) {
                entityRowList = getEntityRowList(task.getSyncRestServiceUrl(), syncApp.getActualDataFieldNameInResult());
            } else {
                entityRowList = JdbcExecuter.simpleQuery(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(),
                        task.getDbTable(), allColumnNames);
            }
            //过滤出只有符合条件的记录
            if (!ArrayUtils.isEmpty(keyArray)) {
                for (int i = entityRowList.size()-1; i > -1; i--) {
                    FieldMap entity = entityRowList.get(i);
                    String[] valueArray = helper.getFilterConditions()[1];
                    boolean match = false;
                    for (int j = 0; j < keyArray.length; j++) {
                        if (StringUtil.equals((CharSequence) entity.get(keyArray[j]), valueArray[j])) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        entityRowList.remove(i);
                    }
                }
            }
            //将需要自动生成的值填充到原始值中
            prepareValue(ldapRecordMap, helper.getSyncLdapAttrMetas());
            //将需要自动生成的值填充到原始值中
            prepareValue(entityRowList, helper.getSyncDbColumnMetas());
            // Keying happens after filtering and value preparation, so only the remaining rows
            // take part in the comparison.
            RecordMap dbRowMap = rowList2map(entityRowList, helper.getEntityMatchDbColumnNames(), helper.getTreeFieldMap());

            List<FieldMap> ldapConflitList = new ArrayList<>();
            List<FieldMap> dbConflitList = new ArrayList<>();
            List<FieldMap> ldapOnlyRecordList = new ArrayList<>();
            List<FieldMap> dbOnlyRecordList = new ArrayList<>();
            //以ldap为依据，创建冲突记录和ldap独有记录
            List<String> ldapKeySet = new ArrayList<>(ldapRecordMap.keySet());
            Collections.sort(ldapKeySet, sortByStrLength);
            for (String ldapEntryKey : ldapKeySet) {
                FieldMap dbRow = dbRowMap.get(ldapEntryKey);
                //db中不存在的记录
                if (dbRow == null) {
                    ldapOnlyRecordList.add(ldapRecordMap.get(ldapEntryKey));
                } else {
                    // Compares the i-th LDAP attribute definition with the i-th DB column
                    // definition. A null on one side and a value on the other counts as a
                    // difference, while two nulls count as equal. The break adds each pair at most
                    // once, and both conflict lists grow together, so index i of each refers to
                    // the same record.
                    for (int i = 0; i < helper.getSyncLdapAttrDefinitions().length; i++) {
                        String ldapValue = (String)ldapRecordMap.get(ldapEntryKey).get(helper.getSyncLdapAttrDefinitions()[i]);
                        String dbValue = (String)dbRow.get(helper.getSyncDbColumnDefinitions()[i]);
                        if ( (ldapValue == null && dbValue != null)
                                || (ldapValue != null && dbValue == null)
                                || (ldapValue != null && dbValue != null && !ldapValue.equals(dbValue))) {
                            ldapConflitList.add(ldapRecordMap.get(ldapEntryKey));
                            dbConflitList.add(dbRow);
                            break;
                        }
                    }
                }
            }
            // Store keys missing from LDAP form the store-only list, which is also sorted by
            // length so ancestors come first.
            List<String> dbEntityKeySet = new ArrayList<>(dbRowMap.keySet());
            Collections.sort(dbEntityKeySet, sortByStrLength);
            for (String dbEntityKey : dbEntityKeySet) {
                FieldMap ldapRecord = ldapRecordMap.get(dbEntityKey);
                //ldap中不存在的记录
                if (ldapRecord == null) {
                    dbOnlyRecordList.add(dbRowMap.get(dbEntityKey));
                }
            }

            // Access types other than the notify type (3) write changes directly; type 3 instead
            // sends one JSON change set in the else branch below.
            if (3 != syncApp.getSyncDataAccessType()) {
                // LDAP to app: store-only records are deleted, LDAP-only records are added, and
                // conflicting records are overwritten with the LDAP values.
                if (task.getSyncDirection() == 1) {
                    //如果是db中的多余记录执行删除
                    if (2 == syncApp.getSyncDataAccessType()) {
                        // For the REST store, the distinct entity match columns are sent as query
                        // parameters when a record has no id value.
                        serviceBatchDelete(dbOnlyRecordList, syncApp, task, ArrayUtil.distinct(helper.getEntityMatchDbColumnNames()), log);
                    }else {
                        dbBatchDelete(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                helper.getEntityMatchDbColumnNames(), dbOnlyRecordList, log);
                    }
                    //ldap中多于的记录新增到db
                    List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                    appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                    checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                    if (2 == syncApp.getSyncDataAccessType()) {
                        serviceBatchAdd(dbAddList, syncApp, task, log);
                    }else{
                        // The insert writes the synced columns plus the special columns generated
                        // by appendSpecialValue.
                        dbBatchAdd(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                ArrayUtil.merge(helper.getSyncDbColumnNames(), helper.getDbSpecialColumnNames()), dbAddList, log);
                    }
                    //将ldap中冲突记录的值更新到db
                    List<FieldMap> dbUpdateList = copyValue(ldapConflitList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                    checkDbNotNullColumns(dbUpdateList, dbNotNullColumnNames);
                    if (2 == syncApp.getSyncDataAccessType()) {
                        serviceBatchModify(dbUpdateList, syncApp, task, log);
                    }else {
                        dbBatchModify(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                helper.getSyncDbColumnNames(), helper.getEntityMatchDbColumnNames(), dbConflitList, dbUpdateList, log);
                    }
                } else if (task.getSyncDirection() == 2) {
                    //如果是ldap中的多余记录执行删除
                    ldapDao.batchDelete(ldapConnection, task.getLdapEntityContainerDn(), task.getLdapEntityClass(), task.getLdapEntityRdnAttr(), ldapOnlyRecordList, log);

                    //db中多于的记录新增到ldap
                    List<FieldMap> ldapAddList = copyValue(dbOnlyRecordList, helper.getSyncDbColumnDefinitions(), helper.getSyncLdapAttrDefinitions());
                    // New entries get the LDAP special attributes, such as generated ids, before
                    // the required-attribute check.
                    appendSpecialValue(ldapAddList, helper.getLdapSpecialAttrNames(), helper.getLdapSpecialAttrMetas());
                    checkLdapNotNullAttrs(ldapAddList, ldapNotNullAttrNames);
                    ldapDao.batchAdd(ldapConnection, task.getLdapEntityContainerDn(), task.getLdapEntityClass(), task.getLdapEntityRdnAttr(),
                            ArrayUtil.merge(helper.getSyncLdapAttrNames(), helper.getLdapSpecialAttrNames()), ldapAddList, log);
                    //将db中冲突的记录更新ldap中应用中的值
                    List<FieldMap> ldapModifyList = copyValue(dbConflitList, helper.getSyncDbColumnDefinitions(), helper.getSyncLdapAttrDefinitions());
                    checkLdapNotNullAttrs(ldapModifyList, ldapNotNullAttrNames);
                    ldapDao.batchModify(ldapConnection, ldapEntryMap, helper.getEntityMatchLdapAttrNames(), helper.getSyncLdapAttrNames(), ldapModifyList, log);
                } else if (task.getSyncDirection() == 3) {
                    // Two-way with LDAP winning: records missing on either side are added to that
                    // side, and conflicts update the store with LDAP values. Nothing is deleted.
                    if (task.getSyncConflitStrategy() == 1) {
                        //ldap中多于的记录新增到db
                        List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                        appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                        checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                        if (2 == syncApp.getSyncDataAccessType()) {
                            serviceBatchAdd(dbAddList, syncApp, task, log);
                        }else{
                            dbBatchAdd(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                    ArrayUtil.merge(helper.getSyncDbColumnNames(), helper.getDbSpecialColumnNames()), dbAddList, log);
                        }
                        //db中多于的记录新增到ldap
                        List<FieldMap> ldapAddList = copyValue(dbOnlyRecordList, helper.getSyncDbColumnDefinitions(), helper.getSyncLdapAttrDefinitions());
                        appendSpecialValue(ldapAddList, helper.getLdapSpecialAttrNames(), helper.getLdapSpecialAttrMetas());
                        checkLdapNotNullAttrs(ldapAddList, ldapNotNullAttrNames);
                        ldapDao.batchAdd(ldapConnection, task.getLdapEntityContainerDn(), task.getLdapEntityClass(), task.getLdapEntityRdnAttr(),
                                ArrayUtil.merge(helper.getSyncLdapAttrNames(), helper.getLdapSpecialAttrNames()), ldapAddList, log);
                        //将ldap中冲突的记录更新db中应用中的值
                        List<FieldMap> dbUpdateList = copyValue(ldapConflitList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                        checkDbNotNullColumns(dbUpdateList, dbNotNullColumnNames);
                        if (2 == syncApp.getSyncDataAccessType()) {
                            serviceBatchModify(dbUpdateList, syncApp, task, log);
                        }else {
                            dbBatchModify(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                    helper.getSyncDbColumnNames(), helper.getEntityMatchDbColumnNames(), dbConflitList, dbUpdateList, log);
                        }
                    } else if (task.getSyncConflitStrategy() == 2) {
                        //ldap中多于的记录新增到db
                        List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                        appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                        checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                        if (2 == syncApp.getSyncDataAccessType()) {
                            serviceBatchAdd(dbAddList, syncApp, task, log);
                        }else{
                            dbBatchAdd(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                    ArrayUtil.merge(helper.getSyncDbColumnNames(), helper.getDbSpecialColumnNames()), dbAddList, log);
                        }
                        //db中多于的记录新增到ldap
                        List<FieldMap> ldapAddList = copyValue(dbOnlyRecordList, helper.getSyncDbColumnDefinitions(), helper.getSyncLdapAttrDefinitions());
                        appendSpecialValue(ldapAddList, helper.getLdapSpecialAttrNames(), helper.getLdapSpecialAttrMetas());
                        checkLdapNotNullAttrs(ldapAddList, ldapNotNullAttrNames);
                        ldapDao.batchAdd(ldapConnection, task.getLdapEntityContainerDn(), task.getLdapEntityClass(), task.getLdapEntityRdnAttr(),
                                ArrayUtil.merge(helper.getSyncLdapAttrNames(), helper.getLdapSpecialAttrNames()), ldapAddList, log);
                        //将db中冲突的记录更新ldap中应用中的值
                        List<FieldMap> ldapModifyList = copyValue(dbConflitList, helper.getSyncDbColumnDefinitions(), helper.getSyncLdapAttrDefinitions());
                        checkLdapNotNullAttrs(ldapModifyList, ldapNotNullAttrNames);
                        ldapDao.batchModify(ldapConnection, ldapEntryMap, helper.getEntityMatchLdapAttrNames(), helper.getSyncLdapAttrNames(), ldapModifyList, log);
                    } else if (task.getSyncConflitStrategy() == 3) {
                        //ldap中多于的记录新增到db
                        List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                        appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                        checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                        if (2 == syncApp.getSyncDataAccessType()) {
                            serviceBatchAdd(dbAddList, syncApp, task, log);
                        }else{
                            dbBatchAdd(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                    ArrayUtil.merge(helper.getSyncDbColumnNames(), helper.getDbSpecialColumnNames()), dbAddList, log);
                        }
                        //db中多于的记录新增到ldap
                        List<FieldMap> ldapAddList = copyValue(dbOnlyRecordList, helper.getSyncDbColumnDefinitions(), helper.getSyncLdapAttrDefinitions());
                        appendSpecialValue(ldapAddList, helper.getLdapSpecialAttrNames(), helper.getLdapSpecialAttrMetas());
                        checkLdapNotNullAttrs(ldapAddList, ldapNotNullAttrNames);
                        ldapDao.batchAdd(ldapConnection, task.getLdapEntityContainerDn(), task.getLdapEntityClass(), task.getLdapEntityRdnAttr(),
                                ArrayUtil.merge(helper.getSyncLdapAttrNames(), helper.getLdapSpecialAttrNames()), ldapAddList, log);
                    }
                }
            }
            else {
                // Notify mode writes nothing itself. It posts one JSON object with "delete"
                // (store-only rows as read), "add" (LDAP-only records renamed to store fields,
                // with special values) and "modify" (LDAP values of conflicts) to the task's
                // notify URL. The required-column checks still run first and can abort before
                // anything is sent.
                JSONObject resultObj = new JSONObject();
                //ldap中多于的记录新增到db
                List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                //将ldap中冲突记录的值更新到db
                List<FieldMap> dbUpdateList = copyValue(ldapConflitList, helper.getSyncLdapAttrDefinitions(), helper.getSyncDbColumnDefinitions());
                checkDbNotNullColumns(dbUpdateList, dbNotNullColumnNames);
                prepareData(resultObj, "delete", dbOnlyRecordList);
                prepareData(resultObj, "add", dbAddList);
                prepareData(resultObj, "modify", dbUpdateList);
                notifyBatchSync(resultObj, task, log);
            }
            return log;
        }
    }

    /**
     * Puts the records under the given key as a JSON array of flat objects; a null or empty list
     * yields an empty array, so the key is still present. A blank category adds nothing.
     */
    private void prepareData(JSONObject jsonObj, String category, List<FieldMap> dbRecordList) {
        if (StringUtils.isBlank(category)) {
            return;
        }
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        JSONArray jsonArray = new JSONArray();
        if (!CollectionUtils.isEmpty(dbRecordList)) {
            for (FieldMap fieldMap : dbRecordList) {
                jsonArray.add(getEntityJson(fieldMap));
            }
        }
        jsonObj.put(category, jsonArray);
    }

    private LDAPConnection getLdapConnection(SyncApp syncApp) {
        // The port is stored as a string and parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException; the caller owns the returned connection and closes it.
        return ldapDao.getConnection(syncApp.getLdapServer(), Integer.valueOf(syncApp.getLdapPort()),
                syncApp.getLdapBindUser(), syncApp.getLdapBindPassword());
    }

    /**
     * Reads store records from the REST service with a GET and returns a list that is never null.
     * With a data key set, the body is parsed as an object and the array under that key is used,
     * for example {"data":[{"id":"1"}]} gives one row {id=1}; a missing key gives an empty list.
     * Without a key, or when the value under the key is not an array, the whole body is parsed as
     * an array. Elements that are not JSON objects are skipped.
     */
    private List<FieldMap> getEntityRowList(String syncRestServiceUrl, String realDataKey) {
        List<FieldMap> entityRowList = null;
        String entityListString = HttpRequestHelper.jsonRequest(syncRestServiceUrl, RequestMethod.GET, null);
        JSONArray entityListJson = null;
        if (!StringUtils.isBlank(realDataKey)) {
            JSONObject jsonObj = JSON.parseObject(entityListString);
            Object arrayObj = jsonObj.get(realDataKey);
            if (arrayObj instanceof JSONArray) {
                entityListJson = (JSONArray)arrayObj;
            }
            if (arrayObj == null) {
                entityListJson = new JSONArray();
            }
        }
        entityListJson = entityListJson == null ? JSON.parseArray(entityListString) : entityListJson;
        if (!CollectionUtils.isEmpty(entityListJson)) {
            entityRowList = new ArrayList<>();
            for (Object obj : entityListJson) {
                if (obj instanceof JSONObject) {
                    JSONObject json = (JSONObject) obj;
                    FieldMap map = getEntityFieldMap(json);
                    if (map != null) {
                        entityRowList.add(map);
                    }
                }
            }
        }
        return entityRowList == null ? new ArrayList<FieldMap>() : entityRowList;
    }

    /**
     * Flattens one JSON object into a FieldMap; fastjson's getString turns each value into a
     * string, so nested objects become their JSON text and null values stay null.
     */
    FieldMap getEntityFieldMap(JSONObject json) {
        if (json == null) return null;
        FieldMap fieldMap = new FieldMap();
        for (String key : json.keySet()) {
            fieldMap.put(key, json.getString(key));
        }
        return fieldMap;
    }

    /**
     * Copies every key of the record into a JSON object, the shape used for service add and modify
     * bodies and for notify payloads.
     */
    JSONObject getEntityJson(FieldMap map) {
        if (map == null) return null;
        JSONObject json = new JSONObject();
        for (String key : map.keySet()) {
            json.put(key, map.get(key));
        }
        return json;
    }

    /**
     * 关系数据同步流程
     */
    public TaskLogEntity memberSync(SyncApp syncApp, Task task, TaskLogEntity log) {
        // Relation sync: each membership pair is one record keyed by subject match values followed
        // by member match values on both sides. Store rows have to resolve to existing LDAP
        // subject and member entries before they can be synced, and pairs present on only one side
        // are added or removed depending on the direction. Conflicting pairs cannot exist because
        // a pair carries no values beyond its key.
        try (LDAPConnection ldapConnection = getLdapConnection(syncApp)) {
            TaskHelper helper = taskDmn.genHelper(task);

            // Subjects need their match attributes, RDN and member attribute, and members need
            // their match attributes and RDN; distinct drops names that appear twice.
            String[] subjectNeededLdapAttrNames = ArrayUtil.distinct(ArrayUtil.merge(helper.getEntityMatchLdapAttrNames(),
                    new String[]{task.getLdapEntityRdnAttr(), task.getLdapEntityMemberAttr()}));
            String[] memberNeededLdapAttrNames = ArrayUtil.distinct(ArrayUtil.append(helper.getMemberMatchLdapAttrNames(), task.getLdapMemberRdnAttr()));

            // Fixed keys under which records carry the subject and member DNs; the LDAP member
            // writes read them back by these same names.
            String recordSubjectDnName = "__subject_dn_";
            String recordMemberDnName = "__member_dn_";
            // The clone gives a separate array, so adding the prefix does not change the helper's
            // member match names; for example "uid" becomes "__member_uid".
            String[] recordMemberMatchLdapAttrNames = helper.getMemberMatchLdapAttrNames().clone();
            for (int i = 0; i < recordMemberMatchLdapAttrNames.length; i++) {recordMemberMatchLdapAttrNames[i] = "__member_" + recordMemberMatchLdapAttrNames[i];}
            // Position by position, these LDAP record names pair with the DB match columns for
            // copyValue: subject match attributes with entity match columns, then prefixed member
            // match attributes with member match columns.
            String[] recordMatchLdapAttrNames = ArrayUtil.merge(helper.getEntityMatchLdapAttrNames(), recordMemberMatchLdapAttrNames);
            String[] recordMatchDbColumnNames = ArrayUtil.merge(helper.getEntityMatchDbColumnNames(), helper.getMemberMatchDbColumnNames());
            String[] recordNeededDbColumnNames = ArrayUtil.distinct(ArrayUtil.merge(recordMatchDbColumnNames, helper.getDbSpecialColumnNames()));
            // By default every needed column counts as required; for JDBC outside app-to-LDAP this
            // is narrowed to the columns the database reports as required.
            String[] dbNotNullColumnNames = recordNeededDbColumnNames;
            if (1 == syncApp.getSyncDataAccessType() && task.getSyncDirection() != 2) {
                dbNotNullColumnNames = JdbcExecuter.checkRequiredColumns(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(),
                        task.getDbTable(), dbNotNullColumnNames);
            }
            List<SearchResultEntry> ldapSubjectEntryList = ldapDao.query(ldapConnection,
                    task.getLdapEntityContainerDn(), SearchScope.SUB, task.getLdapEntityClass(), subjectNeededLdapAttrNames);
            // Subjects are keyed flat (null tree), so getParentEntry is never called and the
            // container DN argument has no effect here.
            Map<String, Entry> ldapSubjectEntryMatchMap = entryList2map(ldapSubjectEntryList, helper.getEntityMatchLdapAttrNames(), task.getLdapMemberContainerDn(), null);
            entryList2dnMap(ldapSubjectEntryList);

            List<SearchResultEntry> ldapMemberEntryList = ldapDao.query(ldapConnection,
                    task.getLdapMemberContainerDn(), SearchScope.SUB, task.getLdapMemberClass(), memberNeededLdapAttrNames);
            // Members are indexed by match key for resolving store rows, and by DN for resolving
            // member attribute values in entry2memberMap.
            Map<String, Entry> ldapMemberEntryMatchMap = entryList2map(ldapMemberEntryList, helper.getMemberMatchLdapAttrNames(), task.getLdapMemberContainerDn(), null);
            Map<String, Entry> ldapMemberEntryDnMap = entryList2dnMap(ldapMemberEntryList);

            RecordMap ldapRecordMap = entry2memberMap(ldapSubjectEntryList, task.getLdapEntityRdnAttr(), recordSubjectDnName, helper.getEntityMatchLdapAttrNames(),
                    task.getLdapEntityMemberAttr(),
                    ldapMemberEntryDnMap, task.getLdapMemberRdnAttr(), recordMemberDnName, helper.getMemberMatchLdapAttrNames(), recordMemberMatchLdapAttrNames);

            List<FieldMap> entityRowList;
            if (1 != syncApp.getSyncDataAccessType()) {
                entityRowList = getEntityRowList(task.getSyncRestServiceUrl(), syncApp.getActualDataFieldNameInResult());
            }
            else {
                entityRowList = JdbcExecuter.simpleQuery(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                        recordNeededDbColumnNames);
            }
            // The store side is keyed by entity match columns followed by member match columns,
            // matching entry2memberMap's key order, so the same pair has the same key on both
            // sides.
            RecordMap dbRecordMap = rowList2map(entityRowList, recordMatchDbColumnNames, helper.getTreeFieldMap());

            List<FieldMap> ldapOnlyRecordList = new ArrayList<>();
            List<FieldMap> dbOnlyRecordList = new ArrayList<>();

            // Each store row has to pass checks: non-null subject and member match values, and a
            // subject and member entry found in LDAP. A failed check adds a check-failure detail
            // instead of throwing, and the row takes no further part. Resolved rows get both DNs
            // attached and count toward success.
            int success = 0;
            for (Map.Entry<String, FieldMap> dbRow : dbRecordMap.entrySet()) {
                FieldMap fieldMap = dbRow.getValue();
                String subjectKey = "";
                for (String columnName : helper.getEntityMatchDbColumnNames()) {
                    String value = (String)fieldMap.get(columnName);
                    if (value == null) {
                        log.addDetail(TaskLogDetailEntity.TYPE_DB_CHECK, 2, fieldMap.toString(), null, "匹配字段["+columnName+"]的值为null");
                        subjectKey = null;
                        break;
                    }
                    subjectKey = LdapHelper.concatKey(subjectKey, value);
                }
                if (subjectKey != null) {
                    Entry ldapSubjectEntry = ldapSubjectEntryMatchMap.get(subjectKey);
                    if (ldapSubjectEntry == null) {
                        log.addDetail(TaskLogDetailEntity.TYPE_DB_CHECK, 2, fieldMap.toString(), null, "在ldap中不存在匹配字段"+JSON.toJSONString(helper.getEntityMatchDbColumnNames())+"的值对应的条目");
                    }
                    else {
                        String memberKey = "";
                        for (String columnName : helper.getMemberMatchDbColumnNames()) {
                            String value = (String) fieldMap.get(columnName);
                            if (value == null) {
                                log.addDetail(TaskLogDetailEntity.TYPE_DB_CHECK, 2, fieldMap.toString(), null, "匹配字段[" + columnName + "]的值为null");
                                memberKey = null;
                                break;
                            }
                            memberKey = LdapHelper.concatKey(memberKey, value);
                        }
                        if (memberKey != null) {
                            Entry ldapMemberEntry = ldapMemberEntryMatchMap.get(memberKey);
                            if (ldapMemberEntry == null) {
                                log.addDetail(TaskLogDetailEntity.TYPE_DB_CHECK, 2, fieldMap.toString(), null, "在ldap中不存在匹配字段" + JSON.toJSONString(helper.getMemberMatchDbColumnNames()) + "的值对应的条目");
                            } else {
                                // Attaching the DNs lets batchAddMembers change the right subject
                                // entry when this row is added to LDAP.
                                fieldMap.put(recordSubjectDnName, ldapSubjectEntry.getDN());
                                fieldMap.put(recordMemberDnName, ldapMemberEntry.getDN());
                                success++;
                                FieldMap ldapRecord = ldapRecordMap.get(dbRow.getKey());
                                //ldap中不存在的记录
                                if (ldapRecord == null) {
                                    dbOnlyRecordList.add(dbRow.getValue());
                                }
                            }
                        }
                    }
                }
            }
            // The check fail count is all keyed store rows minus the resolved ones. For example,
            // 10 rows with 7 resolved give 3.
            log.setDbCheckFailCount(dbRecordMap.size() - success);

            // LDAP pairs whose key has no store row form the LDAP-only list.
            for (Map.Entry<String, FieldMap> ldapRecordEntry : ldapRecordMap.entrySet()) {
                FieldMap dbRecord = dbRecordMap.get(ldapRecordEntry.getKey());
                //db中不存在的记录
                if (dbRecord == null) {
                    ldapOnlyRecordList.add(ldapRecordEntry.getValue());
                }
            }

            if (3 != syncApp.getSyncDataAccessType()) {
                // LDAP to app: store-only pairs are deleted and LDAP-only pairs are inserted with
                // match columns and special columns. The REST branch skips the required-column
                // check that the JDBC branch runs.
                if (task.getSyncDirection() == 1) {
                    if (2 == syncApp.getSyncDataAccessType()) {
                        serviceBatchDelete(dbOnlyRecordList, syncApp, task, ArrayUtil.distinct(recordMatchDbColumnNames), log);
                    }
                    else {
                        dbBatchDelete(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(), task.getDbTable(),
                                recordMatchDbColumnNames, dbOnlyRecordList, log);
                    }
                    //ldap中多于的记录新增到db
                    List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, recordMatchLdapAttrNames, recordMatchDbColumnNames);
                    appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                    if (2 == syncApp.getSyncDataAccessType()) {
                        serviceBatchAdd(dbAddList, syncApp, task, log);
                    }
                    else {
                        checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                        dbBatchAdd(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(),
                                task.getDbTable(), recordNeededDbColumnNames, dbAddList, log);
                    }

                } else if (task.getSyncDirection() == 2) {
                    ldapDao.batchDeleteMembers(ldapConnection, task.getLdapEntityContainerDn(), recordSubjectDnName, task.getLdapEntityMemberAttr(),
                            task.getLdapMemberContainerDn(), recordMemberDnName, ldapOnlyRecordList, log);
                    ldapDao.batchAddMembers(ldapConnection, task.getLdapEntityContainerDn(), recordSubjectDnName, task.getLdapEntityMemberAttr(),
                            task.getLdapMemberContainerDn(), recordMemberDnName, dbOnlyRecordList, log);
                } else if (task.getSyncDirection() == 3) {
                    //ldap中多于的记录新增到db
                    List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, recordMatchLdapAttrNames, recordMatchDbColumnNames);
                    appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                    if (2 != syncApp.getSyncDataAccessType()) {
                        checkDbNotNullColumns(dbAddList, dbNotNullColumnNames);
                        dbBatchAdd(syncApp.getDbDriver(), syncApp.getDbUrl(), syncApp.getDbUser(), syncApp.getDbPassword(),
                                task.getDbTable(), recordNeededDbColumnNames, dbAddList, log);
                    } else {
                        serviceBatchAdd(dbAddList, syncApp, task, log);
                    }
                    //db中多于的记录新增到ldap
                    ldapDao.batchAddMembers(ldapConnection, task.getLdapEntityContainerDn(), recordSubjectDnName, task.getLdapEntityMemberAttr(),
                            task.getLdapMemberContainerDn(), recordMemberDnName, dbOnlyRecordList, log);
                }
            }
            else {
                // Notify mode sends only "delete" and "add" arrays, since membership pairs have
                // nothing to modify.
                JSONObject resultObj = new JSONObject();
                //ldap中多于的记录新增到db
                List<FieldMap> dbAddList = copyValue(ldapOnlyRecordList, recordMatchLdapAttrNames, recordMatchDbColumnNames);
                appendSpecialValue(dbAddList, helper.getDbSpecialColumnNames(), helper.getDbSpecialColumnMetas());
                prepareData(resultObj, "delete", dbOnlyRecordList);
                prepareData(resultObj, "add", dbAddList);
                notifyBatchSync(resultObj, task, log);
            }
            return log;
        }
    }

    /**
     * Throws on the first record whose required field is missing or null, before the batch that
     * follows it, so nothing from that list is written. The lookup is by exact key, and an empty
     * required array checks nothing.
     */
    public void checkDbNotNullColumns(List<FieldMap> dbDataList, String[] dbNotNullColumns) {
        for (int i = 0; i < dbDataList.size(); i++) {
            FieldMap record = dbDataList.get(i);
            for (String fieldName : dbNotNullColumns) {
                if (record.get(fieldName) == null) {
                    throw new BusinessException("数据{0}中必填字段[{1}]为null：请在数据库特有字段配置中对字段[{1}]进行初始化，或者ldap条目中增加与字段[{1}]对应的属性", record, fieldName);
                }
            }
        }
    }

    /**
     * Same rule for LDAP records about to be added or modified; the callers pass the array looked
     * up in entitySync, which is non-null in the directions where this runs.
     */
    public void checkLdapNotNullAttrs(List<FieldMap> ldapDataList, String[] ldapNotNullAttrs) {
        for (int i = 0; i < ldapDataList.size(); i++) {
            FieldMap record = ldapDataList.get(i);
            for (String fieldName : ldapNotNullAttrs) {
                if (record.get(fieldName) == null) {
                    throw new BusinessException("数据{0}中必填属性[{1}]为null：请在ldap特有属性配置中对属性[{1}]进行初始化，或者设置数据库中与属性[{1}]对应的字段为非null的值", record, fieldName);
                }
            }
        }
    }
}
