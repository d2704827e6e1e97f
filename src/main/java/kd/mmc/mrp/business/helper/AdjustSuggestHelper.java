package kd.mmc.mrp.business.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 调整建议公共方法
 */
public class AdjustSuggestHelper {
    private static final String CACULATELOG = "mrp_caculatelog";

    /**
     * The newest calculation log that the plan number F7 offers, 0 when there is none.
     */
    public static long getLastCaculateLog() {
        return getLastCaculateLog(new QFilter[0]);
    }

    /**
     * The newest calculation log of the same organisation as log id.
     */
    public static long getLastCaculateLog(long id) {
        DynamicObject log = BusinessDataServiceHelper.loadSingle(id, CACULATELOG, "org");
        return getLastCaculateLog(new QFilter("org", "=", log.getLong("org")));
    }

    private static long getLastCaculateLog(QFilter... orgFilters) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(orgFilters));
        // The same logs as the plan number F7 lists: not cleared and not simulation runs.
        filters.add(new QFilter("clearstatus", "!=", 'B'));
        filters.add(new QFilter("operatmodekey", "!=", "mrp_simulation"));
        DynamicObjectCollection logs = QueryServiceHelper.query(CACULATELOG, "id", filters.toArray(new QFilter[0]), "createtime desc", 1);
        return logs.isEmpty() ? 0L : logs.get(0).getLong("id");
    }

    public static Date getFormDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Loads the given fields of the suggestion shown in the grid row.
     */
    public static DynamicObject loadSingelBillData(IDataModel model, int rowIndex, String fields) {
        return BusinessDataServiceHelper.loadSingle(model.getValue("id", rowIndex), "mrp_adjustsuggest", fields);
    }

    /**
     * Sets the current user and time as dealer and deal date, on the suggestion and on the grid row.
     */
    public static void loadDealInfo(IDataModel model, int rowIndex, DynamicObject adjust) {
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        adjust.set("dealer", userId);
        adjust.set("dealdate", now);
        model.setValue("dealer", userId, rowIndex);
        model.setValue("dealdate", now, rowIndex);
    }
}
