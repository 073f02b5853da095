/*
 * Exercises SurveyLogic, the app's server client, against the server that AppHarness starts and
 * stops around each test. Most tests first sign in through the signIn helper and then make calls
 * that need a signed-in user: sync, gallery edit, cloud query, task list. Results come back
 * through the boolean return and through caller-supplied StringBuffers and lists, err holding the
 * failure text.
 */
package com.garralin.cloudquery_leader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's server client against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SurveyLogicTest {
    private AppHarness harness;
    private SurveyLogic logic;
    private Context context;
    private final StringBuffer err = new StringBuffer();

    @Before
    public void connect() throws Exception {
        harness = AppHarness.start();
        context = harness.app;
        logic = harness.app.getSurveyLogic();
        // Run before each test, so each test that needs one signs in for itself.
        logic.clearSessions();
    }

    @After
    public void disconnect() {
        harness.stop();
    }

    /**
     * Uses password mode, since longMode is left unset, with fixed version, imei and guid, and
     * throws the areas and account away; only the result and err matter to callers.
     */
    private boolean signIn(String name, String password) {
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.loginName = name;
        info.passWord = password;
        return logic.login("1.0", null, info, "imei", "guid", null, new ArrayList<>(), new PubDef.UserAccount(), err);
    }

    @Test
    public void signInByPasswordKeepsTheUserAndAWrongOneIsRefused() {
        // err carries a code: "2" for a known user with a wrong password, "1" for a name the
        // server does not know.
        assertFalse(signIn("zhangsan", "654321"));
        assertEquals("2", err.toString());
        assertFalse(signIn("nobody", "x"));
        assertEquals("1", err.toString());

        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.loginName = "zhangsan";
        info.passWord = "123456";
        List<PubDef.AreaEntity> areas = new ArrayList<>();
        PubDef.UserAccount account = new PubDef.UserAccount();
        // On success the reply fills both the caller's area list and the account passed in.
        assertTrue(logic.login("1.0", null, info, "imei", "guid", null, areas, account, err));
        assertEquals("张三", account.name);
        assertEquals("620102", areas.get(0).countyCode);
        // The user id from the reply is saved in the "user" preferences.
        assertEquals("u1", SharedPrefrencesUtil.getData(context, "user", "userId", ""));
        StringBuffer tip = new StringBuffer();
        assertTrue(logic.getPswtipByUsername("zhangsan", tip, err));
        assertEquals("六位数字", tip.toString());
    }

    @Test
    public void signInByPhoneNeedsTheTextedCode() {
        // Asking for a code makes the server record one for the number, which lastSmsCode reads
        // back.
        assertTrue(logic.getLoginVerifyCode("13800000002", err));
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.longMode = PubDef.LOGIN_MODE_PHONE;
        info.tel = "13800000002";
        // A code sure to differ from the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        info.verifyCode = "000000".equals(harness.server.lastSmsCode(info.tel)) ? "111111" : "000000";
        PubDef.UserAccount account = new PubDef.UserAccount();
        // The wrong code is refused before the real one is tried with the same account object.
        assertFalse(logic.login("1.0", null, info, "", "", null, new ArrayList<>(), account, err));
        info.verifyCode = harness.server.lastSmsCode(info.tel);
        assertTrue(logic.login("1.0", null, info, "", "", null, new ArrayList<>(), account, err));
        assertEquals("李四", account.name);
    }

    @Test
    public void syncRoundTrip() throws Exception {
        assertTrue(signIn("zhangsan", "123456"));
        // Pending operations listed from sync time "0"; op1 must be among them before the upload.
        String pending = OkhttpUtils.getInstance().getSync(SurveyLogic.getUrlPrefix(), "0", false).blockingFirst();
        assertTrue(pending, pending.contains("\"op1\""));

        // A three-byte temp file serves as the uploaded records file; its contents are never
        // inspected.
        File records = File.createTempFile("Gallery_OperRecord", ".db");
        Files.write(records.toPath(), new byte[]{1, 2, 3});
        StringBuffer syncTime = new StringBuffer();
        assertTrue(logic.uploadGallerySyn(null, "op1", records, null, syncTime, err));
        // A successful upload fills syncTime with a positive number.
        assertTrue(Long.parseLong(syncTime.toString()) > 0);
        // op1 is no longer pending after the upload.
        String after = OkhttpUtils.getInstance().getSync(SurveyLogic.getUrlPrefix(), "0", false).blockingFirst();
        assertFalse(after, after.contains("\"op1\""));
    }

    @Test
    public void aGalleryEditKeepsAmpersandAndHashInNameAndDescription() {
        assertTrue(signIn("zhangsan", "123456"));
        // &, # and = would break a form body or query string if sent unencoded; the server must
        // store both texts verbatim.
        OkhttpUtils.getInstance().updateAppBasic(SurveyLogic.getUrlPrefix(), "gl2", "东&西 地块", "耕地保护", "3#楼 a=b").blockingFirst();
        assertEquals("东&西 地块", harness.server.one("gallery", "id", "gl2").getString("heading"));
        assertEquals("3#楼 a=b", harness.server.one("gallery", "id", "gl2").getString("desc"));
    }

    @Test
    public void aCloudQueryGetsItsRegionAndItsResultOnce() {
        assertTrue(signIn("zhangsan", "123456"));
        StringBuffer areaCode = new StringBuffer();
        StringBuffer place = new StringBuffer();
        StringBuffer id = new StringBuffer();
        // The point given as longitude 103.83, latitude 36.06 is resolved by the server to area
        // code 620102.
        assertTrue(logic.addNewCloudQuery("", "n1", "", "基础查询", 0, "q1", "{}", 103.83, 36.06, CloudMod.valueOf(0),
                areaCode, place, id, err));
        assertEquals("620102", areaCode.toString());
        List<CloudService> done = new ArrayList<>();
        assertTrue(logic.getCloudResult(done, err));
        assertEquals(id.toString(), done.get(0).id);
        // After reportCloud acknowledges the id, the next fetch returns nothing, so each result is
        // delivered once.
        assertTrue(logic.reportCloud(new ArrayList<>(Collections.singletonList(id.toString())), err));
        done.clear();
        assertTrue(logic.getCloudResult(done, err));
        assertTrue(done.isEmpty());
    }

    @Test
    public void aServerThatIsDownIsReportedAsMaintenance() {
        assertTrue(signIn("zhangsan", "123456"));
        // The server goes down after sign-in, so the next call fails and err gets the maintenance
        // wording.
        harness.stop();
        List<TaskBiz> bizs = new ArrayList<>();
        assertFalse(logic.getTaskBizList(bizs, err));
        assertEquals("系统维护中，部分功能暂停使用", err.toString());
    }
}
