/*
 * Builds an .xlsx file when the dialog's OK button is clicked, hands it to the view for download,
 * then closes the dialog. Without a "model" custom parameter, the file gets one row for each
 * suggestion that the parent form's fields select, across all pages. With that parameter set, only
 * the header row is written. COLUMNS and DATE_PATTERN are shared with the import plug-in, which
 * reads cells by position.
 */
package kd.mmc.mrp.formplugin.adjust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.mmc.mrp.business.helper.AdjustEntryGridHelper;

/**
 * 调整建议引出：引出调用方表单的调整建议，或只含表头的引入模板
 */
public class AdjustSuggestExportPlugin extends AbstractFormPlugin {
    /**
     * The column order of the exported file, which the import reads back.
     */
    static final String[] COLUMNS = {"billno", "origindate", "adjustdate", "adjustcause"};
    /**
     * Dates are written as text in this pattern, and the import parses text cells with the same
     * pattern.
     */
    static final String DATE_PATTERN = "yyyy-MM-dd";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The file is built and downloaded through this view before the view is closed.
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            this.exportData();
            this.getView().close();
        }
    }

    /**
     * With the custom param model only the header row is written, as the import template.
     */
    private void exportData() {
        // Captions line up with COLUMNS by index, so the two arrays must keep the same length and
        // order.
        String[] captions = {ResManager.loadKDString("单据编号", "AdjustSuggestExportPlugin_0", "mmc-mrp-formplugin", new Object[0]),
                ResManager.loadKDString("原可用日期", "AdjustSuggestExportPlugin_1", "mmc-mrp-formplugin", new Object[0]),
                ResManager.loadKDString("调整可用日期", "AdjustSuggestExportPlugin_2", "mmc-mrp-formplugin", new Object[0]),
                ResManager.loadKDString("调整原因", "AdjustSuggestExportPlugin_3", "mmc-mrp-formplugin", new Object[0])};
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            for (int i = 0; i < COLUMNS.length; i++) {
                header.createCell(i).setCellValue(captions[i]);
            }
            if (this.getView().getFormShowParameter().getCustomParam("model") == null) {
                SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
                int rowIndex = 1;
                // queryDatas ignores pageindex, so every matching row is written, not only the
                // page the grid shows.
                for (DynamicObject data : AdjustEntryGridHelper.queryDatas(this.getView().getParentView().getModel())) {
                    Row row = sheet.createRow(rowIndex++);
                    for (int i = 0; i < COLUMNS.length; i++) {
                        Object value = data.get(COLUMNS[i]);
                        // Date values become yyyy-MM-dd text, null becomes an empty cell, and any
                        // other value becomes its toString. For example, a billno of PO-0001 is
                        // written unchanged.
                        row.createCell(i).setCellValue(value instanceof Date ? format.format(value) : value == null ? "" : value.toString());
                    }
                }
            }
            // The workbook goes to a temporary file, and the download is given that file's path.
            File file = File.createTempFile("adjustsuggest", ".xlsx");
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            this.getView().download(file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
