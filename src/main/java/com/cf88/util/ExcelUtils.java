package com.cf88.util;

import java.util.List;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Excel (xlsx) exports. */
public class ExcelUtils {

    private static final int MAX_ROWS = SpreadsheetVersion.EXCEL2007.getMaxRows();
    private static final int MAX_TEXT = SpreadsheetVersion.EXCEL2007.getMaxTextLength();

    private ExcelUtils() {
    }

    /**
     * A workbook with the headers in row 0 and one text row per list, cells in order. Rows may be
     * shorter or longer than the header; null rows and null cells stay empty. Headers may hold
     * line breaks (they wrap). Text longer than a cell holds is cut to fit. Rows past what a sheet holds continue on further sheets, each
     * with the header.
     */
    public static XSSFWorkbook createWorkbook(List<List<String>> rows, String[] headers) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFCellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setWrapText(true);
        XSSFSheet sheet = newSheet(workbook, headers, headerStyle);
        int rowIndex = 1;
        if (rows != null) {
            for (List<String> cells : rows) {
                if (rowIndex >= MAX_ROWS) {
                    sheet = newSheet(workbook, headers, headerStyle);
                    rowIndex = 1;
                }
                XSSFRow row = sheet.createRow(rowIndex++);
                if (cells == null) {
                    continue;
                }
                for (int i = 0; i < cells.size(); i++) {
                    String value = cells.get(i);
                    if (value != null) {
                        row.createCell(i).setCellValue(value.length() > MAX_TEXT ? value.substring(0, MAX_TEXT) : value);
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
