// Stand-in of the platform API: a form's data model in memory: head values and entry rows.
package kd.bos.entity.datamodel;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DataStore;

public class AbstractFormDataModel implements IDataModel {
    private final DynamicObject head = new DynamicObject(null);
    private final Map<String, DynamicObjectCollection> entries = new HashMap<>();
    private final Map<String, String> entryOfField = new HashMap<>();
    private final Map<String, String> basedataOfField = new HashMap<>();
    private final List<AbstractFormPlugin> plugins;
    private boolean initializing;

    public AbstractFormDataModel(List<AbstractFormPlugin> plugins) {
        this.plugins = plugins;
    }

    public void addEntry(String entryKey, String... fields) {
        entries.put(entryKey, new DynamicObjectCollection());
        for (String field : fields) {
            String[] basedata = field.split(":");
            entryOfField.put(basedata[0], entryKey);
            addBasedata(basedata[0], basedata.length > 1 ? basedata[1] : null);
        }
    }

    public void addBasedata(String field, String entity) {
        basedataOfField.put(field, entity);
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    private DynamicObject rowOf(String name, int row) {
        String entryKey = entryOfField.get(name);
        return entryKey == null ? head : entries.get(entryKey).get(row);
    }

    private static Object load(String entity, Object value) {
        if (entity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value instanceof Collection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Collection<?>) value) {
                rows.add((DynamicObject) load(entity, id));
            }
            return rows;
        }
        return DataStore.find(entity, value);
    }

    @Override
    public Object getValue(String name) {
        return head.get(name);
    }

    @Override
    public Object getValue(String name, int row) {
        return rowOf(name, row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, 0);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        Object newValue = load(basedataOfField.get(name), value);
        DynamicObject target = rowOf(name, row);
        Object oldValue = target.get(name);
        target.set(name, newValue);
        if (!initializing && !Objects.equals(oldValue, newValue)) {
            for (AbstractFormPlugin plugin : plugins) {
                plugin.propertyChanged(new PropertyChangedArgs(new FieldProp(name), new ChangeData[]{new ChangeData(row, newValue)}));
            }
        }
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entries.get(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = entries.get(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = entries.get(entryKey);
        int[] created = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            created[i] = rows.size();
            rows.add(new DynamicObject(entryKey));
        }
        return created;
    }

    public void deleteEntryData(String entryKey) {
        entries.get(entryKey).clear();
    }
}
