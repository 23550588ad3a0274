/*
 * Enables portrait rule configs. It registers PortraitConfigEnableRuleValidator, so overlapping
 * applicable objects are rejected before the transaction starts. Inside the transaction, only rows
 * with enable "1" and status "C" are sent to the rule engine through the application service. An
 * empty result or result code 500 is logged with the config numbers and ends in a thrown localized
 * error. Unlike the delete and disable operations, no cancel flag is set here; the exception alone
 * stops the operation.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;
import kd.tdc.tlmg.opplugin.validator.portraitconfig.PortraitConfigEnableRuleValidator;

/**
 * 画像规则配置 - 启用
 */
public final class PortraitConfigEnableRuleOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(PortraitConfigEnableRuleOp.class);

    /**
     * 操作前准备属性字段
     *
     * @param args 参数
     */
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // The validator reads enable, number and bizscene, and the transaction step filters on
        // enable and status, so all of them must be loaded.
        fieldKeys.addAll(Lists.newArrayList("status", "enable", "number", "bizscene", "ruleconditions_tag", "ruleresults_tag", "rulenumber"));
        args.setFieldKeys(fieldKeys);
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The added validator runs the overlap check on the same rows before
        // beginOperationTransaction is reached.
        args.addValidator(new PortraitConfigEnableRuleValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only rows whose enable is "1" and status is "C" are synced; for example, a row with
        // enable "1" and status "A" is skipped.
        DynamicObject[] entities = Arrays.stream(dataEntities).filter(entity -> entity.get("enable").equals("1") && entity.get("status").equals("C")).toArray(DynamicObject[]::new);
        // If no row qualifies, the rule engine is not called at all.
        if (HRArrayUtils.isEmpty(entities)) {
            return;
        }
        syncRuleEngineToEnableEntities(entities);
    }

    /**
     * 把启用且状态为C的配置同步到规则引擎
     */
    private void syncRuleEngineToEnableEntities(DynamicObject[] entities) {
        PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
        Map<String, Object> result = configApplicationService.enablePortraitConfigRule(entities);
        // An empty result is a failure; showErrorNotification throws, so the lines below only run
        // with a non-empty result.
        if (CollectionUtils.isEmpty(result)) {
            logErrorMsg(entities, "");
            showErrorNotification();
        }
        Integer resultCode = (Integer) result.get("resultCode");
        // Only code 500 is treated as failure; other codes are accepted as success.
        if (resultCode == 500) { // 规则引擎调用不成功
            // 记录错误信息
            String errorMsg = (String) result.get("errorMsg");
            logErrorMsg(entities, errorMsg);
            showErrorNotification();
        }

    }

    /**
     * 根据配置实体的编号记录错误的日志信息
     *
     * @param dataEntities 需要启用的画像配置
     * @param errorMsg     错误信息
     */
    private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
        String[] configNumbers = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getString("number")).toArray(String[]::new);
        // With no engine message the shorter log form is written and the method returns early.
        if (HRStringUtils.isEmpty(errorMsg)) {
            String errStr = MessageFormat.format(
                    "PortraitConfigEnableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine. "
                            + "the entity numbers are {0}", Arrays.toString(configNumbers));
            LOG.error(errStr);
            return;
        }
        String err = MessageFormat.format(
                "PortraitConfigEnableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine, "
                        + "the entity numbers are {0}, the error msg is {1}", Arrays.toString(configNumbers), errorMsg);
        // The engine message appears in the formatted text and is also passed as a second logging
        // argument.
        LOG.error(err, errorMsg);
    }

    /**
     * 弹窗显示操作失败
     */
    private void showErrorNotification() {
        String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigEnableRuleOp_0", "tdc-tlmg-opplugin");
        // Throwing KDBizException is the only step that stops the enable here; it also shows this
        // localized message to the user.
        throw new KDBizException(showMsg);
    }
}
