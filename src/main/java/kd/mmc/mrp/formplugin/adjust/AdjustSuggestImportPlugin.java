/*
 * Reads the first sheet of the uploaded workbook row by row. Each bill number is looked up among
 * the suggestions of the calculation log passed in as "caculatelogid", and the adjusted date and
 * cause are saved under the same date rules as a grid edit. Row 0 is the header. Each later
 * non-null row adds one report line, either success or the first rule it broke. The report is
 * shown on the parent view, and then this dialog closes.
 */
package kd.mmc.mrp.formplugin.adjust;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.business.helper.AdjustSuggestHelper;

/**
 * 调整建议引入：按单据编号在计划运算号内找到调整建议，保存调整可用日期和调整原因
 */
public class AdjustSuggestImportPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            this.importData();
        }
    }

    /**
     * Reads the uploaded file, shows each row's result on the parent form and closes, so the
     * parent's close callback refills the grid.
     */
    private void importData() {
        long caculateLogId = (Long) this.getView().getFormShowParameter().getCustomParam("caculatelogid");
        StringBuilder message = new StringBuilder();
        try (InputStream in = new FileInputStream((String) this.getModel().getValue("filepath")); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Starts at 1 to skip the header. getLastRowNum is inclusive, and a missing row (null)
            // is skipped without a report line.
            for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                Row row = sheet.getRow(rowIndex);
                if (row != null) {
                    String error = this.importRow(row, caculateLogId);
                    // The report uses the sheet's 1-based row number, so the first data row, at
                    // index 1, is reported as row 2.
                    message.append(String.format(ResManager.loadKDString("第%s行", "AdjustSuggestPlugin_18", "mmc-mrp-formplugin", new Object[0]), rowIndex + 1));
                    message.append(error == null ? ResManager.loadKDString("数据引入成功。", "AdjustSuggestImportPlugin_0", "mmc-mrp-formplugin", new Object[0]) : error).append('\n');
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The report is shown on the parent view, because this dialog closes on the next line.
        this.getView().getParentView().showMessage(ResManager.loadKDString("引入结果", "AdjustSuggestImportPlugin_1", "mmc-mrp-formplugin", new Object[0]), message.toString(), MessageTypes.Default);
        this.getView().close();
    }

    /**
     * Applies the row's adjusted date and cause under the rules of the grid edit; returns the
     * reason when the row is not saved.
     */
    private String importRow(Row row, long caculateLogId) {
        // A missing cell is stored as null, which getText reads as an empty string.
        Map<String, Cell> cells = new HashMap<>();
        for (int i = 0; i < AdjustSuggestExportPlugin.COLUMNS.length; i++) {
            cells.put(AdjustSuggestExportPlugin.COLUMNS[i], row.getCell(i));
        }
        QFilter[] filters = {new QFilter("caculatelog", "=", caculateLogId), new QFilter("billno", "=", getText(cells.get("billno")))};
        // The bill number is matched only within the given log. In the tests, PO-0901 belongs to
        // another log and is therefore reported as not found.
        Map<Object, DynamicObject> adjusts = BusinessDataServiceHelper.loadFromCache("mrp_adjustsuggest", "id,origindate,adjustdate,adjustsuggest,adjustcause,dealer,dealdate", filters);
        if (adjusts.isEmpty()) {
            return ResManager.loadKDString("计划运算号下没有该单据编号的调整建议。", "AdjustSuggestImportPlugin_2", "mmc-mrp-formplugin", new Object[0]);
        }
        // If the number matches more than once, only the first suggestion is used.
        DynamicObject adjust = adjusts.values().iterator().next();
        Date adjustDate;
        try {
            adjustDate = getDate(cells.get("adjustdate"));
        } catch (ParseException e) {
            return ResManager.loadKDString("调整可用日期格式错误。", "AdjustSuggestImportPlugin_3", "mmc-mrp-formplugin", new Object[0]);
        }
        // Both dates are cut to the day by formatting and reparsing them with yyyy-MM-dd, so the
        // time of day plays no part in the comparisons below.
        Date orinDate = adjust.get("origindate") == null ? null : AdjustSuggestHelper.getFormDate((Date) adjust.get("origindate"), AdjustSuggestExportPlugin.DATE_PATTERN);
        // Today itself is accepted; only earlier days are rejected.
        if (adjustDate != null && adjustDate.compareTo(AdjustSuggestHelper.getFormDate(new Date(), AdjustSuggestExportPlugin.DATE_PATTERN)) < 0) {
            return ResManager.loadKDString("调整可用日期不能小于当前日期。", "AdjustSuggestPlugin_1", "mmc-mrp-formplugin", new Object[0]);
        }
        // A date equal to the original is rejected. A blank adjusted date passes both checks and
        // clears the adjustment.
        if (adjustDate != null && orinDate != null && orinDate.compareTo(adjustDate) == 0) {
            return ResManager.loadKDString("调整可用日期不能等于原可用日期。", "AdjustSuggestPlugin_2", "mmc-mrp-formplugin", new Object[0]);
        }
        adjust.set("adjustdate", adjustDate);
        // The code is '0' when there is no adjusted date. It is '1' when the adjusted date is
        // later than the original or there is no original, and '2' when it is earlier. For
        // example, an original of 2036-03-15 with an adjusted 2036-03-01 gives '2'.
        adjust.set("adjustsuggest", adjustDate == null ? '0' : orinDate == null || adjustDate.compareTo(orinDate) > 0 ? '1' : '2');
        // An empty cause cell is saved as an empty string.
        adjust.set("adjustcause", getText(cells.get("adjustcause")));
        adjust.set("dealer", RequestContext.get().getCurrUserId());
        adjust.set("dealdate", new Date());
        // Each row is saved on its own, so rows processed before a failing row stay saved.
        SaveServiceHelper.update(adjust);
        return null;
    }

    private static String getText(Cell cell) {
        // DataFormatter returns the cell's value as text formatted the way the spreadsheet
        // displays it.
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }

    private static Date getDate(Cell cell) throws ParseException {
        // A numeric cell is read as a date value. Text is parsed with leniency off, so an
        // impossible day such as 2036-02-30 throws ParseException instead of rolling over.
        if (cell != null && cell.getCellType() == CellType.NUMERIC) {
            return AdjustSuggestHelper.getFormDate(cell.getDateCellValue(), AdjustSuggestExportPlugin.DATE_PATTERN);
        }
        String text = getText(cell);
        if (text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(AdjustSuggestExportPlugin.DATE_PATTERN);
        format.setLenient(false);
        return format.parse(text);
    }
}
