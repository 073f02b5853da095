/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.garralin.cloudquery_leader.unrar.unsigned;

public class UnsignedInteger {
}
