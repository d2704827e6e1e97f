// Stand-in of the platform API: string checks.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
