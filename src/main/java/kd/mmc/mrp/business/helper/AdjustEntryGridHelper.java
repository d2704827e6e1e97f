/*
 * Pages the adjust-suggestion entry grid. Each fill queries every suggestion that matches the
 * form's plan number, scheduler and history fields, caches the total as count_cache in the page
 * cache, and copies only the requested page's slice into the grid rows. fillDatas, toPageIndex and
 * toPageSize refill the grid themselves. The navigation methods only move the pageindex field and
 * take the row count from the caller. The pagesize field holds the size as a String, and pageindex
 * holds an Integer.
 */
package kd.mmc.mrp.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 调整建议分录表格：按计划运算号分页填充
 */
public class AdjustEntryGridHelper {
    private static final String ENTRY = "entryentitys";
    private static final String PAGEINDEX = "pageindex";
    /**
     * Serves both as the query's select list and as the fields copied into each grid row, so every
     * name must exist on the entity and in the grid.
     */
    private static final String FIELDS = "id,billno,billtype,schduler,origindate,adjustdate,adjustsuggest,adjustcause,releasestatus,releases,dealer,dealdate";

    /**
     * Refills the grid using the page index and page size already on the model.
     */
    public static void fillDatas(IFormView view, AbstractFormDataModel model) {
        fillDatas(view, model, getPageIndex(model), getPageSize(model));
    }

    public static void toPageIndex(IFormView view, AbstractFormDataModel model, int pageIndex) {
        fillDatas(view, model, pageIndex, getPageSize(model));
    }

    /**
     * A new page size starts again at the first page.
     */
    public static void toPageSize(IFormView view, AbstractFormDataModel model, int pageSize) {
        // The reset to page 1 happens inside beginInit/endInit, so it raises no change event and
        // adds no second fill on top of the one below.
        model.beginInit();
        model.setValue(PAGEINDEX, 1);
        model.endInit();
        fillDatas(view, model, 1, pageSize);
    }

    public static void atFirst(IDataModel model) {
        model.setValue(PAGEINDEX, 1);
    }

    public static void toFront(IDataModel model) {
        int pageIndex = getPageIndex(model);
        if (pageIndex > 1) {
            model.setValue(PAGEINDEX, pageIndex - 1);
        }
    }

    public static void toBack(IDataModel model, int count) {
        int pageIndex = getPageIndex(model);
        // With a count of 11 and a page size of 10 the last page is 2, so on page 2 this leaves
        // the index unchanged.
        if (pageIndex < getLastPage(model, count)) {
            model.setValue(PAGEINDEX, pageIndex + 1);
        }
    }

    public static void toLast(IDataModel model, int count) {
        // Always sets the computed last page, which is 1 when the count is 0.
        model.setValue(PAGEINDEX, getLastPage(model, count));
    }

    /**
     * The plan's suggestions, of the chosen schedulers only when some are chosen, and without the
     * released ones unless history is shown, all pages.
     */
    public static DynamicObjectCollection queryDatas(IDataModel model) {
        List<QFilter> filters = new ArrayList<>();
        DynamicObject caculateLog = (DynamicObject) model.getValue("planno");
        // With no plan number chosen, the filter compares against 0 rather than failing on null.
        filters.add(new QFilter("caculatelog", "=", caculateLog == null ? 0L : caculateLog.getLong("id")));
        DynamicObjectCollection schdulers = (DynamicObjectCollection) model.getValue("schdulers");
        if (schdulers != null && !schdulers.isEmpty()) {
            List<Long> ids = new ArrayList<>(schdulers.size());
            for (DynamicObject schduler : schdulers) {
                ids.add(schduler.getLong("id"));
            }
            filters.add(new QFilter("schduler", "in", ids));
        }
        // A null isshowhistory counts as unchecked, so released rows stay hidden.
        if (!Boolean.TRUE.equals(model.getValue("isshowhistory"))) {
            filters.add(new QFilter("releases", "!=", "1"));
        }
        // Sorted by billno with no row limit (-1), so the whole result is loaded and fillDatas
        // does the paging in memory.
        return QueryServiceHelper.query("mrp_adjustsuggest", FIELDS, filters.toArray(new QFilter[0]), "billno", -1);
    }

    private static void fillDatas(IFormView view, AbstractFormDataModel model, int pageIndex, int pageSize) {
        // Mirrors the history checkbox into the page cache on every fill, removing the flag when
        // the box is unchecked.
        if (Boolean.TRUE.equals(model.getValue("isshowhistory"))) {
            view.getPageCache().put("isShowHistory", "true");
        } else {
            view.getPageCache().remove("isShowHistory");
        }
        DynamicObjectCollection datas = queryDatas(model);
        view.getPageCache().put("count_cache", String.valueOf(datas.size()));
        // Both bounds are clamped to the size. With 11 rows, page 2 of size 10 gives subList(10,
        // 11), and page 3 gives subList(11, 11), which is an empty page rather than an exception.
        List<DynamicObject> page = datas.subList(Math.min((pageIndex - 1) * pageSize, datas.size()), Math.min(pageIndex * pageSize, datas.size()));
        String[] fields = FIELDS.split(",");
        // Filled without change events, so the edit rules of the plug-in do not run for loaded values.
        model.beginInit();
        // Old rows are cleared first, so a shorter page leaves no stale rows behind.
        model.deleteEntryData(ENTRY);
        int[] rows = model.batchCreateNewEntryRow(ENTRY, page.size());
        for (int i = 0; i < rows.length; i++) {
            for (String field : fields) {
                model.setValue(field, page.get(i).get(field), rows[i]);
            }
        }
        model.endInit();
    }

    private static int getPageIndex(IDataModel model) {
        return (Integer) model.getValue(PAGEINDEX);
    }

    private static int getPageSize(IDataModel model) {
        return Integer.parseInt((String) model.getValue("pagesize"));
    }

    private static int getLastPage(IDataModel model, int count) {
        int pageSize = getPageSize(model);
        // Uses ceiling division: a count of 11 with a page size of 10 gives (11 + 9) / 10 = 2. A
        // count of 0 gives 0, which is raised to 1.
        return Math.max(1, (count + pageSize - 1) / pageSize);
    }
}
