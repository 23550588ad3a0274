/*
 * Stand-in for the host platform's data row: named values in memory. A dotted name such as
 * "bizscene.number" reads through the referenced row. Equal only to itself.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * @param keyValues name, value, name, value, ...
     */
    public DynamicObject(Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        copy.values.putAll(values);
        return copy;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        DynamicObject ref = getDynamicObject(name.substring(0, dot));
        return ref == null ? null : ref.get(name.substring(dot + 1));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
