/*
 * Stand-in for the host platform's localized texts: gives back the text it is given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectId) {
        return text;
    }
}
