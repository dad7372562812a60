/*
 * Records SQL statements whose explain access type reaches a configured threshold, appending each
 * as a type->timestamp->sql line to a log file. It also keeps an in-memory set of normalized WHERE
 * clauses so the same query shape can be recognized again. init replays an existing log into that
 * set: it splits each line on "->" and sends the third part through the same cacheSql path.
 * Normalization replaces compared values, quoted LIKE patterns and single-token IN lists with
 * placeholders, and drops everything from "limit" on.
 */
package com.cf88.service.base.sqlexplain;

import com.cf88.model.StaticConfigData;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.ResultPrinter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlExplainLog {
    /**
     * Key and value are both the normalized clause, so the map works as a set shared by every
     * static caller.
     */
    static Map<String, String> cache = new HashMap<String, String>();
    public static Logger log = LogManager.getLogger(SqlExplainLog.class);
    static String file = "/log/sql.txt";
    public static Map<String, String> getCache(){
        return cache;
    }
    public static void init(){
        try {
            init(file);
        } catch (IOException e){
            log.error(e.getMessage());
        }
    }
    /**
     * Lines that do not split into exactly three parts on "->" are skipped, so a logged SQL text
     * that itself contains "->" is not reloaded.
     */
    public static void init(String file) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(file)));
        try {
            String line = null;
            while ((line =bufferedReader.readLine()) != null) {
                String[] parts = line.split("->");
                if (parts.length == 3) {
                    cacheSql(parts[2]);
                }
            }
        } finally {
            bufferedReader.close();
        }
    }
    /**
     * Opens the file in append mode on every call. Failures are printed to standard output rather
     * than thrown, so a log write does not interrupt the caller.
     */
    private static void logFile(File file, String content) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            out.write(content);
            out.flush();
        } catch (Exception e1) {
            System.out.println(e1.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                System.out.println(e1.getMessage());
            }
        }
    }

    public static void logSql(String content) {
        logFile(new File(file), ResultPrinter.getRealPath("line.separator") + content);
    }
    /**
     * Returns the normalized key when it is new and null when it was already cached. Text without
     * "where" normalizes to a null key, which is stored once and comes back as null either way.
     */
    public static String cacheSql(String sql){
        sql = getCacheSqlKey(sql);
        if (cache.containsKey(sql)) {
            return null;
        }
        cache.put(sql, sql);
        return sql;
    }
    private static String getCacheSqlKey(String sql){
        if (StringUtils.isBlank(sql)) {
            return null;
        }
        // The split is on lowercase "where" only, and only the text between the first and second
        // occurrence is kept.
        String[] conditions = sql.split("where");
        if(conditions.length < 2){
            return null;
        }
        // The appended space lets removeEq match a value at the very end. Example: "status=1 order
        // by ctime desc limit 2" becomes "status=? order by ctime desc", "position in (6)" becomes
        // "position in (?)", and "like '%IOS%'" becomes "like ?".
        sql = removeIn( removeLike(removeEq(conditions[1] + " "))) ;
        sql = removeLimit(sql);
        return sql;
    }

    private static String removeLimit(String sql) {
        int index = sql.indexOf("limit");
        // index > 0 leaves a clause that starts with "limit" unchanged.
        if (index > 0) {
            sql = sql.substring(0, index).trim();
        }
        return sql;
    }
    private static String removeEq(String sql){
        // Any run of =, <, > or | characters, an optional space, the next non-space token and the
        // whitespace after it collapse to "=? ", so "<= 15 " also becomes "=? ".
        return sql.replaceAll("([=|>|<])+(\\s)?(\\S)+(\\s)+", "=? ");
    }
    private static String removeLike(String sql){
        return sql.replaceAll("('(\\S)+(%'))", "?");
    }
    private static String removeIn(String sql){
        return sql.replaceAll("in(\\s)+\\((\\S)+\\)", "in (?)");
    }
    public static void logSql(String sql, Map<?, ?> explain) {
        if(explain == null){
            return;
        }
        String explainType =  GtsDataChange.obToString(explain.get("type"), "").toLowerCase();
        // getType ranks const as 0 up to all as 5. An unknown or missing type ranks -1, so it is
        // logged only when the configured threshold is -1 or lower.
        if(getType(explainType)  >= StaticConfigData.getSqlexplain()){
            logSql(MessageFormat.format("{0}->{1}->{2}", explainType,DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"), sql));
        }
    }
    private static int getType(String type){
        int typeInt = -1;
        switch (type)
        {
            case "const":
                typeInt = 0;
                break;
            case "eq_ref":
                typeInt = 1;
                break;
            case "ref":
                typeInt = 2;
                break;
            case "range":
                typeInt = 3;
                break;
            case "index":
                typeInt = 4;
                break;
            case "all":
                typeInt = 5;
                break;
            default:
                break;
        }
        return typeInt;
    }
    public static void main(String[] args) {
        String sql = "select * from cf_advertising where  1=1  and  position in (6)  and platform like '%IOS%' and isActive like '%已激活%'  and userLevel like '%巴菲特%'  and startTime <= 1526266857319 and endTime >= 1526266857319 and status=1 order by ctime desc limit 2147483647 offset 0";
        sql = getCacheSqlKey(sql);
        System.out.println(sql);
    }
}
