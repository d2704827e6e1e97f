// Stand-in of the platform API: calls a business service's implementation in this JVM.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {
    /**
     * The platform dispatches this to a registered service; this stub reflects on an Impl class
     * whose name it builds from the arguments.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        try {
            Class<?> type = Class.forName("kd." + cloudId + "." + appId + ".service." + serviceName.replaceFirst("^I", "") + "Impl");
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(type.newInstance(), paras);
                }
            }
            throw new NoSuchMethodException(methodName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
