/*
 * Declares a final class with no fields or methods of its own.
 */
package com.garralin.cloudquery_leader;

public final class EmptyFlagHolder
{
}
