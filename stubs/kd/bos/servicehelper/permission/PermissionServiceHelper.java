// Stand-in of the platform API: permission checks against the grants in the in-memory store.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("app", "=", appId), new QFilter("form", "=", entityNum), new QFilter("item", "=", permItemId)};
        return !DataStore.query("perm_grant", "id", filters, null, 1).isEmpty();
    }
}
