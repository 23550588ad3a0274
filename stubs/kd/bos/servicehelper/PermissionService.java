/*
 * Stand-in for the platform's permission service: the current user's permitted admin orgs per
 * permission item; an empty set where none are set.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionService {

    private static final Map<String, Set<Long>> ADMIN_ORGS = new HashMap<>();

    public static Set<Long> getAdminOrgs(String permItemId) {
        return ADMIN_ORGS.getOrDefault(permItemId, new HashSet<>());
    }

    public static void setAdminOrgs(String permItemId, Set<Long> adminOrgs) {
        ADMIN_ORGS.put(permItemId, adminOrgs);
    }
}
