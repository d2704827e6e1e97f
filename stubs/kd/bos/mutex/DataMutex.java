// Stand-in of the platform API: data locks, one in-memory table shared by all mutexes.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {
    private static final Map<String, Long> LOCKS = new HashMap<>();

    private static String key(Object dataObjId, Object groupId, Object entityKey) {
        return groupId + "/" + entityKey + "/" + dataObjId;
    }

    public Map<String, Boolean> batchrequire(List<Map<String, Object>> datas) {
        long userId = RequestContext.get().getCurrUserId();
        Map<String, Boolean> result = new HashMap<>();
        for (Map<String, Object> data : datas) {
            Long holder = LOCKS.putIfAbsent(key(data.get("dataObjId"), data.get("groupId"), data.get("entityKey")), userId);
            result.put((String) data.get("dataObjId"), holder == null || holder == userId);
        }
        return result;
    }

    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        Map<String, String> info = new HashMap<>();
        info.put("userid", String.valueOf(LOCKS.get(key(dataObjId, groupId, entityKey))));
        return info;
    }

    public void batchRelease(List<Map<String, Object>> datas) {
        for (Map<String, Object> data : datas) {
            LOCKS.remove(key(data.get("dataObjId"), data.get("groupId"), data.get("entityKey")), RequestContext.get().getCurrUserId());
        }
    }

    @Override
    public void close() throws IOException {
    }
}
