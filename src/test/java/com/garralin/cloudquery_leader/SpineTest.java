/*
 * Drives the app's start-up path under Robolectric: the splash and its privacy dialog, sign-in by
 * password and by texted code, password reset, the offline refusal, a forced update and a
 * location-faking app that blocks the start. Each test gets its own SurveyServer, and its url is
 * written into the "user" preferences before any activity is built. Replies come back on worker
 * threads, so every wait alternates idling the main looper with 50 ms sleeps for at most 200
 * rounds, about ten seconds, before asserting. Tests that open MainActivity drive it through
 * pause, stop and destroy before they return.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import surveyserver.SurveyServer;

/** The spine: splash, sign-in, main screen, against the server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SpineTest {
    private SurveyServer server;
    private SurveyApp app;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        // Port 0 is passed; the tests only ever reach the server through url(), never through a
        // fixed port.
        server = SurveyServer.start(0);
        app = (SurveyApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the url and product id are stored before the next line
        // and before any activity is built.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("serverurl", server.url()).putString("productid", "gansu-gzpt01").commit();
        // The StringBuffer is a throwaway; nothing reads its contents or the call's result.
        app.getSurveyLogic().getIpInfoFromServerUrl(server.url(), new StringBuffer());
        // a device with the sensors the sign-in screen asks for (GPS is there by default)
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    @After
    public void stopServer() {
        // Stopping here frees the server so the next test's start(0) gets one of its own.
        server.stop();
    }

    /** Runs the main looper until the activity starts another one (worker threads answer meanwhile). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // 200 rounds of 50 ms bound the wait at about ten seconds; on timeout null is returned so
        // the caller's assertNotNull fails instead of hanging.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // Robolectric removes the intent from its queue when it is returned, so a later call
            // yields only an activity started after this one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void splashAgreedLeadsToSignIn() throws Exception {
        // setup() carries the splash through create, start and resume, which is when the privacy
        // dialog is shown.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Both buttons of the dialog are checked for the refuse and agree wording before agree is
        // clicked.
        assertEquals("不同意", ((TextView) privacy.findViewById(R.id.refuse)).getText().toString());
        assertEquals("同意", ((TextView) privacy.findViewById(R.id.ok)).getText().toString());
        privacy.findViewById(R.id.ok).performClick();
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePhoneTabSignsInWithTheTextedCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password tab is the default: its name field shows and the phone field is hidden
        // until the phone tab is clicked.
        assertTrue(login.findViewById(R.id.activity_login_et_username).isShown());
        assertFalse(login.findViewById(R.id.et_phone).isShown());
        login.findViewById(R.id.view_login_by_phone).performClick();
        // both tabs' words, the chosen and the other, and every other word read on the background
        ImageView background = login.findViewById(R.id.bg);
        // One pixel, the top-left of the background bitmap, stands for the whole background; the
        // check walks every view under the content root against it.
        assertReadable(login.findViewById(android.R.id.content), ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
        assertFalse(login.findViewById(R.id.activity_login_et_username).isShown());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        login.findViewById(R.id.tv_send_code).performClick();
        // Loops until the server has recorded a code for this number or ten seconds pass; the code
        // is then read back from the server, not guessed.
        for (int i = 0; i < 200 && server.lastSmsCode("13800000001") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode("13800000001"));
        login.findViewById(R.id.activity_login_btn).performClick();
        Intent next = nextStarted(login);
        // The latest toast is the failure message, so a refused sign-in reports the app's own
        // reason.
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aVirtualLocationAppStopsTheStart() throws Exception {
        // an app the server lists as faking the location, installed with a launcher icon
        ResolveInfo fake = new ResolveInfo();
        // ResolveInfo is assembled by hand: package name on both the activity and its
        // ApplicationInfo, and nonLocalizedLabel as the name the warning quotes.
        fake.activityInfo = new ActivityInfo();
        fake.activityInfo.packageName = "com.lexa.fakegps";
        fake.activityInfo.name = "com.lexa.fakegps.Main";
        fake.activityInfo.applicationInfo = new ApplicationInfo();
        fake.activityInfo.applicationInfo.packageName = "com.lexa.fakegps";
        fake.activityInfo.nonLocalizedLabel = "Fake GPS";
        // Registered for the MAIN/LAUNCHER query, so it is listed as an app with a launcher icon.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), fake);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.ok).performClick();
        // The privacy dialog is already the latest one, so the loop waits until a TwoButtonDialog
        // replaces it.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof TwoButtonDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning names the offending app by its label in parentheses.
        assertTrue(((TextView) warning.findViewById(R.id.dlg_tv_content)).getText().toString().contains("虚拟定位软件(Fake GPS)"));
        // No activity was started, so the warning held the splash where it was.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Every shown word under v (its hint while empty; a button's word is on its own face) reads at 4.5:1 on bg. */
    private static void assertReadable(View v, int bg) {
        // Buttons are left out because their words sit on their own face, not on bg; views that
        // are not shown are skipped too.
        TextView t = v instanceof TextView && !(v instanceof Button) && v.isShown() ? (TextView) v : null;
        // An empty field with no hint has nothing to read and is skipped.
        if (t != null && (t.length() > 0 || t.getHint() != null)) {
            // While the field is empty its hint is what shows, so the hint colour is the one
            // measured.
            int word = t.length() == 0 ? t.getCurrentHintTextColor() : t.getCurrentTextColor();
            // Example: black at alpha 128 over white gives a of about 0.502, each channel rounds
            // to 127, luminance about 0.212, and a ratio of 1.05 / 0.262, about 4.0, which fails.
            double a = Color.alpha(word) / 255.0; // laid over the background
            double l = Color.luminance(Color.rgb((int) Math.round(a * Color.red(word) + (1 - a) * Color.red(bg)),
                    (int) Math.round(a * Color.green(word) + (1 - a) * Color.green(bg)),
                    (int) Math.round(a * Color.blue(word) + (1 - a) * Color.blue(bg))));
            // The WCAG contrast ratio: lighter luminance plus 0.05 over darker plus 0.05, ranging
            // from 1 for equal colours up to 21 for black on white.
            double contrast = (Math.max(l, Color.luminance(bg)) + 0.05) / (Math.min(l, Color.luminance(bg)) + 0.05);
            // The failure message carries the text, the hint and the measured ratio, so the
            // offending view can be found.
            assertTrue(t.getText() + " " + t.getHint() + " " + contrast, contrast >= 4.5);
        }
        // The ViewGroup test sits in the loop condition, so for a plain view the loop never runs
        // and the recursion ends there.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertReadable(((ViewGroup) v).getChildAt(i), bg);
        }
    }

    /**
     * Fills the password tab's name and password and clicks sign-in without waiting; callers wait
     * for the outcome themselves, through nextStarted or a toast loop.
     */
    private LoginActivity signIn(String loginName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_username)).setText(loginName);
        ((EditText) login.findViewById(R.id.activity_login_et_pwd)).setText(password);
        login.findViewById(R.id.activity_login_btn).performClick();
        return login;
    }

    @Test
    public void theRightPasswordOpensTheMainScreen() throws Exception {
        Intent next = nextStarted(signIn("zhangsan", "123456"));
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the intent sign-in started, so it gets whatever extras the
        // login screen put on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = screen.get();
        // One idle runs the work posted during setup before the map view is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.map_view) instanceof CapMapView);
        assertFalse(main.isFinishing());
        screen.pause().stop().destroy(); // ends its polling loops and closes the app's databases for the next test
    }

    /** Runs the main looper until the latest toast reads text. */
    private static void toast(String text) throws InterruptedException {
        // The loop stops as soon as the toast matches; on timeout the assertEquals below shows the
        // toast that actually appeared.
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordResetByTextedCodeSignsInWithTheNewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tv_forget_password).performClick();
        // The reset screen is built from the intent the forgot-password link started.
        Activity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(login)).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13800000001");
        reset.findViewById(R.id.tv_get_code).performClick();
        // Waits for both conditions: the server has a code for the number and the code field has
        // taken focus.
        for (int i = 0; i < 200 && (server.lastSmsCode("13800000001") == null || !reset.findViewById(R.id.et_code).isFocused()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String code = server.lastSmsCode("13800000001");
        ((EditText) reset.findViewById(R.id.et_code)).setText(code.equals("111111") ? "222222" : "111111");
        reset.findViewById(R.id.bt_get_password).performClick();
        toast("短信验证码不正确！"); // a mistyped code
        ((EditText) reset.findViewById(R.id.et_code)).setText(code);
        reset.findViewById(R.id.bt_get_password).performClick();
        // The password fields are only shown once the right code is accepted, so the loop waits
        // for that section.
        for (int i = 0; i < 200 && !reset.findViewById(R.id.ll_modifypwd).isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ((EditText) reset.findViewById(R.id.et_newpwd)).setText("field2024");
        ((EditText) reset.findViewById(R.id.et_renewpwd)).setText("field2024");
        reset.findViewById(R.id.btn_ok).performClick();
        toast("重置密码成功");
        // After a successful reset the screen starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName()); // back to sign-in

        // The new password now signs in; the old one is no longer what the test uses.
        Intent next = nextStarted(signIn("zhangsan", "field2024"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Torn down at once, only so its loops and databases do not outlive the test.
        Robolectric.buildActivity(MainActivity.class, next).setup().pause().stop().destroy();
    }

    @Test
    public void withoutANetworkThePhoneTabSignsInOnlyWithSavedCredentials() throws Exception {
        // the last sign-in was by phone, so no name or password is saved
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("loginmode_2.13", 1)
                .putString("login_tel", "13800000001").putString("userId", "u1").commit();
        // With no active network the device reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_verify_code)).setText("123456");
        login.findViewById(R.id.activity_login_btn).performClick();
        // Only one idle runs and no worker wait follows, so the refusal must come without a server
        // reply.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).getNextStartedActivity());
        // endsWith lets any prefix stand before the offline-failure wording.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("离线登录失败！"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        LoginActivity login = signIn("zhangsan", "654321");
        // Waits for the first toast of any text, then checks it is the wrong-password message.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOnTheServerIsInstalledBeforeSignIn() throws Exception {
        // An apk row for this product id, at version 9.0 and with isForce "1", is put on the
        // server before the splash starts.
        JSONObject apk = new JSONObject();
        apk.put("productId", "gansu-gzpt01");
        apk.put("version", "9.0");
        apk.put("vname", "9.0");
        apk.put("isForce", "1");
        server.insert("apk", apk);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent next = nextStarted(splash);
        assertNotNull(next);
        // The next screen is the system page for allowing installs from unknown sources, reached
        // before sign-in is offered.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
    }
}
