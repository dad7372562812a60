// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads an Excel 2007 (.xlsx) workbook.
 */
public class ExcelUtil {

	/**
	 * The rows of the first sheet, starting with row number {@code startRow} (counted from 1, so 1 = every row,
	 * header included). Each row is the list of its cell values from the first column to its last cell:
	 * text as String, numbers as Double (dates as java.util.Date), booleans as Boolean, formulas as their cached
	 * value, blank cells as "" and missing or error cells as null. Rows without cells are left out.
	 */
	public static List<List<Object>> read2007ExcelByInputStream(InputStream in, int startRow) throws IOException {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		XSSFWorkbook workbook = new XSSFWorkbook(in);
		try {
			if (workbook.getNumberOfSheets() == 0) {
				return rows;
			}
			Sheet sheet = workbook.getSheetAt(0);
			int first = Math.max(startRow - 1, sheet.getFirstRowNum());
			for (int r = Math.max(first, 0); r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null || row.getLastCellNum() <= 0) {
					continue;
				}
				List<Object> cells = new ArrayList<Object>();
				for (int c = 0; c < row.getLastCellNum(); c++) {
					cells.add(cellValue(row.getCell(c)));
				}
				rows.add(cells);
			}
			return rows;
		} finally {
			workbook.close();
		}
	}

	private static Object cellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return cell.getDateCellValue();
			}
			return Double.valueOf(cell.getNumericCellValue());
		case BOOLEAN:
			return Boolean.valueOf(cell.getBooleanCellValue());
		case BLANK:
			return "";
		default:
			return null;
		}
	}
}
