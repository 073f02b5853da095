package com.garralin.cloudquery_leader.configtask.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigZjdWy3FragmentTest {

    /** The homestead form keeps an ID number only in its 15-digit or 18-character forms. */
    @Test
    public void idNumberFormsTheFormAccepts() {
        ConfigZjdWy3Fragment form = new ConfigZjdWy3Fragment();
        assertTrue(form.personIdValidation("620102198001011234"));
        assertTrue(form.personIdValidation("62010219800101123X"));
        assertTrue(form.personIdValidation("62010219800101123x"));
        assertTrue(form.personIdValidation("620102800101123"));
        assertFalse(form.personIdValidation("6201021980010112"));
        assertFalse(form.personIdValidation("6201021980010112X3"));
        assertFalse(form.personIdValidation(""));
    }
}
