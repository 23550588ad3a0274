/*
 * Stand-in for the host platform's operation plug-in base: each event does nothing until a
 * plug-in overrides it.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class HRDataBaseOp {

    public void onPreparePropertys(PreparePropertysEventArgs args) {
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
    }
}
