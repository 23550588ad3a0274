/*
 * The portrait config services of the operations: queries of configs, the overlap test of their
 * applicable objects, and the calls that keep the rule engine in step with the configs. The
 * applicable objects are the rule conditions in ruleconditions_tag, a JSON object from a condition
 * field to the values it accepts, such as {"adminorg":[101,102],"position":[7]}.
 */
package kd.tdc.tlmg.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.RuleEngine;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;

/**
 * 画像规则配置 - 应用服务
 */
public class PortraitConfigApplicationService {

    private static final String PORTRAIT_CONFIG = "tlmg_portraitconfig";
    private static final String PORTRAIT_SCHEME = "tlmg_portraitscheme";
    private static final Gson GSON = new Gson();

    /**
     * 查询业务场景下已启用的画像配置
     */
    public DynamicObjectCollection queryEnablePortraitConfig(List<String> bizSceneNumbers) {
        // Both filters must hold: enable is compared as the string "1", and the scene number is
        // read through each config's bizscene row. A config that is already enabled in those
        // scenes is part of the result too.
        return DataStore.query(PORTRAIT_CONFIG, new QFilter("bizscene.number", "in", bizSceneNumbers), new QFilter("enable", "=", "1"));
    }

    /**
     * 找出适用对象与配置重复的其他配置：两者都有的条件字段，每个都有共同的值
     */
    public List<DynamicObject> validateRepeatRuleConditionConfig(DynamicObject config, DynamicObjectCollection others) {
        // A config counts as a repeat when every condition field it shares with the other has at
        // least one value in common. Fields that only one side has are ignored, so a config with
        // no shared field, or one without conditions, is always a repeat. For example,
        // {"adminorg":[1,2],"position":[7]} repeats {"joblevel":[4]} and {"adminorg":[2,3]}, but
        // not {"adminorg":[1],"position":[8]}, whose position values are disjoint.
        Map<String, List<Object>> conditions = readConditions(config);
        return others.stream().filter(other -> {
            Map<String, List<Object>> otherConditions = readConditions(other);
            return conditions.keySet().stream().filter(otherConditions::containsKey)
                    .noneMatch(field -> Collections.disjoint(conditions.get(field), otherConditions.get(field)));
        }).collect(Collectors.toList());
    }

    /**
     * Enabling sends the conditions and results with each rule; disable and delete send only the
     * scene and rule numbers.
     */
    public Map<String, Object> enablePortraitConfigRule(DynamicObject[] configs) {
        return RuleEngine.enable(toRules(configs, true));
    }

    public Map<String, Object> disablePortraitConfigRule(DynamicObject[] configs) {
        return RuleEngine.disable(toRules(configs, false));
    }

    public Map<String, Object> deletePortraitConfigRule(DynamicObject[] configs) {
        return RuleEngine.delete(toRules(configs, false));
    }

    /**
     * 查询使用这些方案的画像配置
     */
    public DynamicObject[] queryConfigBySchemeIds(String selectFields, List<String> schemeIds) {
        // Matches strschemeid against the given strings, so the ids must be in the same form that
        // getString("id") gives.
        return DataStore.query(PORTRAIT_CONFIG, new QFilter("strschemeid", "in", schemeIds)).toArray(new DynamicObject[0]);
    }

    /**
     * 批量删除方案
     */
    public void batchDeleteScheme(List<String> schemeIds) {
        // Scheme ids are kept as strings in strschemeid but as Long ids in the store, so each one
        // is parsed back with Long.valueOf, which throws NumberFormatException on a non-numeric
        // id.
        DataStore.delete(PORTRAIT_SCHEME, new QFilter("id", "in", schemeIds.stream().map(Long::valueOf).collect(Collectors.toList())));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Object>> readConditions(DynamicObject config) {
        // Gson reads JSON numbers in a raw Map as Double, so 101 and 101.0 compare equal here
        // while the string "101" does not. A missing tag gives null, which is taken as no
        // conditions.
        Map<String, List<Object>> conditions = GSON.fromJson(config.getString("ruleconditions_tag"), Map.class);
        return conditions == null ? Collections.emptyMap() : conditions;
    }

    private static List<Map<String, Object>> toRules(DynamicObject[] configs, boolean withContent) {
        return Arrays.stream(configs).map(config -> {
            Map<String, Object> rule = new HashMap<>();
            rule.put("bizscene", HRDyObjectPropUtil.getString(config.getDynamicObject("bizscene"), "number"));
            rule.put("rulenumber", config.getString("rulenumber"));
            if (withContent) {
                rule.put("conditions", config.getString("ruleconditions_tag"));
                rule.put("results", config.getString("ruleresults_tag"));
            }
            return rule;
        }).collect(Collectors.toList());
    }
}
