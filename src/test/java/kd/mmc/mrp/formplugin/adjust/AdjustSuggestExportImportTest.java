/*
 * Tests the export and import dialogs opened from the adjust suggestion form after its first
 * query. export runs the operation, confirms the dialog and reads back the downloaded workbook.
 * The import test fills the exported template with four rows, then checks which suggestions were
 * saved and the report shown on the suggestion form.
 */
package kd.mmc.mrp.formplugin.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.DataStore;
import kd.mmc.mrp.formplugin.FormTestBase;

public class AdjustSuggestExportImportTest extends FormTestBase {
    private IFormView view;

    @BeforeEach
    public void openAndQuery() {
        view = open("mrp_adjustsuggest");
        view.query();
    }

    private IFormView runDialog(String operateKey) {
        view.doOperation(operateKey);
        return view.getView(last(view.shownForms).getPageId());
    }

    private Workbook export(String operateKey) throws Exception {
        IFormView dialog = runDialog(operateKey);
        dialog.<Control>getControl("btnok").click();
        assertTrue(dialog.closed);
        return WorkbookFactory.create(new File(last(dialog.downloads)));
    }

    @Test
    public void exportWritesAllPagesOfTheGridFilter() throws Exception {
        Sheet sheet = export("export").getSheetAt(0);
        // Eleven data rows plus the header give a last row index of 11, even though the grid's
        // first page shows only 10 rows.
        assertEquals(11, sheet.getLastRowNum());
        assertEquals("单据编号", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("PO-0011", sheet.getRow(11).getCell(0).getStringCellValue());
        assertEquals("2036-02-15", sheet.getRow(1).getCell(1).getStringCellValue());
    }

    @Test
    public void importAppliesGoodRowsAndReportsBadOnes() throws Exception {
        Workbook template = export("import_model");
        Sheet sheet = template.getSheetAt(0);
        assertEquals(0, sheet.getLastRowNum());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The rows cover a future date, today, a past date, and a bill number from another log.
        // The original-date column is left blank.
        String[][] rows = {{"PO-0001", "", "2036-03-01", "late supply"}, {"PO-0002", "", today, ""}, {"PO-0003", "", "2001-01-01", "past"}, {"PO-0901", "", "2036-03-01", ""}};
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(i + 1);
            for (int j = 0; j < rows[i].length; j++) {
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        File file = File.createTempFile("adjustimport", ".xlsx");
        try (OutputStream out = new FileOutputStream(file)) {
            template.write(out);
        }

        // Clearing the original date of 1001 means its adjusted date takes the no-original branch
        // and gets code '1'.
        DataStore.find("mrp_adjustsuggest", 1001L).set("origindate", null);
        IFormView dialog = runDialog("import");
        // 102 is the log the form selects on open, and it is passed to the dialog.
        assertEquals(102L, dialog.getFormShowParameter().getCustomParam("caculatelogid"));
        dialog.getModel().setValue("filepath", file.getPath());
        dialog.<Control>getControl("btnok").click();
        assertEquals("1", DataStore.find("mrp_adjustsuggest", 1001L).getString("adjustsuggest"));
        assertEquals("late supply", DataStore.find("mrp_adjustsuggest", 1001L).get("adjustcause"));
        // Today is accepted for PO-0002 and is earlier than its original date, so its code is '2'.
        assertEquals("2", DataStore.find("mrp_adjustsuggest", 1002L).getString("adjustsuggest"));
        assertNull(DataStore.find("mrp_adjustsuggest", 1003L).get("adjustcause"));
        // The grid row shows the saved cause after the dialog closes.
        assertEquals("late supply", view.getModel().getValue("adjustcause", 0));
        // The header is sheet row 1, so the four data rows are reported as rows 2 to 5.
        assertEquals("引入结果\n第2行数据引入成功。\n第3行数据引入成功。\n第4行调整可用日期不能小于当前日期。\n第5行计划运算号下没有该单据编号的调整建议。\n", last(view.messages));
    }
}
