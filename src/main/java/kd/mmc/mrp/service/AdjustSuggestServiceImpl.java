/*
 * Releases adjust suggestions by id. All ids are loaded in one query, then each id, in list order,
 * either records a reason or is marked released, stamped with the current user and time, and saved
 * at once. The result map carries the released ids under "success" and a map from id to reason
 * under "error".
 */
package kd.mmc.mrp.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 调整建议服务：释放调整建议
 */
public class AdjustSuggestServiceImpl {
    /**
     * Marks the suggestions released. Returns "success", the released ids, and "error", the id of
     * each suggestion that no longer exists or is already released with its reason.
     */
    public Map<String, Object> releaseData(List<Long> ids) {
        Map<Object, DynamicObject> adjusts = BusinessDataServiceHelper.loadFromCache("mrp_adjustsuggest", "id,releasestatus,releases,dealer,dealdate", new QFilter[]{new QFilter("id", "in", ids)});
        Map<Long, String> errorMap = new HashMap<>();
        List<Long> successIds = new ArrayList<>(ids.size());
        // Iterating the input list keeps success ids in request order. A duplicate id is released
        // the first time; the second time it finds the in-memory "1" and is also listed under
        // error.
        for (Long id : ids) {
            DynamicObject adjust = adjusts.get(id);
            if (adjust == null) {
                errorMap.put(id, ResManager.loadKDString("调整建议数据不存在。", "AdjustSuggestServiceImpl_0", "mmc-mrp-business", new Object[0]));
            } else if ("1".equals(adjust.getString("releases"))) {
                errorMap.put(id, ResManager.loadKDString("调整建议数据已经释放。", "AdjustSuggestServiceImpl_1", "mmc-mrp-business", new Object[0]));
            } else {
                adjust.set("releasestatus", true);
                adjust.set("releases", "1");
                adjust.set("dealer", RequestContext.get().getCurrUserId());
                adjust.set("dealdate", new Date());
                SaveServiceHelper.update(adjust);
                successIds.add(id);
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", successIds);
        result.put("error", errorMap);
        return result;
    }
}
