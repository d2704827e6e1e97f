// Stand-in of the platform API: an entity's fields, as the in-memory store holds them.
package kd.bos.servicehelper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) {
        Set<String> fields = new HashSet<>();
        for (DynamicObject row : DataStore.rows(entityName)) {
            fields.addAll(row.getValues().keySet());
        }
        return new MainEntityType(fields);
    }
}
