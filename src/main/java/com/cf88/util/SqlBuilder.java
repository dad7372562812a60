package com.cf88.util;

import java.util.Locale;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * Raw SQL text for excuteSelectSql, from a where map in BaseDao's grammar: plain keys compared with
 * "=", "complexCondition" a raw fragment ANDed in, "orderBy" the ORDER BY text.
 */
public class SqlBuilder {

    private static final String COMPLEX = "complexCondition";
    private static final String ORDER_BY = "orderBy";

    private SqlBuilder() {
    }

    /**
     * The text that follows "where": " 1=1 and col=value ... [order by ...]". Values are quoted and
     * escaped (numbers and booleans inline, JSON null as "is null"). id is not used (callers pass 0).
     *
     * @param forbidden a keyword (e.g. "update ") that the raw parts - keys, complexCondition
     *            and orderBy - must not contain, ignoring case
     * @throws IllegalArgumentException when a raw part holds the forbidden keyword
     */
    public static String whereParam(JSONObject json, String forbidden, long id) {
        StringBuilder sql = new StringBuilder(" 1=1 ");
        String orderBy = null;
        if (json != null) {
            for (Object k : json.keySet()) {
                String key = String.valueOf(k);
                Object value = json.get(key);
                if (COMPLEX.equals(key)) {
                    sql.append(" and ").append(check(String.valueOf(value), forbidden));
                } else if (ORDER_BY.equals(key)) {
                    orderBy = check(String.valueOf(value), forbidden);
                } else if (value == null || value instanceof JSONNull) {
                    sql.append(" and ").append(check(key, forbidden)).append(" is null");
                } else {
                    sql.append(" and ").append(check(key, forbidden)).append("=").append(literal(value));
                }
            }
        }
        if (orderBy != null && orderBy.trim().length() > 0) {
            sql.append(" order by ").append(orderBy);
        }
        return sql.toString();
    }

    /**
     * Rewrites double-quoted string literals ("abc", as MySQL also accepts them) as standard
     * single-quoted ones, escaping what needs it; single-quoted literals and everything outside
     * literals are copied unchanged. An unterminated double quote is closed at the end.
     */
    public static String singleQuoteTransfer(String sql) {
        if (sql == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(sql.length() + 8);
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'') {
                // copy a single-quoted literal as it is, honouring '' and backslash escapes
                out.append(c);
                i++;
                while (i < n) {
                    char d = sql.charAt(i);
                    out.append(d);
                    i++;
                    if (d == '\\' && i < n) {
                        out.append(sql.charAt(i));
                        i++;
                    } else if (d == '\'') {
                        if (i < n && sql.charAt(i) == '\'') {
                            out.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            } else if (c == '"') {
                // the same literal in single quotes: \" and "" become ", ' becomes '', other
                // backslash sequences keep their meaning
                out.append('\'');
                i++;
                while (i < n) {
                    char d = sql.charAt(i);
                    i++;
                    if (d == '\\' && i < n) {
                        char e = sql.charAt(i);
                        i++;
                        out.append(e == '"' ? "\"" : e == '\'' ? "''" : "\\" + e);
                    } else if (d == '"') {
                        if (i < n && sql.charAt(i) == '"') {
                            out.append('"');
                            i++;
                        } else {
                            break;
                        }
                    } else if (d == '\'') {
                        out.append("''");
                    } else {
                        out.append(d);
                    }
                }
                out.append('\'');
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String check(String raw, String forbidden) {
        if (forbidden != null && forbidden.length() > 0
                && raw.toLowerCase(Locale.ROOT).contains(forbidden.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("where holds the keyword [" + forbidden + "]");
        }
        return raw;
    }

    private static String literal(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + escape(String.valueOf(value)) + "'";
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
