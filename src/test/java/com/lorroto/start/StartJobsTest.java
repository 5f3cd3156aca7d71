/*
 * Robolectric tests of the app's start-up screens, driven through AppDriver against a MallBackend
 * test server. Each test launches an activity, clicks its views and waits with AppDriver for the
 * next started activity. It then checks what was left behind: preferences under keys such as
 * "isload", "mobile", "password", "id" and "city", the city database, toasts and dialogs. One test
 * changes the backend's advertised version and restores it in a finally block.
 */
package com.lorroto.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.lorroto.AppDriver;
import com.lorroto.backend.MallBackend;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.fragment.HomeFregment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up jobs: first run, log in, log in again on start, log out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private Context app;
    private MallBackend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is read before each test so that every test changes it through the same
        // field.
        backend = AppDriver.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * This needs the context set in setUp, so it is only usable inside a test.
     */
    private PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(app);
    }

    @Test
    public void firstRunImportsTheCitiesThenTheIntroLeadsToLogin() throws Exception {
        // With "isload" unset, MainActivity should run the city import and then show the intro
        // within ten seconds.
        AppDriver.launch(MainActivity.class, null);
        android.app.Activity intro = AppDriver.follow(10000);
        assertTrue(intro instanceof IntroduceActivity);
        // Province rows are those whose weaidshi and weaidxian are both '0', so a non-empty result
        // shows the import wrote data.
        Cursor provinces = new Infos(app).getReadableDatabase().rawQuery(
                "select citynm from chengshiinfo where weaidshi = '0' and weaidxian = '0'", null);
        assertTrue(provinces.getCount() > 0);
        provinces.close();
        // "isload" becomes 1 after the import; later tests save it by hand to skip the first run.
        assertEquals(1, prefs().getParam("isload", 0));

        ViewPager pager = (ViewPager) intro.findViewById(R.id.introduce_pager);
        // This jumps to page index 3 without animation, and idle lets the pager lay out its pages.
        // Every child is then clicked because child order need not match page order.
        pager.setCurrentItem(3, false);
        AppDriver.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertTrue(AppDriver.follow(1000) instanceof LoginActivity);
    }

    /**
     * The login activity is returned without waiting, so callers use follow or waitFor to see the
     * outcome.
     */
    private LoginActivity logIn(String mobile, String password) {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        return login;
    }

    @Test
    public void logInSavesTheMemberAndOpensTheHomeTab() throws Exception {
        backend.closePlainHttp(); // the password goes only over https
        logIn("13800000001", "123456");
        HomeActivity home = (HomeActivity) AppDriver.follow(10000);
        assertEquals(1, prefs().getParam("id", 0));
        // The password is stored as the MD5 of the typed text, not as the text itself.
        assertEquals(MethodUtil.getMD5String("123456"), prefs().getParam("password", ""));
        assertEquals("110100", prefs().getParam("city", ""));
        // Settling gives HomeActivity time to attach its fragment to the sy_sp container before it
        // is checked.
        AppDriver.settle(1500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sy_sp) instanceof HomeFregment);
    }

    @Test
    public void logInRefusesAWrongPasswordAndAMalformedMobile() throws Exception {
        logIn("13800000001", "wrong");
        // A null from waitFor means no activity started within three seconds. With "id" still 0,
        // nothing was saved.
        assertNull(AppDriver.waitFor(3000));
        assertEquals("密码错误", AppDriver.toast());
        assertEquals(0, prefs().getParam("id", 0));

        // A seven-digit mobile is refused with its own toast and no screen change.
        logIn("1380000", "123456");
        assertEquals("手机号码输入有误", AppDriver.toast());
        assertNull(AppDriver.waitFor(1000));
    }

    @Test
    public void startLogsInAgainWithTheSavedMobileAndPassword() throws Exception {
        prefs().saveParam("isload", 1);
        prefs().saveParam("mobile", "13800000002");
        // The saved password is hashed the same way login stores it, so the start reuses the
        // stored form; member id 2 belongs to this mobile.
        prefs().saveParam("password", MethodUtil.getMD5String("654321"));
        backend.closePlainHttp();
        AppDriver.launch(MainActivity.class, null);
        assertTrue(AppDriver.follow(10000) instanceof HomeActivity);
        assertEquals(2, prefs().getParam("id", 0));
    }

    @Test
    public void startThatCannotReachTheServerLeavesNoLoginDialog() throws Exception {
        prefs().saveParam("isload", 1);
        prefs().saveParam("mobile", "13800000002");
        prefs().saveParam("password", MethodUtil.getMD5String("654321"));
        // With the server stopped, the automatic login request cannot succeed.
        MallBackend.stop();
        AppDriver.launch(MainActivity.class, null);
        // This polls in 20 ms steps for up to five seconds until any toast appears, which marks
        // the reported failure. The latest dialog must then exist and be dismissed.
        for (long end = System.currentTimeMillis() + 5000; ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end; ) {
            AppDriver.settle(20);
        }
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startWithoutASavedMobileOpensLogin() throws Exception {
        prefs().saveParam("isload", 1);
        AppDriver.launch(MainActivity.class, null);
        // A real sleep runs no main-looper tasks, so no activity may have started yet; follow then
        // runs the looper and the change arrives.
        Thread.sleep(1500);
        assertNull("the timer hands the screen change to the main thread", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(AppDriver.follow(5000) instanceof LoginActivity);
    }

    @Test
    public void logOutClearsTheMemberAndOpensLogin() throws Exception {
        logIn("13800000001", "123456");
        HomeActivity home = (HomeActivity) AppDriver.follow(10000);
        AppDriver.settle(1500);
        // The personal tab is opened first so that its exit button can be clicked.
        home.findViewById(R.id.shouye_gr).performClick();
        AppDriver.settle(500);
        home.findViewById(R.id.personal_exit).performClick();
        assertTrue(AppDriver.follow(3000) instanceof LoginActivity);
        assertEquals("", prefs().getParam("mobile", ""));
        assertEquals(0, prefs().getParam("id", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadHandedToTheInstaller() throws Exception {
        // Advertising "2.0" triggers the update prompt. The finally block puts "1.0" back so other
        // tests using this backend see no prompt.
        backend.data.version = "2.0";
        try {
            prefs().saveParam("id", 1);
            AppDriver.launch(HomeActivity.class, null);
            AppDriver.settle(1500);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button starts the download. The intent that follows must view the
            // downloaded file as a package archive with the same bytes as the stub apk.
            Intent install = AppDriver.waitFor(5000);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/app.apk").toPath()),
                    Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            backend.data.version = "1.0";
        }
    }
}
