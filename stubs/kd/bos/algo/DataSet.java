// Stand-in of the platform API: a query result read row by row.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterator<Row>, AutoCloseable {
    private final Iterator<DynamicObject> rows;

    public DataSet(Iterator<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return new Row(rows.next());
    }

    @Override
    public void close() {
    }
}
