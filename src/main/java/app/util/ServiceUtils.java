/*
 * Returns the first provider ServiceLoader finds for the given interface, or null when none is
 * registered or loading throws an Exception.
 */
package app.util;

import java.util.ServiceLoader;

public class ServiceUtils {

    public static <T>T loadService(Class<T> clazz) {
        try {
            ServiceLoader<T> serviceLoader = ServiceLoader.load(clazz);
            return serviceLoader.iterator().next();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
