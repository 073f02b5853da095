/*
 * Declares an empty final class with no members or behavior.
 */
package com.garralin.cloudquery_leader.video.online.team;

public final class EmptyPermissionHolder {
}
