/*
 * The HR services the talent file reads: employee position relations.
 */
package kd.tdc.tlmg.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/**
 * HR - 外部应用服务
 */
public class HRApplicationService {

    private static final String EMP_POS_ORG_REL = "hrpi_empposorgrel";

    /**
     * 查询第一个满足条件的员工任职关系，没有时为null
     */
    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectFields, QFilter[] filters) {
        return DataStore.query(EMP_POS_ORG_REL, filters).stream().findFirst().orElse(null);
    }
}
