package com.cf88.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Builds the where/update maps BaseDao reads: an equality is a plain key, every other condition
 * goes, AND-joined, into the raw fragment under "complexCondition", and the sort under "orderBy".
 * Null values and blank strings are skipped, so optional form filters can be passed as they are.
 * Range values (gt, gte, lte) and in() lists are inlined raw: the caller quotes them.
 */
public class SqlConverter {

    private static final String COMPLEX = "complexCondition";
    private static final String ORDER_BY = "orderBy";

    private final Map<String, Object> equals = new LinkedHashMap<String, Object>();
    private final List<String> conditions = new ArrayList<String>();
    private String orderBy;

    /** col = value. */
    public SqlConverter eq(String column, Object value) {
        if (!isEmpty(value)) {
            equals.put(column, value);
        }
        return this;
    }

    /** col like '%value%'. */
    public SqlConverter like(String column, String value) {
        if (!isEmpty(value)) {
            conditions.add(column + " like '%" + escape(value) + "%'");
        }
        return this;
    }

    /** col >= value (raw). */
    public SqlConverter gte(String column, Object value) {
        return compare(column, ">=", value);
    }

    /** col <= value (raw). */
    public SqlConverter lte(String column, Object value) {
        return compare(column, "<=", value);
    }

    /** col > value (raw). */
    public SqlConverter gt(String column, Object value) {
        return compare(column, ">", value);
    }

    /**
     * col in (list), the list pasted as it is. A blank list matches nothing (in (null)), so a
     * delete with no ids removes no row.
     */
    public SqlConverter in(String column, String list) {
        conditions.add(column + " in (" + (isEmpty(list) ? "null" : list) + ")");
        return this;
    }

    /**
     * col in (values): numbers unquoted when type is a Number class, otherwise quoted strings.
     * Null entries are left out; an empty list matches nothing.
     */
    public SqlConverter inList(String column, List<Object> values, Class<?> type) {
        boolean numeric = type != null && Number.class.isAssignableFrom(type);
        String list = join(values == null ? null : values.toArray(), numeric);
        conditions.add(column + " in (" + (list.isEmpty() ? "null" : list) + ")");
        return this;
    }

    /** col not in (values): numbers unquoted, the rest quoted. Nothing given adds nothing. */
    public SqlConverter notEq(String column, Object... values) {
        String list = join(values, false);
        if (!list.isEmpty()) {
            conditions.add(column + " not in (" + list + ")");
        }
        return this;
    }

    /** Sorts by col descending, after any sort added before. */
    public SqlConverter orderByDesc(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ",") + column + " desc";
        return this;
    }

    /** Drops every condition and the sort. */
    public SqlConverter clear() {
        equals.clear();
        conditions.clear();
        orderBy = null;
        return this;
    }

    /** A new map each call: equalities as keys, then complexCondition, then orderBy. */
    public JSONObject json() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : equals.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        if (!conditions.isEmpty()) {
            StringBuilder complex = new StringBuilder();
            for (String condition : conditions) {
                complex.append(complex.length() == 0 ? "" : " and ").append(condition);
            }
            json.put(COMPLEX, complex.toString());
        }
        if (orderBy != null) {
            json.put(ORDER_BY, orderBy);
        }
        return json;
    }

    /**
     * Every condition as "and col op value", joined by spaces (equalities first, values quoted
     * unless numeric); "" when there is none. The sort is not part of it.
     */
    public String whereSqlString() {
        StringBuilder sql = new StringBuilder();
        for (Map.Entry<String, Object> entry : equals.entrySet()) {
            append(sql, entry.getKey() + "=" + literal(entry.getValue(), false));
        }
        for (String condition : conditions) {
            append(sql, condition);
        }
        return sql.toString();
    }

    private SqlConverter compare(String column, String op, Object value) {
        if (!isEmpty(value)) {
            conditions.add(column + " " + op + " " + value);
        }
        return this;
    }

    private static void append(StringBuilder sql, String condition) {
        sql.append(sql.length() == 0 ? "" : " ").append("and ").append(condition);
    }

    private static String join(Object[] values, boolean numeric) {
        StringBuilder list = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (value != null) {
                    list.append(list.length() == 0 ? "" : ",").append(literal(value, numeric));
                }
            }
        }
        return list.toString();
    }

    /** Numbers as they are; with numeric, text must parse as a number; the rest quoted. */
    private static String literal(Object value, boolean numeric) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (numeric) {
            String text = value.toString().trim();
            new BigDecimal(text); // NumberFormatException for text that is no number
            return text;
        }
        return "'" + escape(value.toString()) + "'";
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).trim().isEmpty());
    }
}
