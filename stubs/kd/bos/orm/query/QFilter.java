// Stand-in of the platform API: a query condition, tested against in-memory rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter or(String property, String cp, Object value) {
        ors.add(new QFilter(property, cp, value));
        return this;
    }

    public boolean test(DynamicObject row) {
        if (match(row.get(property))) {
            return true;
        }
        for (QFilter or : ors) {
            if (or.test(row)) {
                return true;
            }
        }
        return false;
    }

    private boolean match(Object actual) {
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
                return compare(actual, value) != 0;
            case "in":
                for (Object item : (Collection<?>) value) {
                    if (compare(actual, item) == 0) {
                        return true;
                    }
                }
                return false;
            // Only =, != and in are handled here; the platform's QFilter also takes comparisons
            // such as > and like, which throw in this stub.
            default:
                throw new IllegalArgumentException(cp);
        }
    }

    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
    }
}
