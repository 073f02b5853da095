/*
 * Wraps one Intent, fixed at construction, and hands it back unchanged.
 */
package app.uav;

import android.content.Intent;

/**
 * Intent包装类
 */
public class IntentHolder {
    private Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

}
