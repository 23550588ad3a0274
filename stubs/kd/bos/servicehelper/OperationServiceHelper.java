/*
 * Stand-in for the host platform's operation run: runs an operation plug-in on rows in the
 * platform's order and stores the change only when the transaction step goes through.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceHelper {

    /**
     * @param operation "enable", "disable", "delete" or "save"
     */
    public static OperationResult execute(String entityName, String operation, HRDataBaseOp plugin, DynamicObject... rows) {
        OperationResult result = new OperationResult();
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugin.onAddValidators(validatorsArgs);
        List<ExtendedDataEntity> entities = Arrays.stream(rows).map(row -> new ExtendedDataEntity(row.copy())).collect(Collectors.toList());
        for (HRDataBaseValidator validator : validatorsArgs.getValidators()) {
            validator.setDataEntities(entities.toArray(new ExtendedDataEntity[0]));
            validator.validate();
            validator.getErrors().forEach((entity, errors) -> errors.forEach(error -> result.messages.add(entity.getDataEntity().getString("number") + ": " + error)));
            entities.removeAll(validator.getErrors().keySet());
        }
        DynamicObject[] left = entities.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if (left.length == 0) {
            return result;
        }
        String enable = "enable".equals(operation) ? "1" : "disable".equals(operation) ? "0" : null;
        if (enable != null) {
            Arrays.stream(left).forEach(row -> row.set("enable", enable));
        }
        BeginOperationTransactionArgs transactionArgs = new BeginOperationTransactionArgs(left);
        try {
            plugin.beginOperationTransaction(transactionArgs);
        } catch (RuntimeException e) {
            result.messages.add(e.getMessage());
            return result;
        }
        if (transactionArgs.isCancelOperation()) {
            return result;
        }
        if ("delete".equals(operation)) {
            DataStore.delete(entityName, new QFilter("id", "in", Arrays.stream(left).map(row -> row.get("id")).collect(Collectors.toList())));
        } else {
            DataStore.save(entityName, left);
        }
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(left));
        result.done.addAll(Arrays.asList(left));
        return result;
    }

    public static class OperationResult {
        public final List<DynamicObject> done = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();
    }
}
