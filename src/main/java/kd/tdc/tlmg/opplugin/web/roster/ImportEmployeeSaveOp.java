/*
 * Saves talent file rows imported from HR employees, registering ImportEmployeeSaveValidator so
 * that rows failing its checks are not saved.
 */
package kd.tdc.tlmg.opplugin.web.roster;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.opplugin.validator.roster.ImportEmployeeSaveValidator;

/**
 * 人才档案 - 引入员工保存
 */
public final class ImportEmployeeSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ImportEmployeeSaveValidator());
    }
}
