// Stand-in of the platform API: saves rows into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    public static void update(DynamicObject data) {
        DataStore.update(data);
    }
}
