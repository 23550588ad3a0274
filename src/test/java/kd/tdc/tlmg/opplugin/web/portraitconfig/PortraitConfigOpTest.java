/*
 * Runs the enable, disable and delete plug-ins of portrait configs through OperationServiceHelper
 * against the in-memory DataStore and RuleEngine. Each test checks the enable flag left in the
 * store, the rules kept by the engine, the rows done and the messages. The store and the engine
 * are both static, so clear empties them before each test, and the config helper saves each new
 * config disabled under one unsaved scene, SC01. One test calls the overlap rule of
 * PortraitConfigApplicationService directly, without an operation.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.OperationServiceHelper;
import kd.bos.servicehelper.OperationServiceHelper.OperationResult;
import kd.bos.servicehelper.RuleEngine;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

class PortraitConfigOpTest {

    private static final String CONFIG = "tlmg_portraitconfig";
    /**
     * Never saved itself: each config holds this row, and "bizscene.number" reads SC01 through it.
     */
    private final DynamicObject scene = new DynamicObject("number", "SC01");

    @BeforeEach
    void clear() {
        // DataStore's id counter is not reset, so ids keep growing from one test to the next.
        DataStore.getEntities().clear();
        RuleEngine.getRules().clear();
    }

    private DynamicObject config(String number, String ruleNumber, String conditions, String schemeId) {
        DynamicObject config = new DynamicObject("number", number, "name", "n" + number, "status", "C", "enable", "0",
                "bizscene", scene, "rulenumber", ruleNumber, "ruleconditions_tag", conditions, "strschemeid", schemeId);
        DataStore.save(CONFIG, config);
        return config;
    }

    private static OperationResult run(String operation, DynamicObject... rows) {
        // Any name other than enable or disable runs the delete plug-in.
        return OperationServiceHelper.execute(CONFIG, operation, operation.equals("enable") ? new PortraitConfigEnableRuleOp()
                : operation.equals("disable") ? new PortraitConfigDisableRuleOp() : new PortraitConfigDeleteOp(), rows);
    }

    private static String stored(String number, String field) {
        return DataStore.query(CONFIG, new QFilter("number", "=", number)).get(0).getString(field);
    }

    @Test
    void enableStoresAndSendsToRuleEngine() {
        OperationResult result = run("enable", config("C1", "R1", "{\"adminorg\":[1]}", "1"));
        assertEquals(1, result.done.size());
        assertEquals("1", stored("C1", "enable"));
        // The engine's rules are keyed by the scene number and rule number joined with a slash.
        assertEquals(true, RuleEngine.getRules().get("SC01/R1").get("enable"));
        assertEquals("{\"adminorg\":[1]}", RuleEngine.getRules().get("SC01/R1").get("conditions"));
    }

    @Test
    void overlappingConfigsAreNotEnabled() {
        run("enable", config("C1", "R1", "{\"adminorg\":[1]}", "1"));
        // C2 shares adminorg 1 with the enabled C1, and C3 and C4 share 3 with each other. The
        // assertions expect only C5, which shares nothing, to be enabled.
        OperationResult result = run("enable", config("C2", "R2", "{\"adminorg\":[1,2]}", "1"),
                config("C3", "R3", "{\"adminorg\":[3]}", "1"), config("C4", "R4", "{\"adminorg\":[3]}", "1"),
                config("C5", "R5", "{\"adminorg\":[5]}", "1"));
        assertEquals(Arrays.asList("C5"), result.done.stream().map(row -> row.getString("number")).collect(Collectors.toList()));
        assertEquals(3, result.messages.size());
        // execute prefixes each validator error with the row's number; C2's message names the
        // enabled C1 by number and name.
        assertTrue(result.messages.get(0).startsWith("C2: ") && result.messages.get(0).contains("【C1】-【nC1】"));
        // Rejected rows are not stored, so they keep the enable "0" that config saved.
        assertEquals("0", stored("C2", "enable"));
        assertEquals("0", stored("C3", "enable"));
    }

    @Test
    void overlapRule() {
        PortraitConfigApplicationService service = new PortraitConfigApplicationService();
        DynamicObject config = new DynamicObject("ruleconditions_tag", "{\"adminorg\":[1,2],\"position\":[7]}");
        DynamicObjectCollection others = new DynamicObjectCollection();
        others.add(new DynamicObject("number", "shared", "ruleconditions_tag", "{\"adminorg\":[2,3]}"));
        others.add(new DynamicObject("number", "other field", "ruleconditions_tag", "{\"joblevel\":[4]}"));
        others.add(new DynamicObject("number", "no conditions"));
        others.add(new DynamicObject("number", "apart", "ruleconditions_tag", "{\"adminorg\":[3]}"));
        others.add(new DynamicObject("number", "one field apart", "ruleconditions_tag", "{\"adminorg\":[1],\"position\":[8]}"));
        // shared meets on adminorg 2 and has no position. other field and no conditions share no
        // field with config, so nothing can be disjoint. apart has only adminorg 3, and one field
        // apart meets on adminorg 1 but not on position.
        List<DynamicObject> repeats = service.validateRepeatRuleConditionConfig(config, others);
        assertEquals(Arrays.asList("shared", "other field", "no conditions"), repeats.stream().map(row -> row.getString("number")).collect(Collectors.toList()));
    }

    @Test
    void disableStoresAndDisablesRule() {
        run("enable", config("C1", "R1", "{}", "1"));
        // The enable run stored a copy with enable "1"; this reads that copy back instead of
        // reusing the local row.
        OperationResult result = run("disable", DataStore.query(CONFIG).get(0));
        assertEquals(1, result.done.size());
        assertEquals("0", stored("C1", "enable"));
        assertEquals(false, RuleEngine.getRules().get("SC01/R1").get("enable"));
    }

    @Test
    void deleteRemovesRulesAndUnusedSchemes() {
        // Empty rows get their ids on save, and the configs refer to a scheme by that id as a
        // string.
        DynamicObject s1 = new DynamicObject();
        DynamicObject s2 = new DynamicObject();
        DataStore.save("tlmg_portraitscheme", s1, s2);
        DynamicObject a = config("A", "RA", "{}", s1.getString("id"));
        DynamicObject b = config("B", "RB", "{}", s1.getString("id"));
        config("C", "RC", "{}", s1.getString("id"));
        DynamicObject d = config("D", "RD", "{}", s2.getString("id"));
        // Only A is enabled, so only its rule is in the engine before the delete.
        run("enable", a);
        OperationResult result = run("delete", a, b, d);
        assertEquals(3, result.done.size());
        assertEquals(1, DataStore.query(CONFIG).size());
        // C still uses s1, so only s2 loses its last config and is deleted. The list compares by
        // identity, since DynamicObject has no equals of its own.
        assertEquals(Arrays.asList(s1), DataStore.query("tlmg_portraitscheme"));
        assertTrue(RuleEngine.getRules().isEmpty());
    }

    @Test
    void ruleEngineFailureLeavesStoreAsItWas() {
        // A config without a rule number: the assertions expect every operation on it to fail as a
        // whole.
        DynamicObject noRule = config("C1", null, "{}", "1");
        OperationResult enable = run("enable", noRule);
        assertTrue(enable.done.isEmpty());
        // The message has no number prefix, so it comes from the exception that execute catches
        // from the transaction step, not from a validator. execute then returns before touching
        // the store.
        assertEquals(Arrays.asList("操作失败，请稍后再试或联系管理员。"), enable.messages);
        assertEquals("0", stored("C1", "enable"));
        assertEquals(1, run("disable", noRule).messages.size());
        assertEquals(1, run("delete", noRule).messages.size());
        // The failed delete left the row in place.
        assertEquals(1, DataStore.query(CONFIG).size());
        assertTrue(RuleEngine.getRules().isEmpty());
    }
}
