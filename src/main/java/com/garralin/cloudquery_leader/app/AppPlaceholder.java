/*
 * Declares an empty final class with no fields or methods.
 */
package com.garralin.cloudquery_leader.app;

public final class AppPlaceholder {
}
