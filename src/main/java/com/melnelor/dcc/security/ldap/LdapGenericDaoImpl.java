/*
 * Reads and writes an LDAP directory through the UnboundID SDK: it opens connections, reads
 * object-class rules from the server schema, and adds, fetches, searches, modifies, renames and
 * deletes entries and their member values. Most operations come in pairs: one overload takes a
 * caller-owned LDAPConnection and does the work, and a convenience overload opens a fresh
 * connection from LdapConfig, delegates, and closes it. The batch methods walk a list of FieldMap
 * records and catch each record's failure so the rest still run. They record one detail row per
 * record on a TaskLogEntity, with status 1 for success and 2 for failure, then store the totals on
 * that log and return the success count. Entry DNs for tree-shaped records are built by walking
 * each FieldMap's parent chain. The instance holds no per-call state, so one bean can serve
 * concurrent callers as long as each caller uses its own connection.
 */
package com.melnelor.dcc.security.ldap;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.DateUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean; the only fields are static, and every connection is either
 * passed in by the caller or opened and closed inside a single method call.
 */
@Service
public class LdapGenericDaoImpl implements LdapGenericDao {
    private static Logger logger = LoggerFactory.getLogger(LdapGenericDaoImpl.class);
    /**
     * Attribute that the member overloads without a memberAttrName argument read and write, such
     * as addMember(dn, memberDn) and queryMembers(entry).
     */
    public static String DEFAULT_MEMBER_ATTR_NAME = "member";
    /**
     * Placeholder member value that queryMembers strips out before returning member DNs, so
     * callers never see it as a real member.
     */
    public static String DEFAULT_MEMBER = "";

    @Override
    public LDAPConnection getConnection(String url, int port, String bindDn, String bindPassword) {
        // The bind password is left out of the log line on purpose; only the URL, port and bind DN
        // are written.
        logger.info(">>>getLdapConnection(url={}, port={}, bindDn={}) enter", url, port, bindDn);
        LDAPConnection connection = null;
        try {
            // The LDAPConnection constructor connects and binds in one step, so a returned
            // connection is already authenticated as bindDn.
            connection = new LDAPConnection(url, port, bindDn, bindPassword);
        } catch (LDAPException e) {
            // The LDAPException is dropped here, so callers get only the fixed message and not the
            // server's reason; getConnection() below keeps e.getMessage().
            throw new BusinessException("连接ldap失败");
        }
        logger.info("<<<getLdapConnection() return");
        return connection;
    }


    public LDAPConnection getConnection() {
        // Every call opens a new connection from the static LdapConfig settings; the caller owns
        // it and must close it, either with closeConnection or with try-with-resources as the
        // batch and schema overloads do.
        try {
            return new LDAPConnection(LdapConfig.getUrl(),
                    LdapConfig.getPort(),
                    LdapConfig.getBindDn(),
                    LdapConfig.getBindPassword());
        } catch (LDAPException e) {
            throw new BusinessException("获取ldap连接失败：{0}", e.getMessage());
        }
    }

    /**
     * Tolerates null and already-closed connections, which lets the finally blocks call it even
     * when getConnection itself threw before assignment.
     */
    public void closeConnection(LDAPConnection connection) {
        if (connection != null && connection.isConnected()) {
            connection.close();
        }
    }

    /**
     * 在ldap中添加条目
     *
     * @param connection
     * @param entry
     */
    @Override
    public Entry add(LDAPConnection connection, Entry entry) {
        // Sends the entry as-is and returns the same instance on success; any server rejection,
        // such as an existing DN or a schema violation, surfaces as a BusinessException carrying
        // the DN.
        try {
            connection.add(entry);
        } catch (LDAPException e) {
            throw new BusinessException("在ldap中添加条目[{0}]时出错：{1}", entry.getDN(), e.getMessage());
        }

        return entry;
    }

    /**
     * 在ldap中添加条目
     *
     * @param entry
     */
    @Override
    public Entry add(Entry entry) {
        // The connection starts as null so the finally block can still run closeConnection when
        // getConnection throws.
        LDAPConnection connection = null;
        try {
            connection = getConnection();
            add(connection, entry);
        } catch (Exception e) {
            // Catches Exception rather than LDAPException, so a failure from getConnection or the
            // inner add is wrapped again; the final message can therefore contain the inner
            // BusinessException text nested inside this one.
            throw new BusinessException("在ldap中添加条目[{0}]时出错：{1}", entry.getDN(), e.getMessage());
        } finally {
            closeConnection(connection);
        }

        return entry;
    }

    /**
     * 获取指定objectClass的父类型列表，及其本身
     *
     * @param objectClass
     * @return
     */
    public List<String> getSuperiorObjectClassNames(String objectClass) {
        // Try-with-resources closes the connection even when the schema lookup throws, which the
        // caller would otherwise have to do.
        try (LDAPConnection ldapConnection = getConnection()) {
            return getSuperiorObjectClassNames(ldapConnection, objectClass);
        }
    }

    /**
     * Throws BusinessException when the server schema has no definition for objectClass, so
     * callers never get a partial list.
     */
    public List<String> getSuperiorObjectClassNames(LDAPConnection ldapConnection, String objectClass) {
        try {
            Schema schema = ldapConnection.getSchema();
            ObjectClassDefinition oc = schema.getObjectClass(objectClass);
            if (oc == null) {
                throw new BusinessException("objectClass[{0}]不存在", objectClass);
            }

            List<String> ocs = new ArrayList<>();
            // The requested name goes first, exactly as passed, and the superior names follow as
            // the schema reports them. For example, a class whose chain is inetOrgPerson to
            // organizationalPerson to person to top gives a list starting with inetOrgPerson.
            ocs.add(objectClass);
            // Passing true asks the SDK for superiors recursively, so indirect ancestors are
            // included and not just the direct superior.
            for (ObjectClassDefinition soc : oc.getSuperiorClasses(schema, true)) {
                ocs.add(soc.getNameOrOID());
            }

            return ocs;
        } catch (LDAPException e) {
            throw new BusinessException("获取ldap schema时出错：{0}", e.getMessage());
        }
    }

    /**
     * 获取指定objectClass的对象属性
     *
     * @param objectClass
     * @return
     */
    @Override
    public String[] getObjectAttributes(LDAPConnection connection, String objectClass) {
        // Requires a live connection whose schema can be read; an unknown objectClass is reported
        // through BusinessException rather than an empty result.
        try {
            Schema schema = connection.getSchema();
            ObjectClassDefinition oc = schema.getObjectClass(objectClass);
            if (oc == null) {
                throw new BusinessException("objectClass[{0}]不存在", objectClass);
            }
            //获得所有必须和可选的属性
            List<AttributeTypeDefinition> attrs = new ArrayList<>();
            // Required attributes are added before optional ones, and both calls include inherited
            // attributes from superior classes, so the array order is required first, then
            // optional.
            attrs.addAll(oc.getRequiredAttributes(schema, true));
            attrs.addAll(oc.getOptionalAttributes(schema, true));
            // Returns null, not an empty array, when the class and its superiors define no
            // attributes; when the list is empty the loop below does not run, so the null is never
            // dereferenced.
            String[] resultArray = attrs.size() == 0 ? null : new String[attrs.size()];
            for (int i = 0; i < attrs.size(); i++) {
                resultArray[i] = attrs.get(i).getNameOrOID();
            }
            return resultArray;
        } catch (LDAPException e) {
            throw new BusinessException("获取ldap schema时出错：{0}", e.getMessage());
        }
    }
    /**
     * 检查必须的对象属性是否包含在指定的属性列表中：attrNames
     *
     * @param objectClass
     * @param attrNames
     * @return
     */
    @Override
    public String[] checkRequiredAttrs(String objectClass, String[] attrNames) {
        // Convenience overload: opens its own connection, checks the rules, and closes the
        // connection on every path.
        try (LDAPConnection con = getConnection()) {
            return checkRequiredAttrs(con, objectClass, attrNames);
        }
    }

    /**
     * 检查必须的对象属性是否包含在指定的属性列表中：attrNames
     *
     * @param objectClass
     * @param attrNames
     * @return
     */
    @Override
    public String[] checkRequiredAttrs(LDAPConnection connection, String objectClass, String[] attrNames) {
        // Succeeds only when every required attribute (objectClass excepted) of the class and its
        // superiors matches some name in attrNames. It then returns those required names
        // lower-cased; otherwise it throws once, listing all the missing ones.
        try {
            Schema schema = connection.getSchema();
            ObjectClassDefinition oc = schema.getObjectClass(objectClass);
            if (oc == null) {
                throw new BusinessException("objectClass[{0}]不存在", objectClass);
            } else {
                StringBuffer sb = new StringBuffer();
                List<String> notNullAttrNames = new ArrayList<>();
                // Uses the recursive required-attribute list, so attributes required by superior
                // classes must also be supplied.
                for (AttributeTypeDefinition soc : oc.getRequiredAttributes(schema, true)) {
                    String primaryName = soc.getNameOrOID();
                    // objectClass is skipped because genObjectClassAttributes supplies it
                    // separately, so callers never need it in their attribute list.
                    if (!primaryName.equalsIgnoreCase("objectClass")) {
                        notNullAttrNames.add(primaryName.toLowerCase());

                        // The index is declared outside the loop so its final value shows whether
                        // a match was found: it stays below attrNames.length only when the loop
                        // broke on a hit.
                        int i = 0;
                        for (; i < attrNames.length; i++) {
                            // hasNameOrOID checks the definition's names and OID, so an attribute
                            // supplied by an alias name or by its OID counts as present.
                            if (soc.hasNameOrOID(attrNames[i])) {
                                break;
                            }
                        }

                        // No element matched, so this attribute is missing; its lower-cased name
                        // is added with a trailing separator.
                        if (i >= attrNames.length) {
                            sb.append(soc.getNameOrOID().toLowerCase()).append(", ");
                        }
                    }
                }

                if (sb.length() > 0) {
                    // Drops the final ", ". For example, required cn and sn with attrNames {"cn"}
                    // builds "sn, ", which becomes "sn" in the message.
                    sb.delete(sb.length() - 2, sb.length());
                    throw new BusinessException("缺少必需属性：{0}", sb);
                } else {
                    // The returned array keeps the schema's order of required attributes,
                    // lower-cased, with objectClass left out.
                    return notNullAttrNames.toArray(new String[0]);
                }
            }
        } catch (LDAPException e) {
            throw new BusinessException("获取ldap schema时出错：{0}", e.getMessage());
        }
    }

    /**
     * 根据指定的objectClass生成相关属性，包括objectClass及其父对象类型
     *
     * @param objectClasses
     * @return
     */
    public List<Attribute> genObjectClassAttributes(String objectClasses) {
        // Opens its own connection for the schema reads and closes it before returning the built
        // attributes.
        try (LDAPConnection ldapConnection = getConnection()) {
            return genObjectClassAttributes(ldapConnection, objectClasses);
        }
    }

    /**
     * 根据指定的objectClass生成相关属性，包括objectClass及其父对象类型
     *
     * @param ldapConnection 连接
     * @param objectClasses  对象类型名称
     * @return
     */
    @Override
    public List<Attribute> genObjectClassAttributes(LDAPConnection ldapConnection, String objectClasses) {
        // Produces one single-valued objectClass Attribute per class name rather than one
        // multi-valued attribute; Entry combines them when createEntry passes the list to its
        // constructor.
        List<Attribute> attributes = new ArrayList<>();
        //设置objectClass属性，包括指定的objectClasses及其从属的所有父objectClass
        List<String> ocs = getSuperiorObjectClassNames(ldapConnection, objectClasses);
        // The order follows getSuperiorObjectClassNames: the requested class first, then its
        // superiors.
        for (String oc : ocs) {
            attributes.add(new Attribute("objectClass", oc));
        }
        return attributes;
    }

    /**
     * 在ldap中添加条目
     *
     * @param parentDn              父dn
     * @param objectClassAttributes objectClass属性列表
     */
    public Entry add(String parentDn, List<Attribute> objectClassAttributes, String rdnAttrName,
                     String[] attrNames, FieldMap recordData) {
        // The connection is opened before the try, so a failed open throws straight to the caller
        // and no close is attempted.
        LDAPConnection connection = getConnection();
        try {
            return add(connection, parentDn, objectClassAttributes, rdnAttrName, attrNames, recordData);
        } finally {
            closeConnection(connection);
        }


    }

    /**
     * 在ldap中添加条目
     *
     * @param connection ldap连接
     * @param parentDn   父dn
     * @param attributes objectClass属性列表
     */
    @Override
    public Entry add(LDAPConnection connection, String parentDn, List<Attribute> attributes,
                     String rdnAttrName, String[] attrNames, FieldMap recordData) {
        // The entry is built fully in memory and validated before the connection is used, so bad
        // input fails without any server round trip.
        Entry entry = createEntry(parentDn, attributes, rdnAttrName, attrNames, recordData);
        return add(connection, entry);
    }

    /**
     * 根据指定的数据创建Entry对象
     *
     * @param parentDn              上级对象类型容器dn
     * @param objectClassAttributes objectClass属性列表
     * @param rdnAttrName           主键属性名称
     * @param attrNames             属性名称数组
     * @param recordData            数据源
     * @return
     */
    public Entry createEntry(String parentDn, List<Attribute> objectClassAttributes, String rdnAttrName,
                             String[] attrNames, FieldMap recordData) {
        // Preconditions: parentDn and rdnAttrName must be non-blank, and recordData must be
        // non-empty and hold a value for rdnAttrName; each broken rule throws BusinessException
        // before anything is built.
        if (StringUtil.isBlank(parentDn)) {
            throw new BusinessException("parentDn不能为空");
        }

        if (StringUtil.isBlank(rdnAttrName)) {
            throw new BusinessException("rdnAttrName不能为空");
        }

        if (recordData == null || recordData.size() == 0) {
            throw new BusinessException("transferAttrs不能为空");
        }

        //主键值
        String rdnAttrValue = (String) recordData.get(rdnAttrName);
        // Values are cast to String, so recordData must hold String values for rdnAttrName and for
        // every name in attrNames; a value of any other type fails the cast.
        if (rdnAttrValue == null) {
            throw new BusinessException("在参数recordData[{0}]中缺少属性[{1}]", recordData, rdnAttrName);
        }

        //对象属性列表
        List<Attribute> attributes = new ArrayList<>();
        //设置objectClass属性
        attributes.addAll(objectClassAttributes);

        // Only names listed in attrNames become attributes, and only when the record holds a
        // non-null value for them. The RDN attribute is therefore added to the entry only when
        // attrNames includes it, while the DN always uses it.
        if (attrNames != null) {
            for (int i = 0; i < attrNames.length; i++) {
                String value = (String) recordData.get(attrNames[i]);
                // Re-reads the RDN value from the same map key, so the value the DN uses stays the
                // same as the one placed in the attribute list.
                if (attrNames[i].equals(rdnAttrName)) {
                    rdnAttrValue = value;
                }

                if (value != null) {
                    attributes.add(new Attribute(attrNames[i], value));
                }
            }
        }

        //转换条目dn为目标dn
        String realParentDn = genRealParentDn(rdnAttrName, recordData.getParent(), parentDn);

        //生成条目dn
        String dn = LdapHelper.createDn(rdnAttrName, rdnAttrValue, realParentDn);

        //生成新的entry
        return new Entry(dn, attributes);
    }

    /**
     * Builds the parent DN for a tree-shaped record. For each ancestor, starting with the nearest,
     * it appends LdapHelper.createAttr(rdnAttrName, ancestor's value) and a comma, then appends
     * containerDn. For a record whose parent has value a and grandparent b, the result is
     * createAttr(name, a) + "," + createAttr(name, b) + "," + containerDn; a record with no parent
     * yields containerDn unchanged.
     */
    private String genRealParentDn(String rdnAttrName, FieldMap recordData, String containerDn) {
        // The counter caps the walk so a parent chain that loops back on itself still ends.
        int countTime = 0;//防止死循环
        StringBuffer parentRdn = new StringBuffer();
        FieldMap parent = recordData;
        // The test runs while countTime is 0 through 15, so at most 16 ancestors are added and any
        // deeper ones are silently left out of the DN.
        while (parent != null && countTime <= 15) {
            countTime++;
            String rdnValue = (String) parent.get(rdnAttrName);
            // Every ancestor is expected to hold a value under the same rdnAttrName as the record
            // itself, because the whole path is written with one attribute name.
            parentRdn.append(LdapHelper.createAttr(rdnAttrName, rdnValue)).append(",");
            parent = parent.getParent();
        }

        // containerDn is appended after the last comma, which is why each ancestor component ends
        // with ",".
        return parentRdn.append(containerDn).toString();
    }

    /**
     * 批量删除ldap条目
     *
     * @param parentDn 父容器dn
     * @param rdnAttr  条目RDN属性
     * @param dataList 数据集
     * @return
     */
    @Override
    public int batchDelete(String parentDn, String objectClass, String rdnAttr, List<FieldMap> dataList, TaskLogEntity log) {
        try (LDAPConnection ldapConnection = getConnection()) {
            return batchDelete(ldapConnection, parentDn, objectClass, rdnAttr, dataList, log);
        }
    }

    /**
     * 批量删除ldap条目
     *
     * @param ldapConnection 连接
     * @param parentDn       容器dn
     * @param rdnAttr        条目RDN属性
     * @param dataList       数据集
     * @param log            日志对象
     * @return
     */
    @Override
    public int batchDelete(LDAPConnection ldapConnection, String parentDn, String objectClass, String rdnAttr,
                           List<FieldMap> dataList, TaskLogEntity log) {
        // Unlike createEntry, this builds each DN directly under parentDn and ignores any parent
        // chain in the record, so it matches only entries that sit directly in that container.
        Long startTime = DateUtil.now().getTime();

        int success = 0;
        int fail = 0;
        for (FieldMap record : dataList) {
            try {
                //ldap dn
                String value = (String) record.get(rdnAttr);
                // A record without the RDN value is counted as a failure like any server error:
                // the exception is caught below and the loop moves on.
                if (value == null) {
                    throw new BusinessException("缺少属性[{0}]", rdnAttr);
                }
                // Each DN is built from a single attribute, for example rdnAttr uid with value u1
                // under the container, through LdapHelper.createDn.
                String dn = LdapHelper.createDn(rdnAttr, value, parentDn);
                deleteByDn(ldapConnection, dn);
                // Success rows put the DN in the third detail slot, while failure rows put the
                // whole record serialized as JSON there so it can be inspected.
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_DELETE, 1, dn, null, null);
                success++;
            } catch (Exception e) {
                // Catching Exception keeps one bad record from stopping the batch; the message
                // from BusinessException or the LDAP error is kept in the detail row.
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_DELETE, 2, JSON.toJSONString(record), null, e.getMessage());
                fail++;
            }
        }
        // The totals are stored only after the loop, so an exception escaping the loop, such as a
        // null dataList or log, leaves them unset.
        log.setLdapDeleteSuccessCount(success);
        log.setLdapDeleteFailCount(fail);
        // Elapsed time is logged in seconds as a float, by dividing milliseconds by 1000f.
        logger.info("batchDelete() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000f);

        return success;
    }

    /**
     * 在ldap中添加条目
     *
     * @param parentDn       父dn
     * @param objectClass    对象名称
     * @param rdnAttrName    主键属性名称
     * @param attrNames      属性映射
     * @param recordData     数据源，作为获取对象属性值的来源
     */
    @Override
    public Entry add(String parentDn, String objectClass, String rdnAttrName,
                     String[] attrNames, FieldMap recordData) {
        //对象属性列表
        List<Attribute> attributes = genObjectClassAttributes(objectClass);

        //创建entry
        return add(parentDn, attributes, rdnAttrName, attrNames, recordData);
    }

    /**
     * 批量添加
     *
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @param attrNames   属性映射
     * @param dataList    数据集
     * @param log         任务日志对象
     */
    @Override
    public int batchAdd(String parentDn, String objectClass, String rdnAttrName, String[] attrNames, List<FieldMap> dataList, TaskLogEntity log) {
        try (LDAPConnection ldapConnection = getConnection()) {
            return batchAdd(ldapConnection, parentDn, objectClass, rdnAttrName, attrNames, dataList, log);
        }
    }

    /**
     * 批量添加
     *
     * @param containerDn    父dn
     * @param objectClass    对象名称
     * @param rdnAttrName    主键属性名称
     * @param attrNames      属性名称列表
     * @param dataList       数据集
     * @param log            任务日志对象
     */
    @Override
    public int batchAdd(LDAPConnection ldapConnection, String containerDn, String objectClass, String rdnAttrName,
                        String[] attrNames, List<FieldMap> dataList, TaskLogEntity log) {
        // The objectClass attributes are read from the schema once per batch and reused for every
        // record, and createEntry copies them into each entry's own list.
        Long startTime = System.currentTimeMillis();

        //生成objectClassAttributes
        List<Attribute> attributes = genObjectClassAttributes(ldapConnection, objectClass);

        // An unknown objectClass throws before this point, so in that case no detail rows or
        // totals are written.
        int success = 0;
        int fail = 0;
        for (FieldMap record : dataList) {
            try {
                // Each record goes through createEntry and add on the shared connection; a
                // validation error and a server rejection both land in the catch below as
                // failures.
                Entry entry = add(ldapConnection, containerDn, attributes, rdnAttrName, attrNames, record);
                // Success rows keep the created entry's text in the fourth slot, while failure
                // rows hold the record as JSON.
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_ADD, 1, null, entry.toString(), null);
                success++;
            } catch (Exception e) {
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_ADD, 2, null, JSON.toJSONString(record), e.getMessage());
                fail++;
            }
        }

        log.setLdapAddSuccessCount(success);
        log.setLdapAddFailCount(fail);
        // Unlike the other batch methods, this one logs elapsed time in raw milliseconds.
        logger.info("batchAdd() count={}, time={}", dataList.size(), System.currentTimeMillis() - startTime);

        return success;
    }

    /**
     * 批量更新
     *
     * @param oldEntryMap       ldap中的数据，以匹配属性值生成的id为key，以ldap对象为值
     * @param matchAttrNames    匹配属性项名称
     * @param modifyAttrNames   更新属性项名称
     * @param dataList          从数据库中导出的待更新的数据集
     * @param log               任务日志对象
     */
    @Override
    public int batchModify(Map<String, Entry> oldEntryMap, String[] matchAttrNames, String[] modifyAttrNames,
                           List<FieldMap> dataList, TaskLogEntity log) {
        try (LDAPConnection ldapConnection = getConnection()) {
            return batchModify(ldapConnection, oldEntryMap, matchAttrNames, modifyAttrNames, dataList, log);
        }
    }

    /**
     * 批量更新
     *
     * @param ldapConnection    ldap连接
     * @param oldEntryMap       ldap中的数据，以匹配属性值生成的id为key，以ldap对象为值
     * @param matchAttrNames    匹配属性项名称
     * @param modifyAttrNames   更新属性项名称
     * @param dataList          从数据库中导出的待更新的数据集
     * @param log               任务日志对象
     * @return
     */
    @Override
    public int batchModify(LDAPConnection ldapConnection, Map<String, Entry> oldEntryMap, String[] matchAttrNames,
                           String[] modifyAttrNames, List<FieldMap> dataList, TaskLogEntity log) {
        // Each record is matched to its current entry by a key built the same way as oldEntryMap's
        // keys. The copy is changed in memory and only the difference is sent.
        Long startTime = DateUtil.now().getTime();

        int success = 0;
        int fail = 0;
        for (FieldMap record : dataList) {
            // The key starts empty, and LdapHelper.concatKey folds in each match attribute's value
            // in order, so the order of matchAttrNames must match the order used to build
            // oldEntryMap.
            String id = "";
            for (String name : matchAttrNames) {
                id = LdapHelper.concatKey(id, (String) record.get(name));
            }
            //树形数据的id前依次加上各级上级的id，与oldEntryMap的key一致
            for (FieldMap parent = record.getParent(); parent != null; parent = parent.getParent()) {
                // Each ancestor gets its own key from the same match attributes, built the same
                // way as the record's key.
                String parentId = "";
                for (String name : matchAttrNames) {
                    parentId = LdapHelper.concatKey(parentId, (String) parent.get(name));
                }
                // Each ancestor's key goes in front, so after the walk the key reads root first.
                // For example, own key k, parent key p and grandparent key g give
                // "g<---->p<---->k".
                id = parentId + "<---->" + id;
            }

            // Once any ancestor has been prepended the key contains the separator and cannot be
            // empty, so this check in practice rejects only records without a parent whose match
            // values produce an empty key.
            if (StringUtil.isEmpty(id)) {
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_CHECK, 2, record.toString(), null,
                        "由匹配串[" + Arrays.toString(matchAttrNames) + "]生成的id为空或null");
                fail++;
                continue;
            }

            // The key must be present in oldEntryMap; the map lookup and duplicate run outside the
            // try, so what happens on a missing key is not caught or counted here.
            Entry oldEntry = oldEntryMap.get(id);
            // Works on a copy so oldEntry stays the server's current state for the diff and the
            // log. The copy keeps the old DN, so modify never renames anything in this batch.
            Entry newEntry = oldEntry.duplicate();
            //写入更新属性
            for (String modifyAttrName : modifyAttrNames) {
                // Only attributes named in modifyAttrNames are touched; every other attribute of
                // the entry is left as it was.
                String value = (String) record.get(modifyAttrName);
                // A null or absent value in the record removes the whole attribute from the copy,
                // so the diff turns it into an LDAP delete of all its values.
                if (value == null) {
                    newEntry.removeAttribute(modifyAttrName);
                } else {
                    // setAttribute replaces all existing values with this single value, so a
                    // multi-valued attribute is reduced to one value.
                    newEntry.setAttribute(modifyAttrName, value);   //不写入原始值
                }
            }

            // Only the server call is inside the try, so a record that fails here is logged with
            // both the old and intended entry text, then counted as a failure.
            try {
                modify(ldapConnection, oldEntry, newEntry);
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_MODIFY, 1, oldEntry.toString(), newEntry.toString(), null);
                success++;
            } catch (Exception e) {
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_MODIFY, 2, oldEntry.toString(), newEntry.toString(), e.getMessage());
                fail++;
            }
        }

        log.setLdapModifySuccessCount(success);
        log.setLdapModifyFailCount(fail);
        logger.info("batchModify() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000f);

        return success;
    }

    /**
     * 更新ldap条目
     *
     * @param connection ldap连接
     * @param oldEntry   原始entry对象
     * @param newEntry   新条目
     * @return 返回新条目
     */
    @Override
    public Entry modify(LDAPConnection connection, Entry oldEntry, Entry newEntry) {
        // The old DN is captured first because both the attribute modify and the rename must
        // target the entry as it currently exists.
        String oldDn = oldEntry.getDN();

        try {
            // The arguments are ignoreRDN=true, reversible=false and no attribute filter. Changes
            // to the naming attribute are therefore left to modifyDN below, and the non-reversible
            // form may use replace changes instead of paired delete and add.
            List<Modification> modifies = Entry.diff(oldEntry, newEntry, true, false, new String[0]);
            // When nothing but the DN differs, no modify request is sent.
            if (!modifies.isEmpty()) {
                connection.modify(oldDn, modifies);
            }

            // The rename runs after the attribute modify because the modify still addresses oldDn;
            // with the steps reversed it would target a DN that no longer exists.
            if (!oldDn.equals(newEntry.getDN())) {
                // Passing true for deleteOldRDN removes the old RDN value from the entry, and the
                // new superior moves the entry when the parent DN changed. If the modify above
                // succeeded and this step fails, the attribute changes stay on the server.
                connection.modifyDN(oldDn, newEntry.getRDN().toString(), true, newEntry.getParentDNString());
            }
        } catch (LDAPException e) {
            throw new BusinessException("在ldap中修改条目[{0}]时出错：{1}", oldDn, e.getMessage());
        }

        // Returns the caller's newEntry object, not a fresh read from the server, so any
        // server-computed attributes are not reflected in it.
        return newEntry;
    }

    /**
     * 更新ldap条目
     *
     * @param oldEntry 原始entry对象
     * @param newEntry 新条目
     * @return 返回新条目
     */
    @Override
    public Entry modify(Entry oldEntry, Entry newEntry) {
        // A new connection is opened per call and closed in finally, even when modify throws.
        LDAPConnection connection = getConnection();
        try {
            newEntry = modify(connection, oldEntry, newEntry);
        } finally {
            closeConnection(connection);
        }

        return newEntry;
    }

    /**
     * 更新ldap条目
     *
     * @param dn       原始dn
     * @param newEntry 新条目
     * @return 返回新条目
     */
    @Override
    public Entry modify(String dn, Entry newEntry) {
        // loadByDn opens and closes its own connection, so this overload uses two connections in
        // sequence, and it throws if dn does not exist.
        return modify(loadByDn(dn), newEntry);
    }

    /**
     * 从ldap中获取指定类型和属性值的条目，如果不存在返回null
     *
     * @param connection ldap连接
     * @param baseDn     基dn
     * @param objectClass  对象名称
     * @param attrName   属性名称
     * @param attrValue  属性值
     * @return
     */
    public Entry getByAttr(LDAPConnection connection, String baseDn, String objectClass, String attrName, String attrValue) {
        try {
            // Matches only entries that both carry objectClass and have attrName equal to
            // attrValue; createEqualityFilter escapes the value, so special characters in
            // attrValue are matched as text.
            Filter filter = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", objectClass),
                    Filter.createEqualityFilter(attrName, attrValue));

            // searchForEntry returns null when nothing matches and throws LDAPSearchException when
            // more than one entry matches, so a non-unique attribute surfaces as the
            // BusinessException below.
            SearchResultEntry entry = connection.searchForEntry(baseDn, SearchScope.SUB, filter);
            if (entry != null) {
                return entry;
            } else {
                return null;
            }
        } catch (LDAPException e) {
            throw new BusinessException("从ldap中载入条目出错：{0}", e.getMessage());
        }
    }

    @Override
    public Entry getByAttr(String baseDn, String objectClass, String attrName, String attrValue) {
        // The connection is opened outside the try, so a failed open goes straight to the caller
        // without a close attempt.
        LDAPConnection connection = getConnection();
        try {
            return getByAttr(connection, baseDn, objectClass, attrName, attrValue);
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中载入指定属性值的条目，如果不存在则抛出异常
     *
     * @param connection ldap连接
     * @param baseDn     基dn
     * @param objectClass  对象名称
     * @param attrName   属性名称
     * @param attrValue  属性值
     * @return
     */
    public Entry loadByAttr(LDAPConnection connection, String baseDn, String objectClass, String attrName, String attrValue) {
        try {
            // Same subtree filter as getByAttr, but a missing entry is an error instead of a null
            // result.
            Filter filter = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", objectClass),
                    Filter.createEqualityFilter(attrName, attrValue));

            SearchResultEntry entry = connection.searchForEntry(baseDn, SearchScope.SUB, filter);
            // This BusinessException is thrown inside the try, but the catch only handles
            // LDAPException, so it reaches the caller with its own message.
            if (entry == null) {
                throw new BusinessException("从ldap中载入条目出错：{0}=[{1}]的条目不存在", attrName, attrValue);
            }

            return entry;
        } catch (LDAPException e) {
            throw new BusinessException("从ldap中载入条目出错：{0}", e.getMessage());
        }
    }

    @Override
    public Entry loadByAttr(String baseDn, String objectClass, String attrName, String attrValue) {
        LDAPConnection connection = getConnection();
        try {
            return loadByAttr(connection, baseDn, objectClass, attrName, attrValue);
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中获取指定的条目，如果不存在返回null
     *
     * @param connection ldap连接
     * @param dn         条目dn
     * @return 获得的条目
     */
    @Override
    public Entry getByDn(LDAPConnection connection, String dn) {
        try {
            // getEntry does a base-object read of exactly this DN and returns null when it does
            // not exist, which is passed on as-is.
            SearchResultEntry entry = connection.getEntry(dn);
            if (entry != null) {
                return entry;
            } else {
                return null;
            }
        } catch (LDAPException e) {
            throw new BusinessException("从ldap中获取条目[{0}]出错：{1}", dn, e.getMessage());
        }
    }

    /**
     * 从ldap中获取指定的条目，如果不存在返回null
     *
     * @param dn 条目dn
     * @return
     */
    @Override
    public Entry getByDn(String dn) {
        // Opens one connection for this single read and closes it in finally.
        LDAPConnection connection = getConnection();
        try {
            return getByDn(connection, dn);
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中获取指定的条目
     *
     * @param dns dn列表
     * @return 获取的条目列表（如果某条目不存在则对应位置为null）
     */
    @Override
    public List<Entry> getByDns(List<String> dns) {
        // A null list gives an empty result. Each DN is read on its own new connection, and a
        // missing entry leaves a null at its position, so the result size always equals
        // dns.size().
        List<Entry> entries = new ArrayList<>();
        if (dns != null) {
            for (String dn : dns) {
                entries.add(getByDn(dn));
            }
        }
        return entries;
    }

    /**
     * 从ldap中载入指定的条目，如果不存在则抛出异常
     *
     * @param connection ldap连接
     * @param dn         条目dn
     * @return 载入的条目
     */
    public Entry loadByDn(LDAPConnection connection, String dn) {
        try {
            // The same read as getByDn, but absence becomes a BusinessException, so callers can
            // rely on a non-null result.
            SearchResultEntry entry = connection.getEntry(dn);
            if (entry == null) {
                throw new BusinessException("从ldap中载入条目[{0}]出错：条目不存在", dn);
            }
            return entry;
        } catch (LDAPException e) {
            throw new BusinessException("从ldap中载入条目[{0}]出错：{1}", dn, e.getMessage());
        }
    }

    /**
     * 从ldap中载入指定的条目，如果不存在则抛出异常
     *
     * @param dn 条目dn
     * @return
     */
    @Override
    public Entry loadByDn(String dn) {
        LDAPConnection connection = getConnection();
        try {
            return loadByDn(connection, dn);
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中删除指定dn的条目
     *
     * @param connection ldap连接
     * @param dn         条目dn
     */
    @Override
    public void deleteByDn(LDAPConnection connection, String dn) {
        try {
            // A plain delete request: it removes only the named entry.
            connection.delete(dn);
        } catch (LDAPException e) {
            throw new BusinessException("在ldap中删除条目[{0}]时出错：{1}", dn, e.getMessage());
        }
    }

    /**
     * 从ldap中删除指定dn的条目
     *
     * @param dn 条目dn
     */
    @Override
    public void deleteByDn(String dn) {
        // Opens a connection only for this delete and closes it even when the delete throws.
        LDAPConnection connection = getConnection();
        try {
            deleteByDn(connection, dn);
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中删除指定类型的条目
     *
     * @param baseDn       父dn
     * @param objectClass  对象名称
     */
    @Override
    public void deleteByClass(String baseDn, String objectClass) {
        // All deletes share one connection; entries are deleted in the order the search returns
        // them, and the first failure stops the loop, leaving the remaining entries in place.
        LDAPConnection connection = getConnection();
        try {
            // Searches the whole subtree under baseDn, so matching entries at any depth below it
            // are included.
            List<SearchResultEntry> entries = query(connection, baseDn, SearchScope.SUB, objectClass);
            for (SearchResultEntry entry : entries) {
                deleteByDn(connection, entry.getDN());
            }
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中获取指定父节点下的指定类型的条目的列表
     *
     * @param connection  ldap连接
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @return 查询到的条目列表
     */
    public List<SearchResultEntry> query(LDAPConnection connection, String parentDn, SearchScope scope, String objectClass) {
        try {
            // Equality match on objectClass alone; all attributes the server returns by default
            // come back with each entry.
            Filter filter = Filter.createEqualityFilter("objectClass", objectClass);
            return connection.search(parentDn, scope, filter).getSearchEntries();
        } catch (LDAPSearchException e) {
            throw new BusinessException("从ldap中查询[{0}]下的[{1}]类型的条目时出错：{2}", parentDn, objectClass, e.getMessage());
        }
    }

    /**
     * 从ldap中获取指定父节点下的指定类型的条目的列表
     *
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @return 查询到的条目列表
     */
    @Override
    public List<SearchResultEntry> query(String parentDn, SearchScope scope, String objectClass) {
        // Opens and closes its own connection; the returned entries are already fully read, so
        // closing the connection does not affect them.
        LDAPConnection connection = getConnection();
        try {
            Filter filter = Filter.createEqualityFilter("objectClass", objectClass);
            SearchResult searchResult = connection.search(parentDn, scope, filter);
            return searchResult.getSearchEntries();
        } catch (LDAPSearchException e) {
            throw new BusinessException("从ldap中查询条目[{0}]时出错：{1}", parentDn, e.getMessage());
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 批量查询，结果包括attrNames指定的属性
     *
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @param attrNames   属性名称
     */
    @Override
    public List<SearchResultEntry> query(LDAPConnection ldapConnection, String parentDn,
                                         SearchScope scope, String objectClass, String... attrNames) {
        try {
            // The attrNames varargs limit which attributes the server returns; an empty array lets
            // the server return its default attribute set.
            Filter filter = Filter.createEqualityFilter("objectClass", objectClass);
            // search collects every result in memory, so a very large subtree is returned as one
            // list.
            return ldapConnection.search(parentDn, scope, filter, attrNames).getSearchEntries();
        } catch (LDAPSearchException e) {
            throw new BusinessException("从ldap中查询条目[{0}]下的objectClass[{1}]时出错：{2}", parentDn, objectClass, e.getMessage());
        }
    }

    /**
     * 批量查询，结果包括attrNames指定的属性
     *
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @param attrNames   属性名称
     */
    @Override
    public List<SearchResultEntry> query(String parentDn, SearchScope scope, String objectClass, String... attrNames) {
        // Try-with-resources closes the connection after the search list is fully built.
        try (LDAPConnection ldapConnection = getConnection()) {
            return query(ldapConnection, parentDn, scope, objectClass, attrNames);
        }
    }

    /**
     * 批量查询，结果包括attrNames指定的属性
     *
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @param attrNames   属性名称
     * @return 查询到的条目列表
     */
    @Override
    public List<FieldMap> queryToMaps(String parentDn, SearchScope scope, String objectClass, String... attrNames) {
        // Calls the varargs query with attrNames, so the maps contain only those attributes when
        // names are given.
        List<SearchResultEntry> entries = query(parentDn, scope, objectClass, attrNames);
        List<FieldMap> list = new ArrayList<>();
        for (Entry entry : entries) {
            FieldMap map = new FieldMap();
            Collection<Attribute> attributes = entry.getAttributes();
            for (Attribute attribute : attributes) {
                // getValue gives one value per attribute (the first), so multi-valued attributes
                // such as member keep only one value in the map. The key is the attribute name as
                // the server returned it.
                map.put(attribute.getName(), attribute.getValue());
            }

            list.add(map);
        }

        return list;
    }

    /**
     * 从ldap中查询指定dn的条目
     *
     * @param parentDn    父dn
     * @param objectClass 对象名称
     * @param dns         dn列表
     * @return 获取的条目列表（如果某条目不存在则不出现在返回列表中）
     */
    public List<SearchResultEntry> query(String parentDn, SearchScope scope, String objectClass, List<String> dns) {
        // Nothing to filter on when both are absent, so no connection is opened. A non-null but
        // empty dns with a null objectClass also returns an empty list.
        if (objectClass == null && (dns == null || dns.isEmpty())) {
            return new ArrayList<>();
        }

        LDAPConnection connection = getConnection();
        try {
            Filter filter = null;
            // The DN terms are chained two at a time, so three DNs give
            // (|(|(entryDN=a)(entryDN=b))(entryDN=c)), which matches any of them.
            if (dns != null) {
                for (String dn : dns) {
                    if (filter == null) {
                        filter = Filter.createEqualityFilter("entryDN", dn);
                    } else {
                        filter = Filter.createORFilter(filter, Filter.createEqualityFilter("entryDN", dn));
                    }
                }
            }

            // When both are given, the DN alternatives are ANDed with the class, for example
            // (&(|(entryDN=a)(entryDN=b))(objectClass=X)). Entries that are missing or of another
            // class are simply absent from the result.
            if (objectClass != null) {
                if (filter == null) {
                    filter = Filter.createEqualityFilter("objectClass", objectClass);
                } else {
                    filter = Filter.createANDFilter(filter, Filter.createEqualityFilter("objectClass", objectClass));
                }
            }
            // With objectClass null and dns non-null but empty, filter is still null at this point
            // and is passed to search as-is.
            return connection.search(parentDn, scope, filter).getSearchEntries();
        } catch (LDAPSearchException e) {
            throw new BusinessException("从ldap中查询条目[{0}]时出错：{1}", dns, e.getMessage());
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 从ldap中查询指定dn的条目
     *
     * @param objectClass 对象名称
     * @param dns         dn列表
     * @return 获取的条目列表（如果某条目不存在则不出现在返回列表中）
     */
    @Override
    public List<SearchResultEntry> query(String objectClass, List<String> dns) {
        // Searches the whole subtree from the empty base DN, so which entries are reachable
        // depends on how the server handles that base.
        return query("", SearchScope.SUB, objectClass, dns);
    }

    /**
     * 从ldap中获取指定类型的条目，获取后关闭连接
     *
     * @param objectClass 对象名称
     * @return 获取的条目
     */
    @Override
    public List<SearchResultEntry> query(String objectClass) {
        // Resolves to the three-argument query(String, SearchScope, String) overload, which opens
        // and closes its own connection and returns every entry of the class below the empty base
        // DN.
        return query("", SearchScope.SUB, objectClass);
    }

    /**
     * 添加成员
     *
     * @param connection      ldap连接
     * @param dn              对象条目的dn
     * @param memberDn        成员的dn
     * @param memberAttrName  成员属性名称
     */
    public void addMember(LDAPConnection connection, String dn, String memberDn, String memberAttrName) {
        try {
            // ModificationType.ADD appends one value to the attribute; LDAP rejects a value that
            // is already present, and that rejection surfaces as the BusinessException below.
            Modification modification = new Modification(ModificationType.ADD, memberAttrName, memberDn);
            connection.modify(dn, modification);
        } catch (LDAPException e) {
            throw new BusinessException("向ldap条目[{0}]添加[{1}]的成员[{2}]时出错：[{3}]", dn, memberAttrName, memberDn, e.getMessage());
        }
    }

    /**
     * 添加成员
     *
     * @param dn              对象条目的dn
     * @param memberDn        成员的dn
     * @param memberAttrName  成员属性名称
     */
    @Override
    public void addMember(String dn, String memberDn, String memberAttrName) {
        // The catch only rethrows; the finally block is what closes the connection on both paths.
        LDAPConnection connection = getConnection();
        try {
            addMember(connection, dn, memberDn, memberAttrName);
        } catch (Exception e) {
            throw e;
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 添加成员
     *
     * @param dn    对象条目的dn
     * @param memberDn 成员的dn
     */
    @Override
    public void addMember(String dn, String memberDn) {
        // Uses the shared default member attribute name.
        addMember(dn, memberDn, DEFAULT_MEMBER_ATTR_NAME);
    }

    /**
     * 向指定条目添加成员
     *
     * @param dn          对象条目的dn
     * @param memberDns   成员的dn列表
     */
    @Override
    public void addMembers(String dn, List<String> memberDns) {
        addMembers(dn, memberDns, DEFAULT_MEMBER_ATTR_NAME);
    }

    /**
     * 向指定条目添加成员
     *
     * @param dn              对象条目的dn
     * @param memberDns       成员的dn列表
     * @param memberAttrName  成员属性名称
     */
    @Override
    public void addMembers(String dn, List<String> memberDns, String memberAttrName) {
        LDAPConnection connection = getConnection();
        try {
            // All member values go into one modify request; LDAP applies a modify request's
            // changes all or none, so one bad member DN rejects the whole list.
            List<Modification> modifications = new ArrayList<>();
            for (String memberDn : memberDns) {
                modifications.add(new Modification(ModificationType.ADD, memberAttrName, memberDn));
            }
            // memberDns must be non-null, since the loop above iterates it directly.
            connection.modify(dn, modifications);
        } catch (LDAPException e) {
            throw new BusinessException("向ldap条目[{0}]添加[{1}]的成员[{2}]时出错：[{3}]", dn, memberAttrName, memberDns, e.getMessage());
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 删除指定条目的成员
     *
     * @param connection      ldap连接
     * @param dn              对象条目的dn
     * @param memberDn        成员的dn
     * @param memberAttrName  成员属性名称
     */
    public void deleteMember(LDAPConnection connection, String dn, String memberDn, String memberAttrName) {
        try {
            // ModificationType.DELETE with a value removes only that value; removing a value the
            // attribute does not hold makes the server reject the request.
            Modification modification = new Modification(ModificationType.DELETE, memberAttrName, memberDn);
            connection.modify(dn, modification);
        } catch (LDAPException e) {
            throw new BusinessException("从ldap条目[{0}]删除[{1}]的成员[{2}]时出错：[{3}]", dn, memberAttrName, memberDn, e.getMessage());
        }
    }

    /**
     * 删除指定条目的成员
     *
     * @param dn              对象条目的dn
     * @param memberDn        成员的dn
     * @param memberAttrName  成员属性名称
     */
    @Override
    public void deleteMember(String dn, String memberDn, String memberAttrName) {
        // Opens one connection for the single removal and closes it in finally whatever the
        // outcome.
        LDAPConnection connection = getConnection();
        try {
            deleteMember(connection, dn, memberDn, memberAttrName);
        } catch (Exception e) {
            throw e;
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 删除指定条目的成员
     *
     * @param dn       对象条目的dn
     * @param memberDn 成员的dn
     */
    @Override
    public void deleteMember(String dn, String memberDn) {
        deleteMember(dn, memberDn, DEFAULT_MEMBER_ATTR_NAME);
    }

    /**
     * 从指定条目中删除成员
     *
     * @param dn          对象条目的dn
     * @param memberDns   成员的dn列表
     */
    @Override
    public void deleteMembers(String dn, List<String> memberDns) {
        deleteMembers(dn, memberDns, DEFAULT_MEMBER_ATTR_NAME);
    }

    /**
     * 从指定条目中删除成员
     *
     * @param dn              对象条目的dn
     * @param memberDns       成员的dn列表
     * @param memberAttrName  成员属性名称
     */
    @Override
    public void deleteMembers(String dn, List<String> memberDns, String memberAttrName) {
        LDAPConnection connection = getConnection();
        try {
            // As in addMembers, all removals travel in one all-or-none modify request.
            List<Modification> modifications = new ArrayList<>();
            for (String memberDn : memberDns) {
                modifications.add(new Modification(ModificationType.DELETE, memberAttrName, memberDn));
            }
            connection.modify(dn, modifications);
        } catch (LDAPException e) {
            throw new BusinessException("从ldap条目[{0}]删除[{1}]的成员[{2}]时出错：[{3}]", dn, memberAttrName, memberDns, e.getMessage());
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * 批量添加成员关系
     *
     * @param subjectParentDn        对象的父dn
     * @param subjectDnName          对象的dn字段名称
     * @param subjectMemberAttrName  对象的成员字段名称
     * @param memberParentDn         成员的父dn
     * @param memberDnName           成员的dn字段名称
     * @param dataList               数据集
     * @param log                    任务日志对象
     */
    @Override
    public int batchAddMembers(String subjectParentDn, String subjectDnName, String subjectMemberAttrName,
                               String memberParentDn, String memberDnName, List<FieldMap> dataList, TaskLogEntity log) {
        // One connection serves the whole batch and is closed when it finishes or throws.
        try (LDAPConnection ldapConnection = getConnection()) {
            return batchAddMembers(ldapConnection, subjectParentDn, subjectDnName, subjectMemberAttrName,
                    memberParentDn, memberDnName, dataList, log);
        }
    }

    /**
     * 批量添加成员关系
     *
     * @param ldapConnection         ldap连接
     * @param subjectParentDn        对象的父dn
     * @param subjectDnName          对象的dn字段名称
     * @param subjectMemberAttrName  对象的成员字段名称
     * @param memberParentDn         成员的父dn
     * @param memberDnName           成员的dn字段名称
     * @param dataList               数据集
     * @param log                    任务日志对象
     * @return
     */
    @Override
    public int batchAddMembers(LDAPConnection ldapConnection, String subjectParentDn, String subjectDnName,
                               String subjectMemberAttrName, String memberParentDn, String memberDnName,
                               List<FieldMap> dataList, TaskLogEntity log) {
        Long startTime = DateUtil.now().getTime();

        int success = 0;
        int fail = 0;
        // Each record supplies the group DN under subjectDnName and the member DN under
        // memberDnName; both values must be Strings because of the casts below.
        for (FieldMap record : dataList) {
            try {
                // The values are used as complete DNs; subjectParentDn and memberParentDn are not
                // combined with them here.
                addMember(ldapConnection, (String) record.get(subjectDnName), (String) record.get(memberDnName), subjectMemberAttrName);
                // Success rows describe the relation as "dn=<group> <attr>=<member>" in the fourth
                // slot; failure rows hold the record as JSON.
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_ADD, 1, null,
                        "dn=" + record.get(subjectDnName) + " " + subjectMemberAttrName + "=" + record.get(memberDnName), null);
                success++;
            } catch (Exception e) {
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_ADD, 2, null, JSON.toJSONString(record), e.getMessage());
                fail++;
            }
        }

        // These totals go into the same add counters that batchAdd writes, so a log shared by both
        // operations holds whichever totals were set last.
        log.setLdapAddSuccessCount(success);
        log.setLdapAddFailCount(fail);
        logger.info("batchAddMembers() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000f);

        return success;
    }

    /**
     * 批量删除成员关系
     *
     * @param subjectParentDn        对象的父dn
     * @param subjectDnName          对象的dn字段名称
     * @param subjectMemberAttrName  对象的成员字段名称
     * @param memberParentDn         成员的父dn
     * @param memberDnName           成员的dn字段名称
     * @param dataList               数据集
     * @param log                    任务日志对象
     * @return
     */
    @Override
    public int batchDeleteMembers(String subjectParentDn, String subjectDnName, String subjectMemberAttrName,
                                  String memberParentDn, String memberDnName, List<FieldMap> dataList, TaskLogEntity log) {
        try (LDAPConnection ldapConnection = getConnection()) {
            return batchDeleteMembers(ldapConnection, subjectParentDn, subjectDnName, subjectMemberAttrName,
                    memberParentDn, memberDnName, dataList, log);
        }
    }

    /**
     * 批量删除成员关系
     *
     * @param ldapConnection         ldap连接
     * @param subjectParentDn        对象的父dn
     * @param subjectDnName          对象的dn字段名称
     * @param subjectMemberAttrName  对象的成员字段名称
     * @param memberParentDn         成员的父dn
     * @param memberDnName           成员的dn字段名称
     * @param dataList               数据集
     * @param log                    任务日志对象
     * @return
     */
    @Override
    public int batchDeleteMembers(LDAPConnection ldapConnection, String subjectParentDn, String subjectDnName,
                                  String subjectMemberAttrName, String memberParentDn, String memberDnName,
                                  List<FieldMap> dataList, TaskLogEntity log) {
        Long startTime = DateUtil.now().getTime();

        int success = 0;
        int fail = 0;
        for (FieldMap record : dataList) {
            try {
                // Same record layout as batchAddMembers, but each relation is removed with a
                // value-level delete on the shared connection.
                deleteMember(ldapConnection, (String) record.get(subjectDnName), (String) record.get(memberDnName), subjectMemberAttrName);
                // Delete rows put the relation text in the third slot, matching batchDelete's
                // layout for successful deletes.
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_DELETE, 1,
                        "dn=" + record.get(subjectDnName) + " " + subjectMemberAttrName + "=" + record.get(memberDnName), null, null);
                success++;
            } catch (Exception e) {
                // A failed record keeps its JSON form and the error message, and the batch moves
                // on to the next one.
                log.addDetail(TaskLogDetailEntity.TYPE_LDAP_DELETE, 2, JSON.toJSONString(record), null, e.getMessage());
                fail++;
            }
        }

        log.setLdapDeleteSuccessCount(success);
        log.setLdapDeleteFailCount(fail);
        logger.info("batchDeleteMembers() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000f);

        return success;
    }

    /**
     * 查询指定条目的成员DN
     *
     * @param entry 对象条目
     * @return 成员列表
     */
    @Override
    public List<String> queryMembers(Entry entry) {
        return queryMembers(entry, DEFAULT_MEMBER_ATTR_NAME);
    }

    /**
     * 查询指定条目的成员DN
     *
     * @param entry          对象条目
     * @param memberAttrName 成员属性名称
     * @return 成员列表
     */
    @Override
    public List<String> queryMembers(Entry entry, String memberAttrName) {
        // getAttributeValues returns null when the entry lacks the attribute, which is turned into
        // an empty list rather than passed on.
        String[] memberDns = entry.getAttributeValues(memberAttrName);
        // The array is copied into a new ArrayList because Arrays.asList alone gives a fixed-size
        // list that does not support removal.
        List<String> list = memberDns == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(memberDns));

        //从对象列表中去掉默认值""
        return ArrayUtil.remove(list, DEFAULT_MEMBER);
    }

    /**
     * 查询指定条目的成员DN
     *
     * @param dn 对象dn
     * @return 成员列表
     */
    @Override
    public List<String> queryMembersByDn(String dn, String memberAttrName) {
        // Throws if dn does not exist, since loadByDn rejects missing entries; the read uses its
        // own short-lived connection.
        Entry entry = loadByDn(dn);
        return queryMembers(entry, memberAttrName);
    }

    /**
     * 校验节点移动的参数
     * @param oldId 待移动的节点id
     * @param newId 目标节点id
     */
    @Override
    public void move(String oldId, String newId) {
        // Rejects a null or empty oldId with BusinessException before anything else is checked.
        if (oldId == null || oldId.length() == 0 || oldId.equals("")) {
            throw new BusinessException("移动失败：oldId不能为null或根节点");
        }

        // The same check applies to newId; when both ids pass, the method returns normally without
        // contacting ldap.
        if (newId == null || newId.length() == 0 || newId.equals("")) {
            throw new BusinessException("移动失败：newId不能为null或根节点");
        }
    }
}
