package com.garralin.cloudquery_leader.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher for code that only acts once the text has changed.
 */
public abstract class EditAfterTextChangedListenter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}
