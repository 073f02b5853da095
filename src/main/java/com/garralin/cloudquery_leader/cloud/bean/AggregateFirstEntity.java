/*
 * Named first-level aggregate group; secondEntities starts empty and holds the nested
 * AggregateSecondEntity rows.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class AggregateFirstEntity {
    public String name = "";
    public double mj;
    public List<AggregateSecondEntity> secondEntities = new ArrayList<>();
}
