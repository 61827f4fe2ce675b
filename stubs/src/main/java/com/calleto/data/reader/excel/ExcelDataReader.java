/* Stand-in for the maker's data reader library (com.calleto.data.reader): .xls/.xlsx through Apache POI. */
package com.calleto.data.reader.excel;

import com.calleto.data.reader.DataReader;
import com.calleto.data.reader.DataTable;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 读取Excel第一个工作表：第一行为标题，按titleMap（标题 -> 字段）转为字段名
 */
public class ExcelDataReader implements DataReader {

	private final String name;
	private final File file;
	private final Map<String, String> titleMap;

	public ExcelDataReader(String name, File file, Map<String, String> titleMap) {
		this.name = name;
		this.file = file;
		this.titleMap = titleMap;
	}

	@Override
	public DataTable read() {
		DataTable table = new DataTable(name);
		DataFormatter formatter = new DataFormatter();
		try (Workbook wb = WorkbookFactory.create(file, null, true)) {
			Sheet sheet = wb.getSheetAt(0);
			Row titleRow = sheet.getRow(sheet.getFirstRowNum());
			if (titleRow == null) {
				return table;
			}
			Map<Integer, String> keys = new HashMap<Integer, String>();
			for (Cell cell : titleRow) {
				String title = formatter.formatCellValue(cell).trim();
				String key = titleMap == null ? null : titleMap.get(title);
				keys.put(cell.getColumnIndex(), key != null ? key : title);
			}
			for (int i = titleRow.getRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				for (Cell cell : row) {
					String key = keys.get(cell.getColumnIndex());
					String value = cellValue(cell, formatter);
					if (key != null && !key.isEmpty() && !value.isEmpty()) {
						map.put(key, value);
					}
				}
				if (!map.isEmpty()) {
					table.addRow(map);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("读取Excel文件失败：" + file.getName(), e);
		}
		return table;
	}

	private static String cellValue(Cell cell, DataFormatter formatter) {
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return formatter.formatCellValue(cell).trim();
			}
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case STRING:
			return cell.getStringCellValue().trim();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}
}
