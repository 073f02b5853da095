/*
 * Non-empty check for lists: both null and empty give false.
 */
package com.garralin.cloudquery_leader.util;

import java.util.List;

/**
 * List checks.
 */
public class ListUtils {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
