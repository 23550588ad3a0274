/*
 * Disables portrait rule configs by telling the rule engine, through the application service,
 * inside the operation transaction. Both an empty result and result code 500 count as failure.
 * Either one sets the cancel flag, logs the affected config numbers and throws a localized error,
 * which ends the operation.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * 画像规则配置 - 禁用
 */
public final class PortraitConfigDisableRuleOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(PortraitConfigDisableRuleOp.class);

    /**
     * 操作前准备属性字段
     *
     * @param args 参数
     */
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // These keys are added to the loaded fields so the service has the scene, rule conditions
        // and rule number of each config.
        fieldKeys.addAll(Lists.newArrayList("bizscene", "ruleconditions_tag", "rulenumber"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        Map<String, Object> result = configApplicationService.disablePortraitConfigRule(dataEntities);
        // An empty result is a failure; it is logged without an engine message, and
        // showErrorNotification throws, so the lines below only run with a non-empty result.
        if (CollectionUtils.isEmpty(result)) {
            // 回滚操作
            args.setCancelOperation(true);
            logErrorMsg(dataEntities, "");
            showErrorNotification();
        }
        Integer resultCode = (Integer) result.get("resultCode");
        // Code 500 means the engine call failed; the engine's errorMsg goes into the log.
        if (resultCode == 500) { // 规则引擎调用不成功
            // 回滚操作
            args.setCancelOperation(true);
            // 记录错误信息
            String errorMsg = (String) result.get("errorMsg");
            logErrorMsg(dataEntities, errorMsg);
            showErrorNotification();
        }
    }

    /**
	 * 根据配置实体的编号记录错误的日志信息
	 *
	 * @param dataEntities 需要禁用的画像配置
	 * @param errorMsg    错误信息
	 */
	private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
		String[] configNumbers = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getString("number")).toArray(String[]::new);
		// With no engine message the shorter log form is written and the method returns early.
		if (HRStringUtils.isEmpty(errorMsg)) {
			String errStr = MessageFormat.format(
					"PortraitConfigDisableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine. "
							+ "the entity numbers are {0}", Arrays.toString(configNumbers));
			LOG.error(errStr);
			return;
		}
		String errStr = MessageFormat.format(
				"PortraitConfigDisableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine, "
						+ "the entity numbers are {0}, the error msg is {1}", Arrays.toString(configNumbers), errorMsg);
		// The engine message appears in the formatted text and is also passed as a second logging
		// argument.
		LOG.error(errStr, errorMsg);
	}

	/**
	 * 弹窗显示操作失败
	 */
	private void showErrorNotification() {
		String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigDisableRuleOp_0", "tdc-tlmg-opplugin");
		// Throwing KDBizException ends the operation and shows this localized message to the user.
		throw new KDBizException(showMsg);
	}
}
