/*
 * Stand-in for the host platform's query condition: a property (dotted names read through
 * references) compared with "=" to a value or with "in" to a collection of values.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        return "in".equals(cp) ? ((Collection<?>) value).contains(actual) : Objects.equals(actual, value);
    }
}
