// Stand-in of the platform's database: entity name -> rows in memory, loaded from a JSON file.
package kd.bos.servicehelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, DynamicObjectCollection> TABLES = new HashMap<>();

    public static void load(String file) throws IOException {
        TABLES.clear();
        Map<String, Object> data = SerializationUtils.fromJsonString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Map.class);
        for (Map.Entry<String, Object> table : data.entrySet()) {
            TABLES.put(table.getKey(), (DynamicObjectCollection) toValue(table.getKey(), table.getValue()));
        }
    }

    private static Object toValue(String entity, Object json) {
        if (json instanceof Map) {
            DynamicObject row = new DynamicObject(entity);
            for (Map.Entry<String, Object> field : ((Map<String, Object>) json).entrySet()) {
                row.set(field.getKey(), toValue(null, field.getValue()));
            }
            return row;
        }
        if (json instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object item : (List<?>) json) {
                rows.add((DynamicObject) toValue(entity, item));
            }
            return rows;
        }
        if (json instanceof String && ((String) json).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) json);
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    public static DynamicObjectCollection rows(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new DynamicObjectCollection());
    }

    public static DynamicObject find(String entity, Object id) {
        for (DynamicObject row : rows(entity)) {
            if (QFilter.compare(row.get("id"), id) == 0) {
                return row;
            }
        }
        return null;
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(row);
            }
            if (match) {
                found.add(row);
            }
        }
        if (orderBy != null) {
            // Only the first word names one sort field, and only a second word desc reverses it;
            // the platform's order-by also takes several comma-separated fields.
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> QFilter.compare(a.get(order[0]), b.get(order[0]));
            found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : found) {
            result.addAll(select(entity, row, fields.split(",")));
        }
        while (top >= 0 && result.size() > top) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    private static List<DynamicObject> select(String entity, DynamicObject row, String[] fields) {
        List<DynamicObject> entryRows = Collections.singletonList(null);
        for (String field : fields) {
            Object value = row.get(field.trim().split("\\.")[0]);
            if (value instanceof DynamicObjectCollection) {
                entryRows = (DynamicObjectCollection) value;
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject entryRow : entryRows) {
            DynamicObject selected = new DynamicObject(entity);
            for (String field : fields) {
                String[] alias = field.trim().split("\\s+");
                String[] path = alias[0].split("\\.");
                Object value = row.get(path[0]);
                for (int i = 1; i < path.length && value != null; i++) {
                    value = (value instanceof DynamicObjectCollection ? entryRow : (DynamicObject) value).get(path[i]);
                }
                selected.set(alias[alias.length - 1], value);
            }
            result.add(selected);
        }
        return result;
    }

    public static void update(DynamicObject data) {
        find(data.getEntityName(), data.get("id")).getValues().putAll(data.getValues());
    }
}
