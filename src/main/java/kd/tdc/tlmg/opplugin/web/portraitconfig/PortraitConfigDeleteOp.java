/*
 * Deletes portrait rule configs in two phases. Inside the operation transaction the service
 * removes the rules from the rule engine. A result code of 500 cancels the operation and throws a
 * localized error after logging the config numbers. After the transaction, the scheme ids of the
 * deleted configs are checked against configs that still use them, and only schemes no longer
 * referenced are deleted in a batch.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * 画像规则配置 - 删除配置
 */
public final class PortraitConfigDeleteOp extends HRDataBaseOp {

	private static final Log LOG = LogFactory.getLog(PortraitConfigDeleteOp.class);

	/**
	 * 操作前准备属性字段
	 *
	 * @param args 参数
	 */
	public void onPreparePropertys(final PreparePropertysEventArgs args) {
		List<String> fieldKeys = args.getFieldKeys();
		// Appended to the keys already requested so the service calls and the after-transaction
		// step can read these fields; strschemeid is read there.
		fieldKeys.addAll(Lists.newArrayList("bizscene", "rulenumber", "strschemeid"));
		args.setFieldKeys(fieldKeys);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		DynamicObject[] dataEntities = args.getDataEntities();
		Map<String, Object> result = configApplicationService.deletePortraitConfigRule(dataEntities);
		// A null or empty result is treated as success, so the delete goes on.
		if (!CollectionUtils.isEmpty(result)) {
			Integer resultCode = (Integer) result.get("resultCode");
			// Only code 500 counts as failure; any other code lets the delete proceed.
			if (resultCode == 500) { // 规则引擎调用不成功
				// 回滚操作
				args.setCancelOperation(true);
				// 记录错误信息
				String errorMsg = (String) result.get("errorMsg");
				logErrorMsg(dataEntities, errorMsg);
				// Throws KDBizException, so the operation stops with the localized message after
				// the cancel flag is set and the error is logged.
				showErrorNotification();
			}
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		super.afterExecuteOperationTransaction(args);

		// 删除已不再被任何配置引用的方案
		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		// Duplicates are kept: two deleted configs with scheme s1 give [s1, s1].
		List<String> schemeIds = Arrays.stream(args.getDataEntities()).map(dataEntity -> dataEntity.getString("strschemeid")).collect(Collectors.toList());

		// Runs after the transaction, so only configs that remain can still reference these
		// schemes.
		DynamicObject[] dys = configApplicationService.queryConfigBySchemeIds("strschemeid", schemeIds);
		if (HRArrayUtils.isNotEmpty(dys)) {
			// removeAll drops every copy of a still-used id. Example: deleting A and B, both on
			// s1, while C still uses s1, and D on s2 used by nobody else, leaves [s2] to delete.
			schemeIds.removeAll(Arrays.stream(dys).map(item -> item.getString("strschemeid")).distinct().collect(Collectors.toList()));
		}

		// Called even when every id was removed and the list is empty.
		configApplicationService.batchDeleteScheme(schemeIds);

	}

	/**
	 * 根据配置实体的编号记录错误的日志信息
	 *
	 * @param dataEntities 需要删除的画像配置
	 * @param errorMsg    错误信息
	 */
	private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
		String[] configNumbers = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getString("number")).toArray(String[]::new);
		String errStr = MessageFormat.format(
				"PortraitConfigDeleteOp.beginOperationTransaction(): fail to delete portrait config rule in the Rule Engine, "
						+ "the entity numbers are {0}, the error msg is {1}", Arrays.toString(configNumbers), errorMsg);
		// The engine message appears in the formatted text and is also passed as a second logging
		// argument.
		LOG.error(errStr, errorMsg);
	}

	/**
	 * 弹窗显示操作失败
	 */
	private void showErrorNotification() {
		String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigDeleteOp_0", "tdc-tlmg-opplugin");
		throw new KDBizException(showMsg);
	}
}
