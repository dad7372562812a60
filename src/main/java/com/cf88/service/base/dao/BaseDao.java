/*
 * Turns JSON condition maps, update maps and entity objects into SQL text with #{p.pN}
 * placeholders, and passes that text with its parameters to generic select, insert and update
 * statements under the NS prefix. Each public method builds a fresh parameter map, fills it
 * through where() and bind(), and wraps it with statement(). Reads go through select(), which
 * first offers the SQL to saveSqlExplainLog with the same parameters held in a thread-local. The
 * entity class is resolved once per instance from the subclass's generic argument, the table from
 * its TABLE constant, and column metadata once per table into a process-wide cache.
 */
package com.cf88.service.base.dao;

import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.util.GlobalParamUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * Generic DAO over one table: T names the table by its constant TABLE, the keys of the where and
 * update maps are column names (the model's field names), and the values go to the statement as
 * parameters. Two keys of a where map are not columns: complexCondition, a SQL fragment ANDed to
 * the where, and orderBy, the text of the ORDER BY. In an update map complexCondition is a SET
 * fragment.
 */
public abstract class BaseDao<T> {
    /**
     * Prefix for the three generic statement ids: NS + "select", NS + "insert" and NS + "update".
     * Deletes also use the update statement.
     */
    private static final String NS = "com.cf88.service.base.dao.BaseDao.";
    private static final String COMPLEX = "complexCondition";
    private static final String ORDER_BY = "orderBy";
    /** table -> (lower-case column -> auto-increment) */
    private static final Map<String, Map<String, Boolean>> COLUMNS = new ConcurrentHashMap<String, Map<String, Boolean>>();
    /** the parameters of the statement handed to saveSqlExplainLog, for its EXPLAIN */
    private static final ThreadLocal<Map<String, Object>> HOOK_PARAMS = new ThreadLocal<Map<String, Object>>();

    public Logger log = LogManager.getLogger(this.getClass());

    /**
     * Resolved lazily by entityClass() and then kept for the life of this DAO instance.
     */
    private Class<T> entityClass;

    public abstract SqlSessionTemplate getSqlSessionTemplate();

    public abstract void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate);

    /** Hook for each generated SELECT; MysqlDao overrides it. */
    public void saveSqlExplainLog(String sql) {
    }

    /**
     * Runs the given SQL as is. While select() is inside the hook, HOOK_PARAMS holds that query's
     * parameters under "p", so the #{p.pN} placeholders in the text still resolve.
     */
    public List<Map<?, ?>> excuteSelectSql(String sql) {
        Map<String, Object> param = new HashMap<String, Object>();
        if (HOOK_PARAMS.get() != null) {
            param.putAll(HOOK_PARAMS.get());
        }
        // Must come after putAll, because the hook map carries "sql" as null and this line
        // overwrites it with the text to run.
        param.put("sql", sql);
        return getSqlSessionTemplate().selectList(NS + "select", param);
    }

    public List<Map<?, ?>> getByParm(JSONObject where) {
        return getByParm(where, null, 0L, 0);
    }

    public List<Map<?, ?>> getByParm(JSONObject where, String... columns) {
        return getByParm(where, columns, 0L, 0);
    }

    public List<Map<?, ?>> getByParm(JSONObject where, int length) {
        return getByParm(where, null, 0L, length);
    }

    public List<Map<?, ?>> getByParm(JSONObject where, String[] columns, int length) {
        // Takes the start offset from GlobalParamUtil instead of a parameter. This is the overload
        // paging code reaches through getByPage.
        return getByParm(where, columns, GlobalParamUtil.getStart(), length);
    }

    /** A length of 0 or less reads every matching row. */
    public List<Map<?, ?>> getByParm(JSONObject where, String[] columns, long start, int length) {
        Map<String, Object> param = new HashMap<String, Object>();
        StringBuilder sql = new StringBuilder("select ").append(columns(columns)).append(" from ").append(table());
        sql.append(where(where, param, true));
        // Example: length 20 and start 40 append " limit #{p.limit} offset #{p.offset}" with limit
        // 20 and offset 40. The names cannot collide with bind's p0, p1, ... keys.
        if (length > 0) {
            param.put("limit", length);
            param.put("offset", start);
            sql.append(" limit #{p.limit} offset #{p.offset}");
        }
        return select(sql.toString(), param);
    }

    public Page<T> getByPage(JSONObject where) {
        return getByPage(where, null);
    }

    public Page<T> getByPage(JSONObject where, String[] columns) {
        Page<T> page = new Page<T>();
        // The count ignores orderBy and paging, and the same total fills both recordsTotal and
        // recordsFiltered.
        int total = selectCount(where);
        page.setData((List) getByParm(where, columns, GlobalParamUtil.getStart(), GlobalParamUtil.getLength()));
        page.setRecordsTotal(total);
        page.setRecordsFiltered(total);
        page.setStart(GlobalParamUtil.getStart());
        page.setLength(GlobalParamUtil.getLength());
        return page;
    }

    /** The first row by the where's orderBy, or null. */
    public Map getOnlyOne(JSONObject where, String... columns) {
        // Length 1 adds limit 1, so only the first row under the where's orderBy comes back.
        List<Map<?, ?>> list = getByParm(where, columns, 0L, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public T getEntity(JSONObject where) {
        return toEntity(getOnlyOne(where));
    }

    public T getEntity(long id) {
        return toEntity(getById(id));
    }

    public Map getById(long id) {
        JSONObject where = new JSONObject();
        where.put("id", id);
        return getOnlyOne(where);
    }

    public int selectCount(JSONObject where) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Order is left out here, since it does not change a count.
        String sql = "select count(*) as total from " + table() + where(where, param, false);
        // A count(*) query always yields exactly one row, so get(0) is taken without a check.
        Map<?, ?> row = select(sql, param).get(0);
        return ((Number) row.get("total")).intValue();
    }

    /** Writes the non-null properties that are columns; the generated id goes back into the entity. */
    public int insert(T entity) {
        Map<String, Boolean> columns = columns();
        Map<String, Object> param = new HashMap<String, Object>();
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Field field : fields(entity.getClass())) {
            // Field names are matched to columns in lower case. A field with no column (null) is
            // skipped, as is an auto-increment column or a null value, so such columns take the
            // table's defaults.
            Boolean autoIncrement = columns.get(field.getName().toLowerCase());
            Object value = read(field, entity);
            if (autoIncrement == null || autoIncrement || value == null) {
                continue;
            }
            // Numbered by the current map size, so the keys run p0, p1, ... without repeating.
            String key = "p" + param.size();
            param.put(key, value(value));
            names.append(names.length() == 0 ? "" : ",").append(field.getName());
            values.append(values.length() == 0 ? "" : ",").append("#{p.").append(key).append("}");
        }
        Map<String, Object> statement = statement("insert into " + table() + " (" + names + ") values (" + values + ")", param);
        int total = getSqlSessionTemplate().insert(NS + "insert", statement);
        Object id = statement.get("generatedId");
        Field idField = field(entity.getClass(), "id");
        // Writes the id back only when the insert statement left a generatedId in the map and the
        // table's id column is auto-increment. write() converts the value to the field's type, for
        // example a BigInteger into a long.
        if (id != null && idField != null && Boolean.TRUE.equals(columns.get("id"))) {
            write(idField, entity, id);
        }
        return total;
    }

    public int insertBatch(List<T> list) {
        int total = 0;
        // Each entity is sent as its own insert. If one fails midway, the earlier rows have
        // already been executed and the exception propagates.
        for (T entity : list) {
            total += insert(entity);
        }
        return total;
    }

    public int updateByPram(JSONObject update, JSONObject where) {
        // A null or empty update returns 0 without touching the database.
        if (update == null || update.isEmpty()) {
            return 0;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        StringBuilder set = new StringBuilder();
        // Example: update {status:1, complexCondition:"cnt=cnt+1"} with where {id:5} gives "update
        // T set status=#{p.p0},cnt=cnt+1 where  1=1  and id=#{p.p1}". The SET is bound first, so
        // the where's keys continue the numbering.
        for (Object key : update.keySet()) {
            set.append(set.length() == 0 ? "" : ",");
            if (COMPLEX.equals(key)) {
                set.append(update.get(key));
            } else {
                set.append(key).append("=").append(bind(param, update.get(key)));
            }
        }
        String sql = "update " + table() + " set " + set + where(where, param, false);
        return getSqlSessionTemplate().update(NS + "update", statement(sql, param));
    }

    public int deleteByParm(JSONObject where) {
        Map<String, Object> param = new HashMap<String, Object>();
        // A null or empty where leaves only 1=1, so every row of the table matches.
        String sql = "delete from " + table() + where(where, param, false);
        return getSqlSessionTemplate().update(NS + "update", statement(sql, param));
    }

    public int deleteById(long id) {
        JSONObject where = new JSONObject();
        where.put("id", id);
        return deleteByParm(where);
    }

    /** Copies each entry into the field of the same name, converting the value to the field's type. */
    public void mapToEntity(Map<?, ?> map, Object entity) {
        // A null map leaves the entity untouched.
        if (map == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Unlike insert, keys here must equal field names exactly, case included. Keys with no
            // matching field are ignored.
            Field field = field(entity.getClass(), String.valueOf(entry.getKey()));
            if (field != null) {
                write(field, entity, entry.getValue());
            }
        }
    }

    private T toEntity(Map<?, ?> row) {
        if (row == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. Any reflective failure is rethrown as
            // IllegalStateException.
            T entity = entityClass().newInstance();
            mapToEntity(row, entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Map<?, ?>> select(String sql, Map<String, Object> param) {
        // The parameters are visible to the hook only during this call. The finally block clears
        // them so a pooled thread does not carry them into a later excuteSelectSql.
        HOOK_PARAMS.set(statement(null, param));
        try {
            // A hook failure is logged at debug level only, and the query itself still runs.
            saveSqlExplainLog(sql);
        } catch (RuntimeException e) {
            log.debug("explain of [{}] failed: {}", sql, e.getMessage());
        } finally {
            HOOK_PARAMS.remove();
        }
        return getSqlSessionTemplate().selectList(NS + "select", statement(sql, param));
    }

    /**
     * The mapper receives the text under "sql" and the parameters under "p", which is why
     * placeholders are written as #{p.key}.
     */
    private Map<String, Object> statement(String sql, Map<String, Object> param) {
        Map<String, Object> statement = new HashMap<String, Object>();
        statement.put("sql", sql);
        statement.put("p", param);
        return statement;
    }

    private String where(JSONObject where, Map<String, Object> param, boolean withOrder) {
        // The constant 1=1 lets every condition start with " and ". With no conditions it filters
        // nothing.
        StringBuilder sql = new StringBuilder(" where  1=1 ");
        String orderBy = null;
        if (where != null) {
            for (Object key : where.keySet()) {
                Object value = where.get(key);
                // complexCondition is pasted into the SQL verbatim, with no binding.
                if (COMPLEX.equals(key)) {
                    sql.append(" and ").append(value);
                } else if (ORDER_BY.equals(key)) {
                    orderBy = String.valueOf(value);
                } else if (value instanceof JSONNull) {
                    sql.append(" and ").append(key).append(" is null");
                } else {
                    sql.append(" and ").append(key).append("=").append(bind(param, value));
                }
            }
        }
        // Only select queries pass withOrder. A blank orderBy is dropped.
        if (withOrder && orderBy != null && orderBy.trim().length() > 0) {
            sql.append(" order by ").append(orderBy);
        }
        return sql.toString();
    }

    private String bind(Map<String, Object> param, Object value) {
        // Example: after two earlier binds the map has size 2, so this value becomes p2 and the
        // method returns "#{p.p2}".
        String key = "p" + param.size();
        param.put(key, value(value));
        return "#{p." + key + "}";
    }

    /** JSON values go in as their text; the rest as they are. */
    private Object value(Object value) {
        // JSONNull is turned into a real SQL null.
        if (value instanceof JSONNull) {
            return null;
        }
        // JSON objects, JSON arrays and enums are bound as their toString text.
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Date || value instanceof Number || value instanceof String || value instanceof Boolean) {
            return value;
        }
        return value.toString();
    }

    /**
     * Column names are joined with commas as given, with no quoting.
     */
    private String columns(String[] columns) {
        if (columns == null || columns.length == 0) {
            return "*";
        }
        StringBuilder sql = new StringBuilder();
        for (String column : columns) {
            sql.append(sql.length() == 0 ? "" : ",").append(column);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    private Class<T> entityClass() {
        if (entityClass == null) {
            // Walks up from the concrete class to the first superclass whose first generic
            // argument is a real class. A type-variable argument is passed over, and if none is
            // found the method throws.
            for (Class<?> c = getClass(); c != null && entityClass == null; c = c.getSuperclass()) {
                Type type = c.getGenericSuperclass();
                if (type instanceof ParameterizedType) {
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (argument instanceof Class) {
                        entityClass = (Class<T>) argument;
                    }
                }
            }
            if (entityClass == null) {
                throw new IllegalStateException(getClass() + " binds no entity type");
            }
        }
        return entityClass;
    }

    private String table() {
        try {
            // getField sees only public fields and get(null) needs a static one, so TABLE must be
            // a public static String on the entity.
            return (String) entityClass().getField("TABLE").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(entityClass() + " declares no TABLE", e);
        }
    }

    /** The table's columns from the JDBC metadata, read once. */
    private Map<String, Boolean> columns() {
        // The cache is keyed by table name and shared by all DAOs and threads. Concurrent first
        // calls may each read the metadata, and the later put replaces the earlier one.
        String table = table();
        Map<String, Boolean> columns = COLUMNS.get(table);
        if (columns == null) {
            columns = new LinkedHashMap<String, Boolean>();
            DataSource dataSource = getSqlSessionTemplate().getConfiguration().getEnvironment().getDataSource();
            try (Connection connection = dataSource.getConnection()) {
                DatabaseMetaData meta = connection.getMetaData();
                // Looks up the exact table name in the connection's catalog. Only "YES" counts as
                // auto-increment. If no columns are found, an empty map is cached and insert
                // writes no columns.
                try (ResultSet rs = meta.getColumns(connection.getCatalog(), null, table, null)) {
                    while (rs.next()) {
                        columns.put(rs.getString("COLUMN_NAME").toLowerCase(), "YES".equals(rs.getString("IS_AUTOINCREMENT")));
                    }
                }
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException("columns of " + table, e);
            }
            COLUMNS.put(table, columns);
        }
        return columns;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Collects fields from the subclass up to but not including Object. Static and transient
        // fields are left out, so the TABLE constant is never taken for a column.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            // The first match wins, so a subclass field hides a superclass field with the same
            // name.
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object entity) {
        try {
            field.setAccessible(true);
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object entity, Object value) {
        try {
            field.setAccessible(true);
            Object converted = convert(value, field.getType());
            // A null is not written into a primitive field, so an int field keeps its current
            // value instead of throwing.
            if (converted != null || !field.getType().isPrimitive()) {
                field.set(entity, converted);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Converts a column value to a field type; what does not convert becomes null. */
    private static Object convert(Object value, Class<?> type) {
        // A value already of the target type passes through unchanged, except Date to Date. That
        // case is copied, so a JDBC Timestamp becomes a plain Date with the same milliseconds.
        if (value == null || type.isInstance(value) && !(value instanceof Date && type == Date.class)) {
            return value;
        }
        if (type == String.class) {
            // Formats a Date in the JVM's default time zone.
            return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
        }
        if (type == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            // A number is read as epoch milliseconds. Any other type, such as a String, yields
            // null.
            return value instanceof Number ? new Date(((Number) value).longValue()) : null;
        }
        BigDecimal number;
        try {
            // Booleans become 1 or 0, and anything else is parsed from its trimmed text. Example:
            // " 12.5 " becomes 12.5, while "abc" becomes null.
            number = value instanceof Boolean ? (((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO)
                    : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // Narrows like a primitive cast, so 12.5 becomes 12 and 2147483648 wraps to
            // -2147483648.
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        if (type == short.class || type == Short.class) {
            return number.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any nonzero value is true, so "0.0" gives false and "2" gives true.
            return number.signum() != 0;
        }
        if (type == BigDecimal.class) {
            return number;
        }
        // Any other target type, such as char, gets null.
        return null;
    }
}
