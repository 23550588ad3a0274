/*
 * Plays the host platform: puts a few rows into the store and runs each operation of the talent
 * management plug-ins the way the platform does, printing the rows done and every message, then
 * the rule engine's rules and the rows left in the store.
 */

import java.util.Arrays;
import java.util.stream.Collectors;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.OperationServiceHelper;
import kd.bos.servicehelper.OperationServiceHelper.OperationResult;
import kd.bos.servicehelper.PermissionService;
import kd.bos.servicehelper.RuleEngine;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.opplugin.web.portraitconfig.PortraitConfigDeleteOp;
import kd.tdc.tlmg.opplugin.web.portraitconfig.PortraitConfigDisableRuleOp;
import kd.tdc.tlmg.opplugin.web.portraitconfig.PortraitConfigEnableRuleOp;
import kd.tdc.tlmg.opplugin.web.roster.ImportEmployeeSaveOp;

public class HostExample {

    /**
     * Entity name of the portrait configs; run uses it for every plug-in except the import, and
     * stored reads it.
     */
    private static final String CONFIG = "tlmg_portraitconfig";

    public static void main(String[] args) {
        // The configs keep this row itself under bizscene, so a filter on "bizscene.number" reads
        // SC01 through it.
        DynamicObject scene = new DynamicObject("number", "SC01", "name", "晋升画像");
        DataStore.save("tlmg_bizscene", scene);
        DynamicObject s1 = new DynamicObject("name", "方案一");
        DynamicObject s2 = new DynamicObject("name", "方案二");
        DynamicObject s3 = new DynamicObject("name", "方案三");
        // DataStore gives each new row the next id, so in a fresh run the scene gets 1 and the
        // schemes 2, 3 and 4. config keeps that id as the string "2", "3" or "4" in strschemeid.
        DataStore.save("tlmg_portraitscheme", s1, s2, s3);
        DynamicObject c01 = config(scene, s1, "C01", "R01", "{\"adminorg\":[101]}");
        DynamicObject c02 = config(scene, s1, "C02", "R02", "{\"adminorg\":[101,102]}");
        // C03 and C04 are compared on adminorg only, because position is not a field of C04, and
        // both of them hold 103.
        DynamicObject c03 = config(scene, s1, "C03", "R03", "{\"adminorg\":[103],\"position\":[7]}");
        DynamicObject c04 = config(scene, s3, "C04", "R04", "{\"adminorg\":[103]}");
        DynamicObject c05 = config(scene, s2, "C05", "R05", "{\"adminorg\":[104]}");
        DynamicObject c06 = config(scene, s3, "C06", null, "{\"adminorg\":[105]}");

        // execute works on copies of the rows and stores those in place of the rows with the same
        // id. After an operation the local variables still hold the old values, such as enable
        // "0".
        run("Enable C01", "enable", new PortraitConfigEnableRuleOp(), c01);
        run("Enable C02, C03, C04, C05 (C02 overlaps C01, C03 and C04 overlap)", "enable", new PortraitConfigEnableRuleOp(), c02, c03, c04, c05);
        run("Enable C06 (no rule number: the rule engine fails)", "enable", new PortraitConfigEnableRuleOp(), c06);
        // stored fetches the enabled copy that the previous enable run saved, not the local c05.
        run("Disable C05", "disable", new PortraitConfigDisableRuleOp(), stored("C05"));
        run("Disable C04 (not in the rule engine)", "disable", new PortraitConfigDisableRuleOp(), c04);
        run("Delete C06 (no rule number: the rule engine fails)", "delete", new PortraitConfigDeleteOp(), c06);
        // C02 was never stored enabled, so its local row still matches the store; C05 is fetched
        // again after its disable.
        run("Delete C02, C05 (C01 and C03 still use scheme one, none scheme two)", "delete", new PortraitConfigDeleteOp(), c02, stored("C05"));

        // The three status ids are the same as in the import test, which expects only the first
        // employee to be saved.
        DynamicObject e1 = new DynamicObject("number", "E001", "name", "张三", "laborrelstatus", 1005L);
        DynamicObject e2 = new DynamicObject("number", "E002", "name", "李四", "laborrelstatus", 1030L);
        DynamicObject e3 = new DynamicObject("number", "E003", "name", "王五", "laborrelstatus", 1010L);
        DataStore.save("hrpi_employee", e1, e2, e3);
        // E002 has no position relation, and E003 sits in org 999, outside the orgs permitted
        // below.
        DataStore.save("hrpi_empposorgrel", new DynamicObject("employee", e1.get("id"), "adminorg", 101L),
                new DynamicObject("employee", e3.get("id"), "adminorg", 999L));
        // Orgs 101 and 102 are set under the same permission item the import test uses;
        // PermissionService gives an empty set for an item with no orgs set.
        PermissionService.setAdminOrgs("47150e89000000ac", Sets.newHashSet(101L, 102L));
        // Each talent file row carries only a number. E404 has no employee, so
        // queryEmployeeInfoByNumber leaves it out of its map.
        run("Import E001, E002, E003, E404 into the talent file", "save", new ImportEmployeeSaveOp(),
                Arrays.stream(new String[]{"E001", "E002", "E003", "E404"}).map(number -> new DynamicObject("number", number)).toArray(DynamicObject[]::new));

        System.out.println("== Rule engine");
        // Rule keys join the scene and rule numbers with a slash, as the tests read them.
        RuleEngine.getRules().forEach((key, rule) -> System.out.println(key + " " + rule));
        System.out.println("== Store");
        // Entities print in the order they were first used, since DataStore keeps them in a
        // LinkedHashMap.
        DataStore.getEntities().forEach((entity, rows) -> rows.forEach(row -> System.out.println(entity + " " + row)));
    }

    private static DynamicObject config(DynamicObject scene, DynamicObject scheme, String number, String ruleNumber, String conditions) {
        // Each config starts disabled with enable "0", and its result tag names its own number.
        DynamicObject config = new DynamicObject("number", number, "name", "配置" + number, "status", "C", "enable", "0",
                "bizscene", scene, "rulenumber", ruleNumber, "ruleconditions_tag", conditions,
                "ruleresults_tag", "{\"label\":\"" + number + "\"}", "strschemeid", scheme.getString("id"));
        DataStore.save(CONFIG, config);
        return config;
    }

    private static DynamicObject stored(String number) {
        // Takes the first matching row and throws IndexOutOfBoundsException when no config has
        // that number.
        return DataStore.query(CONFIG, new QFilter("number", "=", number)).get(0);
    }

    private static void run(String title, String operation, HRDataBaseOp plugin, DynamicObject... rows) {
        // Only the import plug-in works on the talent file; every other plug-in passed here acts
        // on portrait configs.
        String entity = plugin instanceof ImportEmployeeSaveOp ? "tlmg_talentfile" : CONFIG;
        OperationResult result = OperationServiceHelper.execute(entity, operation, plugin, rows);
        System.out.println("== " + title);
        // done holds only the copies that went through the transaction; rows stopped by a
        // validator or by the transaction step are missing from it.
        System.out.println("done: " + result.done.stream().map(row -> row.getString("number")).collect(Collectors.toList()));
        result.messages.forEach(message -> System.out.println("message: " + message));
    }
}
