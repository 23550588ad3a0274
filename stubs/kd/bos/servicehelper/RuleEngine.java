/*
 * Stand-in for the platform's rule engine server: keeps rules by scene and rule number with their
 * conditions, results and whether enabled. A request it cannot carry out answers resultCode 500
 * with an errorMsg and changes nothing; otherwise it answers resultCode 200.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Consumer;

public class RuleEngine {

    private static final Map<String, Map<String, Object>> RULES = new TreeMap<>();

    public static Map<String, Object> enable(List<Map<String, Object>> rules) {
        return run(rules, false, rule -> {
            rule.put("enable", true);
            RULES.put(key(rule), rule);
        });
    }

    public static Map<String, Object> disable(List<Map<String, Object>> rules) {
        return run(rules, true, rule -> RULES.get(key(rule)).put("enable", false));
    }

    public static Map<String, Object> delete(List<Map<String, Object>> rules) {
        return run(rules, false, rule -> RULES.remove(key(rule)));
    }

    public static Map<String, Map<String, Object>> getRules() {
        return RULES;
    }

    private static Map<String, Object> run(List<Map<String, Object>> rules, boolean mustHold, Consumer<Map<String, Object>> change) {
        Map<String, Object> answer = new HashMap<>();
        for (Map<String, Object> rule : rules) {
            String error = Objects.toString(rule.get("rulenumber"), "").isEmpty() ? "a rule has no rule number"
                    : mustHold && !RULES.containsKey(key(rule)) ? "no rule " + key(rule) : null;
            if (error != null) {
                answer.put("resultCode", 500);
                answer.put("errorMsg", error);
                return answer;
            }
        }
        rules.forEach(change);
        answer.put("resultCode", 200);
        return answer;
    }

    private static String key(Map<String, Object> rule) {
        return rule.get("bizscene") + "/" + rule.get("rulenumber");
    }
}
