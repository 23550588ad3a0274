/*
 * Checks, before configs are enabled, that no config about to be enabled shares applicable objects
 * with another config in the same business scene. It collects the scene numbers of the submitted
 * batch and loads the already enabled configs for those scenes in one query. Both the loaded
 * configs and the submitted rows are then grouped by scene number. Each submitted row that is not
 * yet enabled is compared with the other unenabled submitted rows of its scene and with the loaded
 * enabled ones. The overlap test itself is left to the application service, and every overlapping
 * config becomes a fatal error on the row.
 */
package kd.tdc.tlmg.opplugin.validator.portraitconfig;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * 画像配置-提交启用校验器
 */
public class PortraitConfigEnableRuleValidator extends HRDataBaseValidator {


    @Override
    public void validate() {
        super.validate();
        PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();

        // 获取到本次需要提交的配置（参与比较）
        ExtendedDataEntity[] dataEntities = getDataEntities();

        // 1.按本次配置的业务场景查询已启用的画像配置
        List<String> bizSceneNumbers = Arrays.stream(dataEntities).map(dataEntity -> HRDyObjectPropUtil.getString(dataEntity.getDataEntity().getDynamicObject("bizscene"), "number")).collect(Collectors.toList());
        // One query covers every scene in the batch, so the loop below never queries per row; if
        // several rows share a scene, its number is passed more than once.
        DynamicObjectCollection configCollection = configApplicationService.queryEnablePortraitConfig(bizSceneNumbers);
        Map<String, List<DynamicObject>> queryConfigMap = configCollection.stream().collect(Collectors.groupingBy(config -> config.getString("bizscene.number")));
        Map<String, List<DynamicObject>> selectConfigMap = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.groupingBy(config -> HRDyObjectPropUtil.getString(config.getDynamicObject("bizscene"), "number")));

        // 2.使用查询到的画像配置和用户选中的其他配置进行适用范围校验，排除自身（只能校验未启用的配置）
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject configEntity = dataEntity.getDataEntity();
            String enable = configEntity.getString("enable");
            // Rows already enabled ("1") are not checked themselves, and the removeIf below also
            // drops them from every other row's comparison set.
            if ("1".equals(enable)) {
                continue;
            }
            String bizSceneNumber = HRDyObjectPropUtil.getString(configEntity.getDynamicObject("bizscene"), "number");
            // A fresh collection per row, so the removals below never change the lists shared
            // through selectConfigMap.
            DynamicObjectCollection validateCollection = new DynamicObjectCollection();

            // 勾选的同业务场景配置
            List<DynamicObject> selectConfigs = selectConfigMap.get(bizSceneNumber);
            if (!CollectionUtils.isEmpty(selectConfigs)) {
                validateCollection.addAll(selectConfigs);
            }

            // 排除自身
            validateCollection.remove(configEntity);
            // 排除本次提交的已生效在校验集合中的配置
            validateCollection.removeIf(config -> config.getString("enable").equals("1"));
            // 查询到的同业务场景已启用配置，与勾选的配置同时参与校验
            List<DynamicObject> queryConfigs = queryConfigMap.get(bizSceneNumber);
            if (!CollectionUtils.isEmpty(queryConfigs)) {
                // The loaded configs are added only after the enable filter, because they are all
                // enabled and would otherwise be removed by it.
                validateCollection.addAll(queryConfigs);
            }
            List<DynamicObject> repeatConfigCollection = configApplicationService.validateRepeatRuleConditionConfig(configEntity, validateCollection);
            // 3.记录校验结果
            recordValidateResult(dataEntity, repeatConfigCollection);

        }

    }

    /**
     * 记录校验结果
     *
     * @param dataEntity             校验的配置
     * @param repeatConfigCollection 适用对象重复的配置
     */
    private void recordValidateResult(ExtendedDataEntity dataEntity,
                                      List<DynamicObject> repeatConfigCollection) {
        // 如果有重复配置，提示用户
        for (DynamicObject configObj : repeatConfigCollection) {
            String errorMsg = MessageFormat.format(ResManager.loadKDString("当前配置中的适用对象与【{0}】-【{1}】中的适用对象重复。", "PortraitConfigEnableRuleValidator_0", "tdc-tlmg-opplugin"),
                    configObj.getString("number"), configObj.getString("name"));
            // One fatal message per overlapping config: if two configs overlap, the row gets two
            // messages, each naming one config's number and name.
            addFatalErrorMessage(dataEntity, errorMsg);
        }
    }
}
