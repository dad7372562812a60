package com.cf88.util;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Excel (xlsx) exports. */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * A workbook with the headers in row 0 and one text row per list, cells in order. Rows may be
     * shorter or longer than the header; null rows and null cells stay empty. Headers may hold
     * line breaks (they wrap).
     */
    public static XSSFWorkbook createWorkbook(List<List<String>> rows, String[] headers) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFCellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setWrapText(true);
        XSSFSheet sheet = newSheet(workbook, headers, headerStyle);
        int rowIndex = 1;
        if (rows != null) {
            for (List<String> cells : rows) {
                XSSFRow row = sheet.createRow(rowIndex++);
                if (cells == null) {
                    continue;
                }
                for (int i = 0; i < cells.size(); i++) {
                    String value = cells.get(i);
                    if (value != null) {
                        row.createCell(i).setCellValue(value);
                    }
                }
            }
        }
        return workbook;
    }

    private static XSSFSheet newSheet(XSSFWorkbook workbook, String[] headers, XSSFCellStyle style) {
        XSSFSheet sheet = workbook.createSheet();
        XSSFRow row = sheet.createRow(0);
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                XSSFCell cell = row.createCell(i);
                cell.setCellStyle(style);
                if (headers[i] != null) {
                    cell.setCellValue(headers[i]);
                }
            }
        }
        return sheet;
    }
}
