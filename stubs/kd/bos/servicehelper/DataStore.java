/*
 * Stand-in for the host platform's data store: rows kept in memory by entity name, each given an
 * "id" when first saved.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static long lastId;

    public static DynamicObjectCollection query(String entityName, QFilter... filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : rows(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Stores the rows, each in place of the stored row with its id.
     */
    public static void save(String entityName, DynamicObject... rows) {
        for (DynamicObject row : rows) {
            if (row.get("id") == null) {
                row.set("id", ++lastId);
            }
            delete(entityName, new QFilter("id", "=", row.get("id")));
            rows(entityName).add(row);
        }
    }

    public static void delete(String entityName, QFilter... filters) {
        rows(entityName).removeAll(query(entityName, filters));
    }

    public static Map<String, List<DynamicObject>> getEntities() {
        return ENTITIES;
    }

    private static List<DynamicObject> rows(String entityName) {
        return ENTITIES.computeIfAbsent(entityName, key -> new ArrayList<>());
    }
}
