/*
 * The talent management services of the talent file: reads HR employees.
 */
package kd.tdc.tlmg.bussiness.application.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/**
 * 人才管理 - 应用服务
 */
public class TalentManageApplicationService {

    private static final String EMPLOYEE = "hrpi_employee";

    /**
     * 按工号查询员工的id和用工关系状态id，以工号为键；没有员工的工号不在结果中
     */
    public Map<String, Map<String, Object>> queryEmployeeInfoByNumber(List<String> numbers) {
        Map<String, Map<String, Object>> employeeInfoByNumber = new HashMap<>();
        // One query with an "in" filter covers all the numbers. A number with no employee adds no
        // entry, and a number given twice gives one entry.
        for (DynamicObject employee : DataStore.query(EMPLOYEE, new QFilter("number", "in", numbers))) {
            Map<String, Object> employeeInfo = new HashMap<>();
            employeeInfo.put("id", employee.get("id"));
            employeeInfo.put("laborrelstatus", employee.get("laborrelstatus"));
            // Keyed by the stored number, so if two employees share a number, the later one in
            // store order replaces the earlier.
            employeeInfoByNumber.put(employee.getString("number"), employeeInfo);
        }
        return employeeInfoByNumber;
    }
}
