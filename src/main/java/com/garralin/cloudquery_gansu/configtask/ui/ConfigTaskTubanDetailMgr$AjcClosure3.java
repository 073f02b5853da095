/*
 * Holds the ConfigTaskTubanDetailMgr instance and join point as AspectJ around-closure state;
 * run() hands them to checkAudioRecordPermission_aroundBody2 and returns null.
 */
package com.garralin.cloudquery_gansu.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskTubanDetailMgr$AjcClosure3 extends AroundClosure {
    public ConfigTaskTubanDetailMgr$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ConfigTaskTubanDetailMgr.checkAudioRecordPermission_aroundBody2((ConfigTaskTubanDetailMgr)state[0], (JoinPoint)state[1]);
        return null;
    }
}
