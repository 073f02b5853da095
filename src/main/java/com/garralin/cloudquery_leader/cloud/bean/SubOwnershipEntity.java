/*
 * Small record pairing an mj value with an owner department name and character.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class SubOwnershipEntity {
    public double mj;
    public String ownerDeptName = "";
    public String ownerCharacter = "";

}
