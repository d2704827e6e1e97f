/*
 * Tests the adjust suggestion form plug-in through the view's model and controls. It covers the
 * default plan number and grid state on open, the query and its filters, saving of the adjusted
 * date and cause under their rules, paging, release with locks, and the bill number link. Each
 * test starts from a view opened and queried by user 1 on the example data. It checks both what is
 * saved, through stored, and what the view shows, including tips, messages and confirms.
 */
package kd.mmc.mrp.formplugin.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.DataStore;
import kd.mmc.mrp.formplugin.FormTestBase;

public class AdjustSuggestPluginTest extends FormTestBase {
    private IFormView view;
    private AbstractFormDataModel model;

    @BeforeEach
    public void openAndQuery() {
        view = open("mrp_adjustsuggest");
        model = view.getModel();
        view.query();
    }

    private static Set<Object> ids(List<DynamicObject> rows) {
        Set<Object> ids = new HashSet<>();
        rows.forEach(row -> ids.add(row.get("id")));
        return ids;
    }

    private static DynamicObject stored(long id) {
        return DataStore.find("mrp_adjustsuggest", id);
    }

    private void click(String key) {
        view.<Control>getControl(key).click();
    }

    @Test
    public void openDefaultsToLatestLogAndHidesGridUntilQuery() {
        // On open, log 102 is chosen and the grid stays hidden until a query. User 1 may edit the
        // grid, while user 2 may not.
        IFormView opened = open("mrp_adjustsuggest");
        assertEquals(102L, ((DynamicObject) opened.getModel().getValue("planno")).get("id"));
        assertEquals(false, opened.visible.get("entryentitys"));
        assertEquals(true, opened.enabled.get("entryentitys"));
        RequestContext.get().setCurrUserId(2L);
        assertEquals(false, open("mrp_adjustsuggest").enabled.get("entryentitys"));
    }

    @Test
    public void queryFillsFirstPage() {
        assertEquals(true, view.visible.get("entryoperatepanel"));
        // Log 102 has 11 suggestions, so with the default page size of 10 the first page holds 10
        // rows and the cache holds the total, 11.
        assertEquals(10, model.getEntryEntity("entryentitys").size());
        assertEquals("PO-0001", model.getValue("billno", 0));
        assertEquals("Li Lei", ((DynamicObject) model.getValue("schduler", 0)).getString("name"));
        assertEquals("11", view.getPageCache().get("count_cache"));
        assertEquals(true, view.enabled.get("release"));
        // As user 2 the grid is disabled after the query, and switching the plan number away and
        // back does not enable it.
        RequestContext.get().setCurrUserId(2L);
        view.query();
        assertEquals(false, view.enabled.get("entryentitys"));
        model.setValue("planno", 101L);
        model.setValue("planno", 102L);
        assertEquals(false, view.enabled.get("entryentitys"));
    }

    @Test
    public void planNoListsOpenLogsOfAllOrgsAndOlderLogIsHistory() {
        // The F7 offers logs 101, 102 and 201. Under 101 the grid shows PO-0901 and import is
        // disabled. Under 201 there are no suggestions and import is enabled.
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L, 201L)), ids(view.<BasedataEdit>getControl("planno").openF7()));
        model.setValue("planno", 101L);
        assertEquals("PO-0901", model.getValue("billno", 0));
        assertEquals(false, view.enabled.get("import"));
        model.setValue("planno", 201L);
        assertEquals(0, model.getEntryEntity("entryentitys").size());
        assertEquals(true, view.enabled.get("import"));
        model.setValue("planno", 102L);
        // With history shown the count rises from 11 to 12, the extra row being a released one.
        // Editing a row then gives only the tip that the change is not saved.
        model.setValue("isshowhistory", true);
        view.query();
        assertEquals("12", view.getPageCache().get("count_cache"));
        model.setValue("adjustcause", "late", 0);
        assertEquals("当前计划运算号已经成为历史数据，本次修改不会保存。", last(view.tips));
    }

    @Test
    public void schedulersListOperatorsOfAuditedEnabledGroupsAndFilterGrid() {
        // Schedulers 1 and 2 are offered. Filtering on scheduler 2 leaves 5 rows, and row index 4,
        // the fifth, belongs to scheduler 2.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), ids(view.<BasedataEdit>getControl("schdulers").openF7()));
        model.setValue("schdulers", Collections.singletonList(2L));
        view.query();
        assertEquals("5", view.getPageCache().get("count_cache"));
        assertEquals(2L, ((DynamicObject) model.getValue("schduler", 4)).get("id"));
    }

    @Test
    public void adjustDateIsSavedWithSuggestionCode() throws Exception {
        Date later = new SimpleDateFormat("yyyy-MM-dd").parse("2036-03-01");
        // Each adjusted-date edit is saved at once, and the dealer and deal date are stamped. A
        // later date gives code '1', today gives '2', clearing gives '0', and any date with no
        // original gives '1'.
        model.setValue("adjustdate", later, 0);
        DynamicObject adjust = stored(1001L);
        assertEquals(later, adjust.get("adjustdate"));
        assertEquals("1", adjust.getString("adjustsuggest"));
        assertEquals(1L, adjust.get("dealer"));
        assertNotNull(adjust.get("dealdate"));
        assertEquals("1", String.valueOf(model.getValue("adjustsuggest", 0)));
        model.setValue("adjustdate", new Date(), 0);
        assertEquals("2", adjust.getString("adjustsuggest"));
        model.setValue("adjustdate", null, 0);
        assertEquals("0", adjust.getString("adjustsuggest"));
        model.setValue("origindate", null, 1);
        model.setValue("adjustdate", later, 1);
        assertEquals("1", stored(1002L).getString("adjustsuggest"));
        assertTrue(view.tips.isEmpty());
    }

    @Test
    public void adjustDateBeforeTodayOrEqualToOriginIsClearedAndHistoryIsNotSaved() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A past date is cleared from the cell with a tip. A date equal to row 1's original,
        // 2036-03-15, leaves the stored date empty and gives its own tip.
        model.setValue("adjustdate", format.parse("2001-01-01"), 1);
        assertNull(model.getValue("adjustdate", 1));
        assertEquals("调整可用日期不能小于当前日期。", last(view.tips));
        model.setValue("adjustdate", format.parse("2036-03-15"), 1);
        assertNull(stored(1002L).get("adjustdate"));
        assertEquals("调整可用日期不能等于原可用日期。", last(view.tips));

        // Log 101 is older, so edits to its row 2001 are not saved and only produce a tip.
        model.setValue("planno", 101L);
        model.setValue("adjustdate", format.parse("2036-03-01"), 0);
        model.setValue("adjustcause", "late", 0);
        assertEquals("0", stored(2001L).getString("adjustsuggest"));
        assertNull(stored(2001L).get("adjustcause"));
        assertEquals("当前计划运算号已经成为历史数据，本次修改不会保存。", last(view.tips));
    }

    @Test
    public void adjustCauseIsSavedAndClearedAsEmpty() {
        model.setValue("adjustcause", "late supply", 0);
        assertEquals("late supply", stored(1001L).get("adjustcause"));
        assertEquals(1L, ((DynamicObject) model.getValue("dealer", 0)).get("id"));
        // Clearing the cause saves an empty string rather than null.
        model.setValue("adjustcause", null, 0);
        assertEquals("", stored(1001L).get("adjustcause"));
    }

    @Test
    public void pagingButtonsIndexAndSize() {
        // With 11 rows in pages of 10, back moves to page 2 and then stays there. head returns to
        // page 1, and atlast followed by front ends on page 1.
        click("back");
        assertEquals(2, model.getValue("pageindex"));
        assertEquals("PO-0011", model.getValue("billno", 0));
        click("back");
        assertEquals(2, model.getValue("pageindex"));
        click("head");
        assertEquals("PO-0001", model.getValue("billno", 0));
        click("atlast");
        click("front");
        assertEquals(1, model.getValue("pageindex"));
        // With a page size of 5 there are three pages, and page 3 holds only PO-0011. A new size
        // of 4 resets the index to 1.
        model.setValue("pagesize", "5");
        assertEquals(5, model.getEntryEntity("entryentitys").size());
        model.setValue("pageindex", 3);
        assertEquals("PO-0011", model.getValue("billno", 0));
        model.setValue("pagesize", "4");
        assertEquals(1, model.getValue("pageindex"));
    }

    private void release(int... rows) {
        // The selected rows are released, and the report numbers them as 1-based grid rows.
        view.<EntryGrid>getControl("entryentitys").selectRows(rows);
        view.doOperation("release");
    }

    @Test
    public void releaseMarksRowsReleased() {
        release(0, 1);
        assertEquals("1", stored(1002L).getString("releases"));
        assertEquals(true, stored(1001L).get("releasestatus"));
        assertEquals(true, model.getValue("releasestatus", 1));
        assertEquals("释放结果\n第1行数据释放成功。\n第2行数据释放成功。\n", last(view.messages));
        // Releasing an already released row is reported for that row in the result message.
        release(0);
        assertTrue(last(view.messages).contains("第1行调整建议数据已经释放。"));
    }

    @Test
    public void releaseAsksWhenOthersHoldLocks() {
        // User 3 takes the lock on 1001 first, so user 1 finds it held.
        RequestContext.get().setCurrUserId(3L);
        DataMutex mutex = new DataMutex();
        mutex.batchrequire(Collections.singletonList(lock(1001L)));
        RequestContext.get().setCurrUserId(1L);
        release(0, 1);
        // One of the two rows is locked, so the user is asked whether to continue. Answering No
        // releases nothing and leaves 1002 free, which user 3 then locks.
        assertEquals("存在1条数据正在进行释放操作，是否继续释放其他数据?", last(view.confirms));
        view.answerConfirm(MessageBoxResult.No);
        assertEquals("0", stored(1002L).getString("releases"));
        RequestContext.get().setCurrUserId(3L);
        assertEquals(true, mutex.batchrequire(Collections.singletonList(lock(1002L))).get("1002"));
        mutex.batchRelease(Collections.singletonList(lock(1002L)));

        RequestContext.get().setCurrUserId(1L);
        release(0, 1);
        // Answering Yes releases only the unlocked 1002. Releasing the locked 1001 alone reports
        // that another user is editing it.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("1", stored(1002L).getString("releases"));
        assertEquals("0", stored(1001L).getString("releases"));
        release(0);
        assertEquals("释放结果\n第1行Zhang Wei正在编辑该记录，请稍后再试或者联系管理员。\n", last(view.messages));
        RequestContext.get().setCurrUserId(3L);
        mutex.batchRelease(Collections.singletonList(lock(1001L)));
    }

    /**
     * The lock is keyed by the suggestion id as text, in group mrp on the suggestion entity, and
     * batchrequire answers per key, for example "1002".
     */
    private static Map<String, Object> lock(long id) {
        Map<String, Object> lock = new HashMap<>();
        lock.put("dataObjId", String.valueOf(id));
        lock.put("groupId", "mrp");
        lock.put("entityKey", "mrp_adjustsuggest");
        return lock;
    }

    @Test
    public void releaseNeedsSelectionAndCurrentLog() {
        // With no row selected, the release only gives a tip. Under the older log 101 the release
        // is refused, and 2001 stays unreleased.
        release();
        assertEquals("请至少选中一条调整建议数据。", last(view.tips));
        model.setValue("planno", 101L);
        release(0);
        assertEquals("当前计划运算号已经成为历史数据，不允许进行释放。", last(view.tips));
        assertEquals("0", stored(2001L).getString("releases"));
    }

    @Test
    public void billNoLinkOpensSupplyBillOrTellsOfMissingType() {
        // Row 0's link opens form pm_purorderbill for bill 9001 in view mode. On page 2 the row
        // has no supply bill entity, so a message is shown and no form opens.
        view.<EntryGrid>getControl("entryentitys").clickLink("billno", 0);
        BillShowParameter bill = (BillShowParameter) last(view.shownForms);
        assertEquals("pm_purorderbill", bill.getFormId());
        assertEquals(9001L, bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        click("back");
        view.<EntryGrid>getControl("entryentitys").clickLink("billno", 0);
        assertEquals("第1行调整建议数据供应单据实体为空，无法通过超链接进入数据编辑界面。", last(view.messages));
        assertEquals(1, view.shownForms.size());
    }
}
