// Stand-in of the platform API: loads rows of the in-memory store.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        for (DynamicObject row : DataStore.query(entityName, "id," + selectProperties, new QFilter[]{new QFilter("id", "=", pk)}, null, 1)) {
            return row;
        }
        return null;
    }

    /**
     * No cache is involved here: each call queries the in-memory store again.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : DataStore.query(entityName, selectProperties, filters, null, -1)) {
            rows.put(row.get("id"), row);
        }
        return rows;
    }
}
