/*
 * Stand-in for the host platform's event in which a plug-in registers validators.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class AddValidatorsEventArgs {

    private final List<HRDataBaseValidator> validators = new ArrayList<>();

    public void addValidator(HRDataBaseValidator validator) {
        validators.add(validator);
    }

    public List<HRDataBaseValidator> getValidators() {
        return validators;
    }
}
