/*
 * Stand-in for the host platform's row helper: reads a value of a row that may be null.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    public static String getString(DynamicObject row, String name) {
        return row == null ? null : row.getString(name);
    }
}
