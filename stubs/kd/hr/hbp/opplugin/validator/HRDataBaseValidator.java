/*
 * Stand-in for the host platform's validator base: holds the rows handed to it and the fatal
 * errors found on each.
 */
package kd.hr.hbp.opplugin.validator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class HRDataBaseValidator {

    private ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public void validate() {
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
