/*
 * Empty final class in the fragment package; it declares no members.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

public final class FragmentConstants {
}
