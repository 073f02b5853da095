package com.garralin.cloudquery_leader.unrar.unpack.vm;

/**
 * Kind of a standard filter named by the VM beans beside it; no constant is used yet.
 */
public enum VMStandardFilters {
}
