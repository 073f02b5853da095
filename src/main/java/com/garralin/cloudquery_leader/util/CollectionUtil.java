/*
 * Null-tolerant emptiness checks for collections, maps and arrays, an in-place list reversal that
 * skips null, and grouping of a list by one property. groupByMode asks readProperty for each
 * item's key, which first tries a public getter and then a declared field up the class chain.
 * Groups keep the order in which their keys first appear.
 */
package com.garralin.cloudquery_leader.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** 倒序排列，空列表不处理 */
    public static void reverse(List<?> list) {
        if (list != null) {
            Collections.reverse(list);
        }
    }

    /**
     * 按对象的某个属性分组，组的顺序为该属性值首次出现的顺序
     * @param fieldName 属性名，先找getter，再找字段
     */
    public static <T> Map<String, List<T>> groupByMode(String fieldName, List<T> list) {
        Map<String, List<T>> groups = new LinkedHashMap<>();
        if (list == null) {
            return groups;
        }
        for (T item : list) {
            // A null item goes under the null key, while a null property value becomes the text
            // "null", so the two land in separate groups; items with mode A, B, A and then a null
            // item give {A: [1st, 3rd], B: [2nd], null: [4th]}.
            String key = item == null ? null : String.valueOf(readProperty(item, fieldName));
            List<T> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(item);
        }
        return groups;
    }

    private static Object readProperty(Object item, String name) {
        // Builds the bean getter name, "mode" -> "getMode"; fieldName must be non-empty, because
        // charAt(0) runs outside the try.
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            // getMethod finds only public methods, inherited ones included; any failure here,
            // whether the method is missing or the getter throws, falls through to the field
            // lookup.
            Method method = item.getClass().getMethod(getter);
            return method.invoke(item);
        } catch (Exception ignored) {
        }
        // Walks up the superclasses because getDeclaredField sees only fields declared on that
        // exact class; setAccessible lets private fields be read. When neither a getter nor a
        // field exists, the key is null.
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(item);
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
