/*
 * Builds a one-sheet XLSX workbook from a list of rows, using a class's @Column-annotated fields,
 * sorted by index, as the columns. Row 0 holds each annotation's label and data rows start at row
 * 1. Map rows are read by field name, and object rows are read reflectively from the field itself.
 * Every value goes through converObjectData, which tries convertKey, then a named KeyValueUtils
 * method, then dateFormat, then toString. Both download methods log any exception and return null
 * instead of a partial workbook.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.Column;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.util.KeyValueUtils;
import com.cf88.util.date.DateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class DownloadService {


    private static final Logger log = LogManager.getLogger(DownloadService.class);

    @LoggingType(opType = LogOpsEnum.download)
    public XSSFWorkbook download(List<Map<?, ?>> list, Class clazz) {
        try {
            XSSFWorkbook workbook = new XSSFWorkbook();
            XSSFSheet sheet = workbook.createSheet();
            List<Field> fieldList = converFiledList(clazz);
            createHeader(sheet, fieldList);
            // Data starts at row i + 1 because row 0 is the header, so three maps fill rows 1 to
            // 3.
            for (int i = 0; i < list.size(); i++) {
                Map<?, ?> data = list.get(i);
                Row row = sheet.createRow(i + 1);
                createRow(row, data, fieldList);
            }
            return workbook;
        }catch (Exception e) {
            log.error("下载服务异常",e);
        }
        return null;
    }

    @LoggingType(opType = LogOpsEnum.download)
    public XSSFWorkbook download(List list) {
        try {
            XSSFWorkbook workbook = new XSSFWorkbook();
            XSSFSheet sheet = workbook.createSheet();
            // The column layout comes from the first element's runtime class, so every element is
            // read with that class's fields; an empty list throws here, which the catch turns into
            // a null result.
            List<Field> fieldList = converFiledList(list.get(0).getClass());
            createHeader(sheet, fieldList);
            for (int i = 0; i < list.size(); i++) {
                Object data = list.get(i);
                Row row = sheet.createRow(i + 1);
                createRow(row, data ,fieldList);
            }
            return workbook;
        }catch (Exception e) {
            log.error("下载服务异常",e);
        }
        return null;
    }

    /**
     * 创建表头
     * @param sheet
     * @param fieldList
     */
    public void createHeader(XSSFSheet sheet,List<Field> fieldList) {
        // Cell i of the header matches position i of the sorted field list, which createRow uses
        // too, so labels line up with values.
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < fieldList.size(); i++) {
            Field field = fieldList.get(i);
            Column annotation = field.getAnnotation(Column.class);
            String label = annotation.value();
            headerRow.createCell(i).setCellValue(label);
        }
    }

    /**
     * 将类的字段进行排序,并根据类最终返回一个包含列表字段信息的集合（有列排序的功能）
     */
    private List<Field> converFiledList(Class clazz) {
        // getDeclaredFields returns only fields declared by clazz itself, so inherited @Column
        // fields do not become columns.
        Field[] declaredFields = clazz.getDeclaredFields();
        List<Field> fieldList = new ArrayList<>();
        for (Field field : declaredFields) {
            Column annotation = field.getAnnotation(Column.class);
            if(annotation != null) {
                fieldList.add(field);
            }
        }
        // Sorts ascending by index, so indexes 2, 0, 1 give columns in the order 0, 1, 2;
        // List.sort is stable, so equal indexes keep the order getDeclaredFields returned.
        fieldList.sort(new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                Column annotation1 = o1.getAnnotation(Column.class);
                Column annotation2 = o2.getAnnotation(Column.class);
                return Integer.compare(annotation1.index(),annotation2.index());
            }
        });
        return fieldList;
    }

    /**
     * 创建当前行
     */
    public List<String> createRow(Row row,Object data,List<Field> fieldList) {
        List<String> item = new ArrayList<>();
        try {
            for (int i = 0; i < fieldList.size(); i++) {
                Field field = fieldList.get(i);
                // Needed so private fields can be read from the object.
                field.setAccessible(true);
                Object o = field.get(data);
                Column annotation = field.getAnnotation(Column.class);
                String value = converObjectData(o, annotation);
                row.createCell(i).setCellValue(value);
            }
        }catch (Exception e) {
            log.error("组装行数据出错",e);
        }
        return item;
    }

    /**
     * 创建当前行
     */
    public void createRow(Row row,Map data,List<Field> fieldList) {
        try {
            for (int i = 0; i < fieldList.size(); i++) {
                Field field = fieldList.get(i);
                // The map key must equal the field name exactly; a missing key gives null, which
                // becomes an empty cell.
                Object o = data.get(field.getName());
                Column annotation = field.getAnnotation(Column.class);
                String value = converObjectData(o, annotation);
                row.createCell(i).setCellValue(value);
            }
        }catch (Exception e) {
            log.error("组装行数据出错",e);
        }
    }

    /**
     * 根据列注解的format属性格式化值
     */
    public String converObjectData(Object data,Column annotation) {
        // Null values, or values whose toString is empty, become "" before any annotation rule is
        // applied.
        if (null == data || StringUtils.isEmpty(data.toString())) {
            return "";
        }
        // convertKey wins over formatMethod and dateFormat when it is set.
        String key = annotation.convertKey();
        if (StringUtils.isNotEmpty(key)) {
            return KeyValueUtils.getLabel(key, data);
        }else  {
            String formatMethod = annotation.formatMethod();
            if (StringUtils.isNotEmpty(formatMethod)) {
                try {
                    // Looks up a method on KeyValueUtils by name with one Object parameter and
                    // invokes it with a null target, so it must be static; if the lookup or call
                    // fails, the stack trace is printed and the dateFormat or toString step runs
                    // instead.
                    Object result = KeyValueUtils.class.getDeclaredMethod(formatMethod, Object.class).invoke(null, data);
                    return result.toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            String dateFormat = annotation.dateFormat();
            if (StringUtils.isNotEmpty(dateFormat)) {
                return formatDate(data, dateFormat);
            }else {
                return data.toString();
            }
        }
    }

    /**
     * Date values go through DateUtil.date2String and Long values through DateUtil.timesToDate;
     * any other type, such as an Integer, comes back as its toString.
     */
    public String formatDate(Object data ,String dateFormat) {
        if (null == data) {
            return "";
        }
        if (data instanceof Date){
            return DateUtil.date2String((Date) data,dateFormat);
        }
        if (data instanceof Long) {
            return DateUtil.timesToDate((Long) data, dateFormat);
        }
        return data.toString();
    }
}
