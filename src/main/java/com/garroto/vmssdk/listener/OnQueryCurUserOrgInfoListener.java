/*
 * Callback with a result code and the current user's OrganizationAttribute.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.OrganizationAttribute;

public interface OnQueryCurUserOrgInfoListener {
    void onActorFinish(int result, OrganizationAttribute orgInfo);
}
