// Stand-in of the platform API: a form's data model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);
}
