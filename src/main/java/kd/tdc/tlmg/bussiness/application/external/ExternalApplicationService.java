/*
 * The platform services the talent file asks: the current user's permissions.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.util.Set;

import kd.bos.servicehelper.PermissionService;

/**
 * 平台 - 外部应用服务
 */
public class ExternalApplicationService {

    /**
     * 当前用户在权限项下有权限的行政组织
     */
    public Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey) {
        return PermissionService.getAdminOrgs(permItemId);
    }
}
