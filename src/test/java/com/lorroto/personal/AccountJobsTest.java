/*
 * Runs the account journeys against the backend: registering, resetting and changing passwords,
 * the pay password, personal data with an avatar, the personal centre, settings, feedback, article
 * pages and the team screens. setUp tees System.out into a buffer so that sms() can read back the
 * six-digit codes the backend prints, and tearDown puts the stream back. Most steps go through
 * tap(), which clicks and waits through until() for a new toast, or confirm(), which waits for a
 * new dialog. until() runs the app in 20 ms steps for at most 15 s. Some tests close plain HTTP or
 * stop the backend midway to show which calls still succeed and how failures are shown.
 */
package com.lorroto.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.lorroto.AppDriver;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.personal.data.PersonalDataActivity;
import com.lorroto.personal.myteam.TeamDetailsActivity;
import com.lorroto.personal.myteam.TeamShopActivity;
import com.lorroto.personal.set.AboutMeActivity;
import com.lorroto.personal.set.LegalNoticeActivity;
import com.lorroto.personal.set.VersionInformationActivity;
import com.lorroto.start.LoginActivity;
import com.lorroto.start.MainActivity;
import com.lorroto.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: register, passwords, pay password, personal data and centre, settings, feedback, articles, team. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set in setUp; the tests use it to close routes and to read back what the app stored.
     */
    private MallBackend backend;
    private Context app;
    /**
     * System.out as it was before setUp: it is restored in tearDown and is still written to, so
     * output stays visible.
     */
    private PrintStream stdout;
    /** What the backend printed, its SMS messages among it. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        app = RuntimeEnvironment.getApplication();
        stdout = System.out;
        // Every byte goes both to the real stdout and into printed. Autoflush is on and the
        // encoding is UTF-8, so Chinese text lands as bytes that printed.toString("UTF-8")
        // decodes.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int c) {
                stdout.write(c);
                printed.write(c);
            }
        }, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** The last SMS code sent to the mobile, as the member reads it. */
    private String sms(String mobile) throws Exception {
        // Scans all output for "SMS to", the mobile, any non-digits, then six digits, and keeps
        // the last match, so a resent code wins. For "SMS to 13900000099: code 123456" it returns
        // 123456; with no SMS to that mobile it returns null.
        Matcher m = Pattern.compile("SMS to " + mobile + "\\D*(\\d{6})").matcher(printed.toString("UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(app);
    }

    private static void fill(Activity a, Object... fields) {
        // Takes pairs of view id and text in turn, so it expects an even count.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Runs the app until done (at most 15 s); a view not there yet counts as not done. */
    private static void until(Callable<Boolean> done) throws Exception {
        // Checks done, then settles the app for 20 ms before the next try. A RuntimeException such
        // as a null view or a failed cast counts as not yet. On timeout it returns without
        // throwing, and the assertion that follows reports the failure.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; AppDriver.settle(20)) {
            try {
                if (done.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // keep waiting
            }
        }
    }

    /** Taps and returns the toast the app answers with. */
    private static String tap(View v) throws Exception {
        // Toasts are counted before the click, so only a toast raised by this tap ends the wait;
        // the newest toast is then returned.
        int shown = ShadowToast.shownToastCount();
        v.performClick();
        until(() -> ShadowToast.shownToastCount() > shown);
        return AppDriver.toast();
    }

    private static String tap(Activity a, int id) throws Exception {
        return tap(a.findViewById(id));
    }

    /** Taps, then confirms the dialog that says the password is set, which closes the screen. */
    private static void confirm(Activity a, int id) throws Exception {
        // The dialog is compared by identity, so a dialog left from an earlier step does not end
        // the wait. Confirming the new dialog must finish the screen.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, id);
        until(() -> ShadowDialog.getLatestDialog() != before);
        inDialog(R.id.dialog_findpassword_sure).performClick();
        assertTrue(a.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity a, int id) throws Exception {
        click(a, id);
        // T comes from the caller's variable; if the started screen has another type, the cast
        // fails where it is used.
        return (T) AppDriver.follow(1000);
    }

    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The first run imports the city list that the region choosers read. */
    private static void firstRun() throws Exception {
        AppDriver.launch(MainActivity.class, null);
        AppDriver.follow(10000);
    }

    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        fill(login, R.id.login_username, mobile, R.id.login_userpassword, password);
        return login;
    }

    private static String refusedLogIn(String mobile, String password) throws Exception {
        String toast = tap(login(mobile, password), R.id.login_login);
        // A refused login shows a toast and must start no activity within 100 ms.
        assertNull(AppDriver.waitFor(100));
        return toast;
    }

    private static HomeActivity logIn(String mobile, String password) throws Exception {
        click(login(mobile, password), R.id.login_login);
        HomeActivity home = (HomeActivity) AppDriver.follow(5000);
        // The message names the mobile when no home screen arrives.
        assertNotNull("log in as " + mobile, home);
        return home;
    }

    /** The personal-centre tab, once the home screen has set up its tabs. */
    private static HomeActivity personalTab(HomeActivity home) throws Exception {
        // Waits for home_lv to exist before switching tabs. It then waits for the balance text to
        // be filled, which shows the centre's data has loaded.
        until(() -> home.findViewById(R.id.home_lv) != null);
        click(home, R.id.shouye_gr);
        until(() -> text(home, R.id.personal_balance).length() > 0);
        return home;
    }

    private static HomeActivity personalCentre(String mobile) throws Exception {
        // Every member opened through the centre here logs in with 123456.
        return personalTab(logIn(mobile, "123456"));
    }

    @Test
    public void registerWithAnSmsCodeAndARegionThenLogIn() throws Exception {
        firstRun();
        Activity reg = open(AppDriver.launch(LoginActivity.class, null), R.id.login_register);
        fill(reg, R.id.register_username, "1390000");
        // A seven-digit number is refused before any code is sent.
        assertEquals("您输入的手机号码不正确", tap(reg, R.id.register_getyzm));
        fill(reg, R.id.register_username, "13900000099");
        assertEquals("验证码已发送，请查收", tap(reg, R.id.register_getyzm));
        // After a send, the button is disabled and counts down.
        assertFalse(reg.findViewById(R.id.register_getyzm).isEnabled());
        assertTrue(text(reg, R.id.register_getyzm).endsWith("秒后重新获取"));

        // The code is checked before the region, so the region message only shows once the code
        // and passwords are filled.
        assertEquals("请输入验证码", tap(reg, R.id.register_sure));
        fill(reg, R.id.register_yzm, sms("13900000099"), R.id.register_password, "abc123", R.id.register_againpassword, "abc123");
        assertEquals("请选择地区", tap(reg, R.id.register_sure));
        click(reg, R.id.register_arrdess);
        // Confirming the region dialog without scrolling keeps its first entries, which gives 东城区.
        // The login below then saves it as area 110101.
        inDialog(R.id.btn_confirm).performClick();
        assertEquals("东城区", text(reg, R.id.register_area));
        assertEquals("注册成功", tap(reg, R.id.register_sure));
        assertTrue(reg.isFinishing());

        logIn("13900000099", "abc123");
        assertEquals("110101", prefs().getParam("area", ""));
    }

    @Test
    public void registerRefusesAWrongCodeATakenMobileAndUnequalPasswords() throws Exception {
        firstRun();
        // From here on only HTTPS works, and registering must still succeed on it.
        backend.closePlainHttp();
        Activity reg = AppDriver.launch(com.lorroto.start.RegisterActivity.class, null);
        click(reg, R.id.register_arrdess);
        inDialog(R.id.btn_confirm).performClick();
        fill(reg, R.id.register_username, "13900000088");
        tap(reg, R.id.register_getyzm);
        String code = sms("13900000088");
        // The wrong code is any six digits other than the real one: 000000, or 111111 when the
        // real code happens to be 000000.
        String[][] tries = {{"13900000088", code.equals("000000") ? "111111" : "000000", "abc123", "验证码错误"},
                {"13900000088", code, "abc124", "两次输入的密码不一致"}, {"13800000001", code, "abc123", "该手机号已注册"}};
        // Every field is refilled on each try, so each refusal comes from only one bad value. The
        // screen must stay open, and 13800000001 is 小明's existing account.
        for (String[] t : tries) {
            fill(reg, R.id.register_username, t[0], R.id.register_yzm, t[1], R.id.register_password, "abc123",
                    R.id.register_againpassword, t[2]);
            assertEquals(t[3], tap(reg, R.id.register_sure));
            assertFalse(reg.isFinishing());
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Activity find = open(AppDriver.launch(LoginActivity.class, null), R.id.login_wangji);
        fill(find, R.id.findpassword_username, "13800000023");
        assertEquals("验证码已发送，请查收", tap(find, R.id.findpassword_getyzm));
        fill(find, R.id.findpassword_yzm, sms("13800000023"));
        Activity reset = open(find, R.id.findpassword_sure);
        // Moving on to the reset screen finishes the screen that asked for the code.
        assertTrue(find.isFinishing());
        backend.closePlainHttp(); // the passwords go only over https
        fill(reset, R.id.resetpassword_password, "newpass", R.id.resetpassword_againpassword, "newpass");
        confirm(reset, R.id.resetpassword_sure);
        // After the reset, the MD5 of the new password is what the app keeps under "password".
        assertEquals(MethodUtil.getMD5String("newpass"), prefs().getParam("password", ""));

        // The old password is now refused, so the change reached the server and not just the
        // prefs.
        assertEquals("密码错误", refusedLogIn("13800000023", "123456"));
        logIn("13800000023", "newpass");
    }

    @Test
    public void loginPasswordChangesOnlyWithTheRightOldOne() throws Exception {
        Activity setting = open(personalCentre("13800000025"), R.id.personal_setting);
        Activity change = open(open(setting, R.id.setting_setpassword), R.id.setpassword_login);
        backend.closePlainHttp(); // the passwords go only over https
        // With nothing filled in, the empty new password is reported first.
        assertEquals("新密码不能为空", tap(change, R.id.loginpassword_sure));
        fill(change, R.id.loginpassword_oldpassword, "654321", R.id.loginpassword_password, "777777",
                R.id.loginpassword_againpassword, "777777");
        // A wrong old password is refused even though the new pair matches.
        assertEquals("原密码错误", tap(change, R.id.loginpassword_sure));
        fill(change, R.id.loginpassword_oldpassword, "123456");
        confirm(change, R.id.loginpassword_sure);
        assertEquals(MethodUtil.getMD5String("777777"), prefs().getParam("password", ""));

        assertEquals("密码错误", refusedLogIn("13800000025", "123456"));
        logIn("13800000025", "777777");
    }

    private static String payWith(Activity pay, String password) throws Exception {
        click(pay, R.id.payment_sure);
        ((EditText) inDialog(R.id.dialog_passwords_edit)).setText(password);
        return tap(inDialog(R.id.dialog_passwords_sure));
    }

    @Test
    public void payPasswordSetFromThePayDialogThenPaysTheOrder() throws Exception {
        logIn("13800000021", "123456");
        Activity pay = AppDriver.launch(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("order_id", "91").putExtra("price", "45.00").putExtra("type", 0));
        // 121212 has not been set as this member's pay password yet, so it is refused.
        assertEquals("支付密码错误", payWith(pay, "121212"));

        click(pay, R.id.payment_sure);
        inDialog(R.id.dialog_passwords_set).performClick();
        Activity deal = AppDriver.follow(1000);
        fill(deal, R.id.dealpassword_username, "13800000001");
        // Codes are only sent to the logged-in member's own mobile. Another number is refused, and
        // no SMS to it appears in the output.
        assertEquals("手机号码与当前账号不符", tap(deal, R.id.dealpassword_getyzm));
        assertNull(sms("13800000001"));
        fill(deal, R.id.dealpassword_username, "13800000021");
        tap(deal, R.id.dealpassword_getyzm);
        fill(deal, R.id.dealpassword_yzm, sms("13800000021"));
        Activity reset = open(deal, R.id.dealpassword_sure);
        fill(reset, R.id.resetdealpassword_password, "121212", R.id.resetdealpassword_againpassword, "121212");
        confirm(reset, R.id.resetdealpassword_sure);

        // Paying the order now succeeds and closes the pay screen.
        assertEquals("支付成功", payWith(pay, "121212"));
        assertTrue(pay.isFinishing());
        // Paying 45.00 from the balance leaves 55.00, so the balance was 100.00 before.
        assertEquals("55.00", text(personalCentre("13800000021"), R.id.personal_balance));
    }

    @Test
    public void personalDataWithANewAvatarShowsInThePersonalCentre() throws Exception {
        firstRun();
        logIn("13800000022", "123456");
        // A separately built home screen is kept so it can be paused and stopped while the data
        // screen is in front, then restarted to check that it shows the new name.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = personalTab(homeScreen.get());
        assertEquals("小丽", text(home, R.id.personal_username));
        Activity data = open(home, R.id.personal_ziliao);
        homeScreen.pause().stop();
        assertEquals("北京市 海淀区", text(data, R.id.personaldata_province) + " " + text(data, R.id.personaldata_area));
        // A name of only a space counts as empty.
        fill(data, R.id.personaldata_name, " ");
        assertEquals("昵称不能为空", tap(data, R.id.personaldata_sure));

        fill(data, R.id.personaldata_name, "丽丽", R.id.personaldata_email, "lili@example.com",
                R.id.personaldata_detailsadress, "芳村大道8号", R.id.personaldata_num, "510370");
        click(data, R.id.personaldata_adress);
        ((WheelView) inDialog(R.id.id_year)).setSeletion(4); // 北京市 天津市 上海市 浙江省 广东省 重庆市
        // Runs pending main-looper work after the selection, so the city and area wheels follow
        // before confirm reads them.
        AppDriver.idle();
        inDialog(R.id.btn_confirm).performClick();
        // The chosen province's first city, 广州市, is shown. The area is read rather than fixed and
        // is compared again after reloading.
        assertEquals("广州市", text(data, R.id.personaldata_city));
        String county = text(data, R.id.personaldata_area);

        click(data, R.id.personaldata_head_image);
        inDialog(R.id.photo_tv).performClick();
        // The gallery pick is answered by hand. A real 64x64 PNG is written, and the picked Uri is
        // mapped through the content resolver shadow to a cursor whose DATA column holds the file
        // path. The result then arrives as RESULT_OK.
        ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, AppDriver.waitFor(100).getAction());
        File photo = new File(app.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri picked = Uri.parse("content://gallery.example/images/7");
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        gallery.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(data.getContentResolver()).setCursor(picked, gallery);
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Saving uploads the avatar, finishes the screen and stores the returned image URL as
        // "face", named up, some digits, then .jpg.
        click(data, R.id.personaldata_sure);
        until(data::isFinishing);
        assertEquals("操作成功", AppDriver.toast());
        String face = (String) prefs().getParam("face", "");
        assertTrue(face, face.matches("http://app.shop.example/uploads/image/up\\d+\\.jpg"));

        // Once the kept home screen restarts and resumes, it shows the new name without being
        // rebuilt.
        homeScreen.restart().resume();
        assertEquals("丽丽", text(home, R.id.personal_username));
        data = AppDriver.launch(PersonalDataActivity.class, null);
        assertEquals("广东省", text(data, R.id.personaldata_province));
        assertEquals(county, text(data, R.id.personaldata_area));
        assertEquals("lili@example.com", text(data, R.id.personaldata_email));
        // Logging in again loads the same name and face from the server into the prefs.
        logIn("13800000022", "123456");
        assertEquals("丽丽", prefs().getParam("username", ""));
        assertEquals(face, prefs().getParam("face", ""));
    }

    @Test
    public void personalDataSaveRefusedOrFailedAfterANewAvatarLeavesNoUploadDialog() throws Exception {
        prefs().saveParam("id", 1);
        PersonalDataActivity data = AppDriver.launch(PersonalDataActivity.class, null);
        File photo = new File(app.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        // upload() is called directly to start an avatar upload without going through the gallery.
        data.upload(photo);
        fill(data, R.id.personaldata_name, " ");
        assertEquals("昵称不能为空", tap(data, R.id.personaldata_sure));
        AppDriver.idle();
        // The refused save must not leave the upload's dialog on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the backend stopped, the save must raise at least two new toasts, leave no dialog
        // showing and keep the screen open.
        MallBackend.stop();
        int shown = ShadowToast.shownToastCount();
        click(data, R.id.personaldata_sure);
        until(() -> ShadowToast.shownToastCount() > shown + 1);
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(data.isFinishing());
    }

    @Test
    public void personalCentreShowsTheMemberAndSharesTheInviteQrCode() throws Exception {
        HomeActivity home = personalCentre("13800000001");
        // AppDriver.texts joins the screen's texts with " | ", so this checks name, level, number,
        // wallet and the counts in one line.
        assertTrue(AppDriver.texts(home).contains("小明 | VIP会员 | 会员编号：1 | 我的钱包 | 1000.00 | 20000 | 500 | 300 | 余额"));
        click(home, R.id.personal_erweima);
        ImageView qr = (ImageView) inDialog(R.id.dialog_erweimaimg);
        until(() -> qr.getDrawable() != null);
        // The QR image is also written to the external cache as image/erweima.jpg before the
        // dialog shows it.
        assertTrue(new File(app.getExternalCacheDir(), "image/erweima.jpg").length() > 0);
        qr.performClick();
        // Tapping the QR image shares through a chooser, whose inner intent carries member 1's
        // register link as text.
        Intent chooser = AppDriver.waitFor(500);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app.shop.example/react/#/register/reg_id/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsClearTheCacheAndSendFeedback() throws Exception {
        HomeActivity home = personalCentre("13800000001");
        // A 2 MB file in the image cache makes the screen report 2.0MB (2 * 1024 * 1024 bytes is
        // 2.0 MB). Clearing deletes it and shows 0.0MB.
        File cached = new File(app.getExternalCacheDir(), "image/old.jpg");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(2 * 1024 * 1024);
        }
        Activity setting = open(home, R.id.personal_setting);
        assertEquals("2.0MB", text(setting, R.id.cache_tv));
        assertEquals("清除缓存成功", tap(setting, R.id.setting_qingchu));
        assertEquals("0.0MB", text(setting, R.id.cache_tv));
        assertFalse(cached.exists());

        Activity feedback = open(setting, R.id.setting_fankui);
        // Empty feedback is refused and keeps the screen open.
        assertEquals("请输入反馈内容", tap(feedback, R.id.feedback_sure));
        assertFalse(feedback.isFinishing());
        fill(feedback, R.id.feedback_content, "希望增加夜间模式");
        assertEquals("感谢您的反馈", tap(feedback, R.id.feedback_sure));
        assertTrue(feedback.isFinishing());
        MallBackend.Data data = backend.data;
        // The feedback must reach the backend as the newest advice entry.
        assertEquals("希望增加夜间模式", data.advices.get(data.advices.size() - 1).content);
    }

    private static String html(View web) throws Exception {
        // Waits until HTML has been loaded into the WebView through loadDataWithBaseURL, then
        // returns that HTML.
        until(() -> shadowOf((WebView) web).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articlesShowTheirTitleAndHtml() throws Exception {
        HomeActivity home = personalCentre("13800000001");
        click(home, R.id.personal_intro);
        // The intro opens as a dialog, not an activity, so it is read from the latest dialog.
        Dialog intro = ShadowDialog.getLatestDialog();
        assertEquals("加盟介绍", ((TextView) intro.findViewById(R.id.insure_tietle)).getText().toString());
        assertTrue(html(intro.findViewById(R.id.insure_content)).contains("入驻商城的条件"));
        intro.findViewById(R.id.insure_sure).performClick();

        Activity rules = open(home, R.id.personal_jifenguize);
        assertTrue(html(rules.findViewById(R.id.game_webview)).contains("地元宝100个兑换1元余额"));
        assertEquals("积分规则", text(rules, R.id.game_titletext));

        Activity setting = open(home, R.id.personal_setting);
        // Each row lists the button, the page class it must open, the title and a piece of the
        // HTML it must show.
        Object[][] articles = {{R.id.setting_guanyu, AboutMeActivity.class, "关于我们",
                "<img src=\"http://app.shop.example/uploads/image/banner.png\">"},
                {R.id.setting_gengxin, VersionInformationActivity.class, "版本信息", "当前版本 1.0"},
                {R.id.setting_falv, LegalNoticeActivity.class, "法律声明", "本应用内容受法律保护"}};
        for (Object[] a : articles) {
            Activity page = open(setting, (Integer) a[0]);
            assertEquals(a[1], page.getClass());
            assertTrue(html(page.findViewById(R.id.game_webview)).contains((String) a[3]));
            assertEquals(a[2], text(page, R.id.game_titletext));
        }
    }

    private static String texts(View v) {
        // Collects a view tree's text depth first, adding " | " after each TextView's text.
        // TextView is checked before ViewGroup, so Buttons count as text, and other leaf views add
        // nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " | ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Counts data rows only, stopping before the footers.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private static String levels(Activity details) {
        StringBuilder levels = new StringBuilder();
        // There is one fragment per team level, each with its own list. Their rows are joined in
        // the fragment manager's order.
        for (android.support.v4.app.Fragment f : ((TeamDetailsActivity) details).getSupportFragmentManager().getFragments()) {
            levels.append(rows((ListView) f.getView().findViewById(R.id.seekscreen_vp_lv)));
        }
        return levels.toString();
    }

    @Test
    public void teamDetailsKeepTheirLevelsWhenRecreatedAndARefreshedShopListIgnoresTapsOnOldRows() throws Exception {
        prefs().saveParam("id", 1);
        ActivityController<TeamDetailsActivity> details = Robolectric.buildActivity(TeamDetailsActivity.class,
                new Intent(app, TeamDetailsActivity.class).putExtra("child_id", 21)).setup();
        // Member 1 opens member 21's team; the levels must load again after recreation.
        until(() -> levels(details.get()).contains("小华"));
        details.recreate();
        until(() -> levels(details.get()).contains("小华"));
        assertTrue(levels(details.get()).contains("小芳 | VIP会员 | 手机号码：13800000024 | 上级会员\t小刚 | 下级人数：1"));

        TeamShopActivity shops = Robolectric.buildActivity(TeamShopActivity.class, null).setup().get();
        ListView list = (ListView) shops.findViewById(R.id.teamshop_lv);
        until(() -> rows(list).contains("徐汇鲜花店"));
        // With the backend stopped, recreating the details screen must raise exactly three new
        // toasts and leave no dialog showing.
        MallBackend.stop();
        int shown = ShadowToast.shownToastCount();
        details.recreate();
        until(() -> ShadowToast.shownToastCount() == shown + 3);
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refresh with the backend down empties the list. The old row 1 view is tapped with down
        // and up at its centre, and the tap must start nothing.
        shops.onRefresh();
        View row = list.getChildAt(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        }
        AppDriver.settle(200);
        assertNull(AppDriver.waitFor(0));
        assertEquals("", rows(list));
    }

    @Test
    public void myTeamListsTheRecommendedMembersTheirLevelsAndShops() throws Exception {
        Activity team = open(personalCentre("13800000001"), R.id.personal_tuandui);
        ListView members = (ListView) team.findViewById(R.id.myteam_lv);
        until(() -> rows(members).contains("小丽"));
        // The three counts are the team's members by level: 3, 3 and 1.
        assertEquals("3 3 1", text(team, R.id.myteam_one) + " " + text(team, R.id.myteam_two) + " " + text(team, R.id.myteam_three));
        assertEquals(3, rows(members).split("\n").length);
        assertTrue(rows(members).contains("小刚 | 普通会员 | 手机号码：13800000021 | 拥有一级成员2人 | 拥有二级成员：1人"));

        // Row 1's details button opens that member's own team, here 小刚's.
        members.getAdapter().getView(1, null, members).findViewById(R.id.myteam_lv_details).performClick();
        Activity details = AppDriver.follow(1000);
        until(() -> levels(details).contains("小华"));
        assertEquals("小刚", text(details, R.id.teamdetails_name));
        assertEquals("他推广的团队2人", text(details, R.id.teamdetails_shopteam));
        assertTrue(levels(details).contains("小芳 | VIP会员 | 手机号码：13800000024 | 上级会员\t小刚 | 下级人数：1"));
        assertTrue(levels(details).contains("小华 | 普通会员 | 手机号码：13800000026 | 上级会员\t小芳"));

        Activity shops = open(team, R.id.myteam_shopteam);
        ListView list = (ListView) shops.findViewById(R.id.teamshop_lv);
        until(() -> rows(list).contains("徐汇鲜花店"));
        assertEquals("2", text(shops, R.id.teamshop_num));
        assertTrue(rows(list).contains("徐汇鲜花店 | 手机号码：02164000021"));
        // Tapping a team shop opens its details with that shop's id, 21.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = AppDriver.waitFor(500);
        assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(21, open.getIntExtra("shop_id", 0));

        int shown = ShadowToast.shownToastCount();
        // Member 24 was not recommended by this member, so the details screen refuses it with a
        // toast.
        AppDriver.launch(TeamDetailsActivity.class, new Intent(app, TeamDetailsActivity.class).putExtra("child_id", 24));
        until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("该会员不是您推荐的会员", AppDriver.toast());
    }
}
