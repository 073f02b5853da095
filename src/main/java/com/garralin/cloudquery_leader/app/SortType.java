/*
 * Three sort choices: ascending, descending, or no sorting.
 */
package com.garralin.cloudquery_leader.app;

public enum SortType {
        Asc,
        Desc,
        None,
    }
