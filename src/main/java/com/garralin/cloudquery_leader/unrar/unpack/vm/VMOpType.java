package com.garralin.cloudquery_leader.unrar.unpack.vm;

/**
 * Kind of a prepared VM operand named by the VM beans beside it; no constant is used yet.
 */
public enum VMOpType {
}
