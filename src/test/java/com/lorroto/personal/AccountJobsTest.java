package com.lorroto.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroto.AppDriver;
import com.lorroto.Infos;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.personal.data.PersonalDataActivity;
import com.lorroto.personal.myteam.MyTeamActivity;
import com.lorroto.personal.myteam.TeamDetailsActivity;
import com.lorroto.personal.myteam.TeamShopActivity;
import com.lorroto.personal.set.AboutMeActivity;
import com.lorroto.personal.set.DealPasswordActivity;
import com.lorroto.personal.set.FeedbackActivity;
import com.lorroto.personal.set.LegalNoticeActivity;
import com.lorroto.personal.set.LoginPasswordActivity;
import com.lorroto.personal.set.ResetDealPasswordActivity;
import com.lorroto.personal.set.SetPasswordActivity;
import com.lorroto.personal.set.SettingActivity;
import com.lorroto.personal.set.VersionInformationActivity;
import com.lorroto.start.FindPasswordActivity;
import com.lorroto.start.LoginActivity;
import com.lorroto.start.MainActivity;
import com.lorroto.start.RegisterActivity;
import com.lorroto.start.ResetPasswordActivity;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: register, passwords, pay password, personal data, personal centre, feedback, settings, articles, team. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private MallBackend backend;
    private Context app;
    private PrintStream stdout;
    /** What the backend printed: its SMS messages among it. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        app = RuntimeEnvironment.getApplication();
        stdout = System.out;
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

    /** The last SMS code the backend sent to the mobile, as the member reads it on the phone. */
    private String sms(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + "\\D*(\\d{6})").matcher(new String(printed.toByteArray(), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(app);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The first run imports the city list that the region choosers read. */
    private static void firstRun() throws Exception {
        AppDriver.launch(MainActivity.class, null);
        AppDriver.follow(10000);
    }

    private LoginActivity tryLogIn(String mobile, String password) {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        type(login, R.id.login_username, mobile);
        type(login, R.id.login_userpassword, password);
        click(login, R.id.login_login);
        return login;
    }

    private HomeActivity logIn(String mobile, String password) throws Exception {
        tryLogIn(mobile, password);
        HomeActivity home = (HomeActivity) AppDriver.follow(5000);
        assertNotNull("log in as " + mobile, home);
        return home;
    }

    /** The home screen's personal-centre tab (logged in), its screens started from there. */
    private HomeActivity personalCentre(String mobile, String password) throws Exception {
        HomeActivity home = logIn(mobile, password);
        AppDriver.settle(800);
        click(home, R.id.shouye_gr);
        AppDriver.settle(800);
        return home;
    }

    @Test
    public void registerWithAnSmsCodeAndARegionThenLogIn() throws Exception {
        firstRun();
        click(AppDriver.launch(LoginActivity.class, null), R.id.login_register);
        RegisterActivity reg = (RegisterActivity) AppDriver.follow(1000);

        type(reg, R.id.register_username, "1390000");
        click(reg, R.id.register_getyzm);
        assertEquals("您输入的手机号码不正确", AppDriver.toast());
        type(reg, R.id.register_username, "13900000099");
        click(reg, R.id.register_getyzm);
        AppDriver.settle(800);
        assertEquals("验证码已发送，请查收", AppDriver.toast());
        assertFalse(reg.findViewById(R.id.register_getyzm).isEnabled());
        assertTrue(text(reg, R.id.register_getyzm).endsWith("秒后重新获取"));

        click(reg, R.id.register_sure);
        assertEquals("请输入验证码", AppDriver.toast());
        type(reg, R.id.register_yzm, sms("13900000099"));
        type(reg, R.id.register_password, "abc123");
        type(reg, R.id.register_againpassword, "abc123");
        click(reg, R.id.register_sure);
        assertEquals("请选择地区", AppDriver.toast());
        click(reg, R.id.register_arrdess);
        clickInDialog(R.id.btn_confirm);
        assertEquals("东城区", text(reg, R.id.register_area));
        click(reg, R.id.register_sure);
        AppDriver.settle(800);
        assertEquals("注册成功", AppDriver.toast());
        assertTrue(reg.isFinishing());

        logIn("13900000099", "abc123");
        assertEquals("110101", prefs().getParam("area", ""));
        assertEquals("普通会员", prefs().getParam("rank_name", ""));
    }

    @Test
    public void registerRefusesAWrongCodeATakenMobileAndUnequalPasswords() throws Exception {
        firstRun();
        RegisterActivity reg = AppDriver.launch(RegisterActivity.class, null);
        click(reg, R.id.register_arrdess);
        clickInDialog(R.id.btn_confirm);
        type(reg, R.id.register_username, "13900000088");
        click(reg, R.id.register_getyzm);
        AppDriver.settle(800);
        String code = sms("13900000088");
        String[][] tries = {{"13900000088", code.equals("000000") ? "111111" : "000000", "abc123", "验证码错误"},
                {"13900000088", code, "abc124", "两次输入的密码不一致"}, {"13800000001", code, "abc123", "该手机号已注册"}};
        for (String[] t : tries) {
            type(reg, R.id.register_username, t[0]);
            type(reg, R.id.register_yzm, t[1]);
            type(reg, R.id.register_password, "abc123");
            type(reg, R.id.register_againpassword, t[2]);
            click(reg, R.id.register_sure);
            AppDriver.settle(600);
            assertEquals(t[3], AppDriver.toast());
            assertFalse(reg.isFinishing());
        }
        tryLogIn("13900000088", "abc123");
        assertNull(AppDriver.waitFor(1500));
        assertEquals("用户不存在", AppDriver.toast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        click(AppDriver.launch(LoginActivity.class, null), R.id.login_wangji);
        FindPasswordActivity find = (FindPasswordActivity) AppDriver.follow(1000);
        type(find, R.id.findpassword_username, "13800000023");
        click(find, R.id.findpassword_getyzm);
        AppDriver.settle(800);
        assertEquals("验证码已发送，请查收", AppDriver.toast());
        String code = sms("13800000023");
        type(find, R.id.findpassword_yzm, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.findpassword_sure);
        ResetPasswordActivity reset = (ResetPasswordActivity) AppDriver.follow(1000);
        type(reset, R.id.resetpassword_password, "newpass");
        type(reset, R.id.resetpassword_againpassword, "newpass");
        click(reset, R.id.resetpassword_sure);
        AppDriver.settle(600);
        assertEquals("验证码错误", AppDriver.toast());

        reset = AppDriver.launch(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class)
                .putExtra("mobile", "13800000023").putExtra("mobile_code", code));
        type(reset, R.id.resetpassword_password, "newpass");
        type(reset, R.id.resetpassword_againpassword, "newpass");
        click(reset, R.id.resetpassword_sure);
        AppDriver.settle(600);
        clickInDialog(R.id.dialog_findpassword_sure);
        assertTrue(reset.isFinishing());

        tryLogIn("13800000023", "123456");
        assertNull(AppDriver.waitFor(1500));
        assertEquals("密码错误", AppDriver.toast());
        logIn("13800000023", "newpass");
        assertEquals(23, prefs().getParam("id", 0));
    }

    @Test
    public void loginPasswordChangesOnlyWithTheRightOldOne() throws Exception {
        HomeActivity home = personalCentre("13800000025", "123456");
        click(home, R.id.personal_setting);
        SettingActivity setting = (SettingActivity) AppDriver.follow(1000);
        click(setting, R.id.setting_setpassword);
        SetPasswordActivity set = (SetPasswordActivity) AppDriver.follow(1000);
        click(set, R.id.setpassword_login);
        LoginPasswordActivity change = (LoginPasswordActivity) AppDriver.follow(1000);

        click(change, R.id.loginpassword_sure);
        assertEquals("新密码不能为空", AppDriver.toast());
        type(change, R.id.loginpassword_oldpassword, "654321");
        type(change, R.id.loginpassword_password, "777777");
        type(change, R.id.loginpassword_againpassword, "777777");
        click(change, R.id.loginpassword_sure);
        AppDriver.settle(600);
        assertEquals("原密码错误", AppDriver.toast());
        type(change, R.id.loginpassword_oldpassword, "123456");
        click(change, R.id.loginpassword_sure);
        AppDriver.settle(600);
        clickInDialog(R.id.dialog_findpassword_sure);
        assertTrue(change.isFinishing());
        assertEquals("777777", prefs().getParam("password", ""));

        tryLogIn("13800000025", "123456");
        assertNull(AppDriver.waitFor(1500));
        logIn("13800000025", "777777");
    }

    private static void typeInDialog(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void payPasswordSetFromThePayDialogThenPaysTheOrder() throws Exception {
        logIn("13800000021", "123456");
        PaymentActivity pay = AppDriver.launch(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("order_id", "91").putExtra("price", "45.00").putExtra("type", 0));
        click(pay, R.id.payment_sure);
        typeInDialog(R.id.dialog_passwords_edit, "121212");
        clickInDialog(R.id.dialog_passwords_sure);
        AppDriver.settle(600);
        assertEquals("支付密码错误", AppDriver.toast());

        click(pay, R.id.payment_sure);
        clickInDialog(R.id.dialog_passwords_set);
        DealPasswordActivity deal = (DealPasswordActivity) AppDriver.follow(1000);
        type(deal, R.id.dealpassword_username, "13800000001");
        click(deal, R.id.dealpassword_getyzm);
        AppDriver.settle(600);
        assertEquals("手机号码与当前账号不符", AppDriver.toast());
        assertNull(sms("13800000001"));
        type(deal, R.id.dealpassword_username, "13800000021");
        click(deal, R.id.dealpassword_getyzm);
        AppDriver.settle(600);
        type(deal, R.id.dealpassword_yzm, sms("13800000021"));
        click(deal, R.id.dealpassword_sure);
        ResetDealPasswordActivity reset = (ResetDealPasswordActivity) AppDriver.follow(1000);
        type(reset, R.id.resetdealpassword_password, "121212");
        type(reset, R.id.resetdealpassword_againpassword, "121212");
        click(reset, R.id.resetdealpassword_sure);
        AppDriver.settle(600);
        clickInDialog(R.id.dialog_findpassword_sure);
        assertTrue(reset.isFinishing());

        click(pay, R.id.payment_sure);
        typeInDialog(R.id.dialog_passwords_edit, "121212");
        clickInDialog(R.id.dialog_passwords_sure);
        AppDriver.settle(600);
        assertEquals("支付成功", AppDriver.toast());
        assertTrue(pay.isFinishing());
        HomeActivity home = AppDriver.launch(HomeActivity.class, null);
        AppDriver.settle(600);
        click(home, R.id.shouye_gr);
        AppDriver.settle(600);
        assertEquals("55.00", text(home, R.id.personal_balance));
    }

    @Test
    public void personalDataWithANewAvatarShowsInThePersonalCentre() throws Exception {
        firstRun();
        logIn("13800000022", "123456");
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        AppDriver.settle(800);
        click(home, R.id.shouye_gr);
        AppDriver.settle(600);
        assertEquals("小丽", text(home, R.id.personal_username));
        click(home, R.id.personal_ziliao);
        homeScreen.pause().stop();
        PersonalDataActivity data = (PersonalDataActivity) AppDriver.follow(1000);
        assertEquals("北京市", text(data, R.id.personaldata_province));
        assertEquals("海淀区", text(data, R.id.personaldata_area));

        type(data, R.id.personaldata_name, " ");
        click(data, R.id.personaldata_sure);
        AppDriver.settle(600);
        assertEquals("昵称不能为空", AppDriver.toast());
        assertFalse(data.isFinishing());

        type(data, R.id.personaldata_name, "丽丽");
        type(data, R.id.personaldata_email, "lili@example.com");
        type(data, R.id.personaldata_detailsadress, "芳村大道8号");
        type(data, R.id.personaldata_num, "510370");
        click(data, R.id.personaldata_adress);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_year)).setSeletion(provinceIndex("广东省"));
        AppDriver.idle();
        clickInDialog(R.id.btn_confirm);
        assertEquals("广州市", text(data, R.id.personaldata_city));
        String county = text(data, R.id.personaldata_area);

        click(data, R.id.personaldata_head_image);
        clickInDialog(R.id.photo_tv);
        ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, AppDriver.waitFor(100).getAction());
        File photo = new File(app.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri picked = Uri.parse("content://gallery.example/images/7");
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(java.util.Collections.singletonList(MediaStore.Images.Media.DATA));
        gallery.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(data.getContentResolver()).setCursor(picked, gallery);
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        click(data, R.id.personaldata_sure);
        AppDriver.settle(1500);
        assertEquals("操作成功", AppDriver.toast());
        assertTrue(data.isFinishing());
        String face = (String) prefs().getParam("face", "");
        assertTrue(face, face.matches("http://app.shop.example/uploads/image/up\\d+\\.jpg"));

        homeScreen.restart().resume();
        AppDriver.settle(600);
        assertEquals("丽丽", text(home, R.id.personal_username));
        data = AppDriver.launch(PersonalDataActivity.class, null);
        assertEquals("广东省", text(data, R.id.personaldata_province));
        assertEquals(county, text(data, R.id.personaldata_area));
        assertEquals("lili@example.com", text(data, R.id.personaldata_email));

        logIn("13800000022", "123456");
        assertEquals("丽丽", prefs().getParam("username", ""));
        assertEquals(face, prefs().getParam("face", ""));
        assertEquals("440000", prefs().getParam("province", ""));
    }

    private int provinceIndex(String name) {
        Cursor c = new Infos(app).getReadableDatabase().query("chengshiinfo", new String[]{"citynm"},
                "weaidshi = '0' and weaidxian = '0'", null, null, null, null);
        int i = 0;
        while (c.moveToNext() && !c.getString(0).equals(name)) {
            i++;
        }
        c.close();
        return i;
    }

    @Test
    public void personalCentreShowsTheMemberAndSharesTheInviteQrCode() throws Exception {
        HomeActivity home = personalCentre("13800000001", "123456");
        assertEquals("小明", text(home, R.id.personal_username));
        assertEquals("VIP会员", text(home, R.id.personal_vip));
        assertEquals("会员编号：1", text(home, R.id.personal_vipnum));
        assertEquals("1000.00", text(home, R.id.personal_balance));
        assertEquals("500", text(home, R.id.personal_yifan));
        assertEquals("2000", text(home, R.id.personal_daifan));
        assertEquals("300", text(home, R.id.personal_chubei));

        click(home, R.id.personal_erweima);
        AppDriver.settle(1500);
        assertTrue(new File(app.getExternalCacheDir(), "image/erweima.jpg").length() > 0);
        View qr = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_erweimaimg);
        assertNotNull(((android.widget.ImageView) qr).getDrawable());
        qr.performClick();
        Intent chooser = AppDriver.waitFor(500);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app.shop.example/react/#/register/reg_id/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void settingsClearTheCacheAndSendFeedback() throws Exception {
        HomeActivity home = personalCentre("13800000001", "123456");
        File cached = new File(app.getExternalCacheDir(), "image/old.jpg");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(2 * 1024 * 1024);
        }
        click(home, R.id.personal_setting);
        SettingActivity setting = (SettingActivity) AppDriver.follow(1000);
        assertEquals("2.0MB", text(setting, R.id.cache_tv));
        click(setting, R.id.setting_qingchu);
        assertEquals("清除缓存成功", AppDriver.toast());
        assertEquals("0.0MB", text(setting, R.id.cache_tv));
        assertFalse(cached.exists());

        click(setting, R.id.setting_fankui);
        FeedbackActivity feedback = (FeedbackActivity) AppDriver.follow(1000);
        click(feedback, R.id.feedback_sure);
        AppDriver.settle(600);
        assertEquals("请输入反馈内容", AppDriver.toast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.feedback_content, "希望增加夜间模式");
        click(feedback, R.id.feedback_sure);
        AppDriver.settle(600);
        assertEquals("感谢您的反馈", AppDriver.toast());
        assertTrue(feedback.isFinishing());
        MallBackend.Data data = backend.data;
        assertEquals("希望增加夜间模式", data.advices.get(data.advices.size() - 1).content);
    }

    @Test
    public void articlesShowTheirTitleAndHtml() throws Exception {
        HomeActivity home = personalCentre("13800000001", "123456");
        click(home, R.id.personal_intro);
        AppDriver.settle(600);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertEquals("加盟介绍", ((TextView) intro.findViewById(R.id.insure_tietle)).getText().toString());
        assertTrue(html((WebView) intro.findViewById(R.id.insure_content)).contains("入驻商城的条件"));
        intro.findViewById(R.id.insure_sure).performClick();

        click(home, R.id.personal_jifenguize);
        Activity rules = AppDriver.follow(1000);
        AppDriver.settle(600);
        assertEquals("积分规则", text(rules, R.id.game_titletext));
        assertTrue(html((WebView) rules.findViewById(R.id.game_webview)).contains("地元宝100个兑换1元余额"));

        click(home, R.id.personal_setting);
        SettingActivity setting = (SettingActivity) AppDriver.follow(1000);
        Object[][] articles = {{R.id.setting_guanyu, AboutMeActivity.class, "关于我们",
                "<img src=\"http://app.shop.example/uploads/image/banner.png\">"},
                {R.id.setting_gengxin, VersionInformationActivity.class, "版本信息", "当前版本 1.0"},
                {R.id.setting_falv, LegalNoticeActivity.class, "法律声明", "本应用内容受法律保护"}};
        for (Object[] a : articles) {
            click(setting, (Integer) a[0]);
            Activity page = AppDriver.follow(1000);
            assertEquals(a[1], page.getClass());
            AppDriver.settle(600);
            assertEquals(a[2], text(page, R.id.game_titletext));
            assertTrue(html((WebView) page.findViewById(R.id.game_webview)).contains((String) a[3]));
        }
    }

    /** The texts of a row, top to bottom. */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " | ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void myTeamListsTheRecommendedMembersTheirLevelsAndShops() throws Exception {
        HomeActivity home = personalCentre("13800000001", "123456");
        click(home, R.id.personal_tuandui);
        MyTeamActivity team = (MyTeamActivity) AppDriver.follow(1000);
        AppDriver.settle(1000);
        assertEquals("3", text(team, R.id.myteam_one));
        assertEquals("3", text(team, R.id.myteam_two));
        assertEquals("1", text(team, R.id.myteam_three));
        ListView members = (ListView) team.findViewById(R.id.myteam_lv);
        assertEquals(3, members.getCount() - members.getFooterViewsCount());
        View gang = row(members, "小刚");
        assertTrue(texts(gang).contains("拥有一级成员2人"));
        assertTrue(texts(gang).contains("拥有二级成员：1人"));

        gang.findViewById(R.id.myteam_lv_details).performClick();
        TeamDetailsActivity details = (TeamDetailsActivity) AppDriver.follow(1000);
        AppDriver.settle(1200);
        assertEquals("小刚", text(details, R.id.teamdetails_name));
        assertEquals("他推广的团队2人", text(details, R.id.teamdetails_shopteam));
        StringBuilder levels = new StringBuilder();
        for (android.support.v4.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) f.getView().findViewById(R.id.seekscreen_vp_lv);
            for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
                levels.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
            }
        }
        assertTrue(levels.toString(), levels.toString().contains("小芳 | VIP会员 | 手机号码：13800000024 | 上级会员\t小刚 | 下级人数：1"));
        assertTrue(levels.toString(), levels.toString().contains("小军"));
        assertTrue(levels.toString(), levels.toString().contains("小华 | 普通会员 | 手机号码：13800000026 | 上级会员\t小芳"));

        click(team, R.id.myteam_shopteam);
        TeamShopActivity shops = (TeamShopActivity) AppDriver.follow(1000);
        AppDriver.settle(800);
        assertEquals("2", text(shops, R.id.teamshop_num));
        ListView list = (ListView) shops.findViewById(R.id.teamshop_lv);
        assertTrue(texts(row(list, "海淀鲜花店")).contains("手机号码：01062000021"));
        list.performItemClick(row(list, "海淀鲜花店"), 1, 1);
        Intent open = AppDriver.waitFor(500);
        assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(21, open.getIntExtra("shop_id", 0));
    }

    @Test
    public void teamDetailsRefuseAMemberOutsideTheTeam() throws Exception {
        prefs().saveParam("id", 1);
        AppDriver.launch(TeamDetailsActivity.class, new Intent(app, TeamDetailsActivity.class).putExtra("child_id", 24));
        AppDriver.settle(800);
        assertEquals("该会员不是您推荐的会员", AppDriver.toast());
    }
}
