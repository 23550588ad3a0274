/*
 * Checks talent file rows imported from HR employees before they are saved. Employee info for
 * every row's number is loaded in one batch and keyed by number. A row fails if its number matches
 * no employee, or if the employee's labor relation status id is not one of two accepted values.
 * When the permission lookup returns admin orgs, the employee must also hold a position relation
 * in one of those orgs.
 */
package kd.tdc.tlmg.opplugin.validator.roster;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;

/**
 * 提交 从HR同步的员工 前进行数据校验
 */
public class ImportEmployeeSaveValidator extends HRDataBaseValidator {


  @Override
  public void validate() {
    super.validate();
    HRApplicationService hrApplicationService = new HRApplicationService();
    ExternalApplicationService externalApplicationService = new ExternalApplicationService();
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    List<String> empNumbers = Arrays.stream(dataEntities).map(x -> x.getDataEntity().getString("number")).collect(Collectors.toList());
    TalentManageApplicationService talentManageApplicationService = new TalentManageApplicationService();
    // A number with no matching employee gets no entry, so the lookup below returns null for it.
    Map<String, Map<String, Object>> employeeInfoByNumber = talentManageApplicationService.queryEmployeeInfoByNumber(empNumbers);
    for (ExtendedDataEntity dataEntity : dataEntities) {
      DynamicObject talentFileDy = dataEntity.getDataEntity();
      Map<String, Object> employeeInfo = employeeInfoByNumber.get(talentFileDy.getString("number"));
      // A null or empty info map only gets the "number does not exist" error; the status and
      // permission checks are skipped.
      if (null == employeeInfo || employeeInfo.isEmpty()) {
        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("工号不存在。", "ImportEmployeeSaveValidator_1", "tdc-tlmg-opplugin"));
      }
      //校验 用工关系状态 是否为在职
      else {
        Long laborrelstatusId = (Long) employeeInfo.get("laborrelstatus");
        // Only status ids 1005 and 1010 pass; any other id gets the "only in-service employees can
        // be imported" error.
        if (laborrelstatusId == 1005 || laborrelstatusId == 1010) {
          //查询权限
          Set<Long> adminOrgSet = externalApplicationService.getAdminOrgSetByPermItem("tlmg", "tlmg_talentfile", "47150e89000000ac", "affiliateadminorg");
          // With an empty org set no permission check is made and the row passes.
          if (!CollectionUtils.isEmpty(adminOrgSet)) {
            // Looks for one relation whose employee is this employee's id and whose admin org is
            // in the permitted set; if none is found the row gets the no-permission error.
            DynamicObject queryExpDy = hrApplicationService.empPosOrgRelQueryOneByQFilter("id,adminorg,employee", new QFilter[]{new QFilter("employee", "=", employeeInfo.get("id")), new QFilter("adminorg", "in", adminOrgSet)});
            if (HRObjectUtils.isEmpty(queryExpDy)) {
              this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有查询的权限，请联系管理员。", "ImportEmployeeSaveValidator_2", "tdc-tlmg-opplugin"));
            }
          }
        } else {
          this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可引入在职的员工。", "ImportEmployeeSaveValidator_3", "tdc-tlmg-opplugin"));
        }
      }
    }
  }


}
