/*
 * A final class with no members, so it holds no state and no behavior.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

public final class ConfigTaskPresenterHelper {
}
