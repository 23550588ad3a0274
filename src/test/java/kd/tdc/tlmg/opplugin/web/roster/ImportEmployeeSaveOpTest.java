/*
 * Imports four talent file rows that carry only a number through ImportEmployeeSaveOp. It checks
 * that only E1, whose employee has the status and the position org the checks accept, is saved,
 * while each of the other three gives one message.
 */
package kd.tdc.tlmg.opplugin.web.roster;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.OperationServiceHelper;
import kd.bos.servicehelper.OperationServiceHelper.OperationResult;
import kd.bos.servicehelper.PermissionService;

class ImportEmployeeSaveOpTest {

    @Test
    void savesOnlyPermittedEmployeesInService() {
        // Only the store is cleared; the permitted orgs are set below, replacing whatever an
        // earlier run left under that item.
        DataStore.getEntities().clear();
        DynamicObject good = new DynamicObject("number", "E1", "laborrelstatus", 1005L);
        DynamicObject left = new DynamicObject("number", "E2", "laborrelstatus", 1030L);
        DynamicObject elsewhere = new DynamicObject("number", "E3", "laborrelstatus", 1010L);
        DataStore.save("hrpi_employee", good, left, elsewhere);
        // E2 has no position relation, and E3's org 999 is outside the one permitted org, 101.
        DataStore.save("hrpi_empposorgrel", new DynamicObject("employee", good.get("id"), "adminorg", 101L),
                new DynamicObject("employee", elsewhere.get("id"), "adminorg", 999L));
        PermissionService.setAdminOrgs("47150e89000000ac", Sets.newHashSet(101L));
        OperationResult result = OperationServiceHelper.execute("tlmg_talentfile", "save", new ImportEmployeeSaveOp(),
                new DynamicObject("number", "E1"), new DynamicObject("number", "E2"), new DynamicObject("number", "E3"), new DynamicObject("number", "E9"));
        // Each message is a validator error that execute prefixes with the row's number; E9 fails
        // because no employee has that number.
        assertEquals(Arrays.asList("E2: 只可引入在职的员工。", "E3: 你没有查询的权限，请联系管理员。", "E9: 工号不存在。"), result.messages);
        assertEquals(1, DataStore.query("tlmg_talentfile").size());
        assertEquals("E1", DataStore.query("tlmg_talentfile").get(0).getString("number"));
    }
}
