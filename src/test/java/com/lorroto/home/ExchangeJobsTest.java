/*
 * Drives the app's exchange screens end to end under Robolectric, through AppDriver and its
 * backend, and checks both what the screens show and what the backend holds afterwards. UI helpers
 * click a view and then wait through AppDriver.settle or AppDriver.follow to reach the next
 * screen. HTTP helpers (post, account, stock, status) read backend state, so a test can record a
 * balance or stock, act through the UI, then assert the change. Each read must therefore happen
 * before the action it measures. The static home field is set by pointsArea and reused later in
 * the records test, so that test must open the area through pointsArea first.
 */
package com.lorroto.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorroto.AppDriver;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.cart.OrderSureActivity;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.home.conversionarea.ConversionAreaActivity;
import com.lorroto.home.conversionarea.ConversionRecodeResult;
import com.lorroto.home.experience.ConversionRecordActivity;
import com.lorroto.home.experience.ExperienceAreaActivity;
import com.lorroto.home.experience.ExperienceDetailsActivity;
import com.lorroto.personal.experience.ExperienceCoinActivity;
import com.lorroto.personal.experience.ExperienceCoinDetailsActivity;
import com.lorroto.personal.members_only.ExplainH5Activity;
import com.lorroto.personal.members_only.MembersOnlyActivity;
import com.lorroto.widget.pullableview.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: the points exchange area, exchanging goods for points or coins, exchange records, coins, members club. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test for its effect only; the returned backend is dropped here and
        // fetched again where a test needs it.
        AppDriver.backend();
    }

    /** What the backend holds now (read over HTTP, as the app reads it). */
    private static JsonObject post(String path, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST once the output stream is taken;
        // the form string goes out as the body, UTF-8 encoded.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token. An empty body makes
        // next() throw, and an error status makes getInputStream throw, so a failed read fails the
        // test rather than returning null.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    private static double account(int member, String field) throws Exception {
        // For example, account(1, "amount") posts member_id=1 and returns that member's amount as
        // a double, so callers compare it with a 0.001 tolerance.
        return post("/Api/member/member_account", "member_id=" + member).get(field).getAsDouble();
    }

    private static int stock(String kind, int goods) throws Exception {
        // The kind forms the endpoint name: stock("point", 1) posts goods_id=1 to the point goods
        // info endpoint and returns its goods_number.
        return post("/Api/goods/" + kind + "_goods_info", "goods_id=" + goods).get("goods_number").getAsInt();
    }

    private static HomeActivity personalTab(String mobile, String password) throws Exception {
        HomeActivity home = AppDriver.logIn(mobile, password);
        // Switches the home screen to its personal tab; the short settle lets that tab's views
        // load before a caller clicks in them.
        home.findViewById(R.id.shouye_gr).performClick();
        AppDriver.settle(300);
        return home;
    }

    private static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // Returns whatever screen AppDriver.follow reports within 2 s; exchange passes this result
        // on unchanged.
        return AppDriver.follow(2000);
    }

    private static ListView list(Activity screen, int id) throws Exception {
        // Waits before the lookup so the list has had time to receive its first page.
        AppDriver.settle(800);
        return (ListView) screen.findViewById(id);
    }

    private static int rows(ListView list) {
        // The footer is subtracted so a load-more footer is not counted: 3 goods plus one footer
        // gives 3. The adapter must already be set, which is why rowsOnceShown waits for it.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The list of the area's tab (0 goods, 1 records). */
    private static ListView tabList(ConversionAreaActivity area, int tab) throws Exception {
        // The tag has the form android:switcher:<pager id>:<position>, the tag
        // FragmentPagerAdapter gives each page's fragment. Only tabs 0 and 1 hold this list; tab 2
        // is read as a WebView instead.
        AppDriver.settle(800);
        return (ListView) area.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.conversionarea_btnpager + ":" + tab).getView().findViewById(R.id.conversionarea_vp_lv);
    }

    /** The texts of all the list's rows, as the rows show them. */
    private static String rowTexts(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // Each row is built fresh with no convertView, so the text is what the adapter renders
            // for that item, whether or not the row is on screen. The row must be a ViewGroup for
            // the cast to hold.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            texts(row, out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Visibility is checked on each TextView itself, so a field hidden with GONE or INVISIBLE
        // adds nothing. Every visible text is followed by " | ", which the tests' expected strings
        // rely on.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        // Recursion is depth-first in child order, so texts appear in layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static Activity tapRow(ListView list, int row) throws Exception {
        // No row view is passed; position and id are both the row index, which is enough for an
        // item click listener that reads the position.
        list.performItemClick(null, row, row);
        return AppDriver.follow(2000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Confirms the pay dialog with the password; the toast that answers. */
    private static String pay(Activity payment, String password) throws Exception {
        // Pressing pay opens the password dialog; the latest dialog is taken to be that one.
        payment.findViewById(R.id.payment_sure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_passwords_edit)).setText(password);
        dialog.findViewById(R.id.dialog_passwords_sure).performClick();
        // The settle lets the payment answer arrive before the toast is read. In these tests
        // "111111" is accepted and "000000" is refused.
        AppDriver.settle(600);
        return AppDriver.toast();
    }

    /** From the goods' details: 兑换, then submit the order; the screen that follows (null if refused). */
    private static Activity exchange(Activity details, long wait) throws Exception {
        Activity sure = tap(details, R.id.experiencedetails_conversion);
        // Exchanging must first open the order confirmation screen; only its submit decides
        // refusal or payment.
        assertTrue(sure instanceof OrderSureActivity);
        // The order screen loads before submitting, so sure is pressed on a filled order.
        AppDriver.settle(500);
        sure.findViewById(R.id.ordersure_sure).performClick();
        return AppDriver.follow(wait);
    }

    /**
     * Set by pointsArea and read later by recordsConfirmReceiptOnceAndListCoinExchanges to reach
     * the personal tab.
     */
    private static HomeActivity home;

    /** Leaves the screen as Android does; it must have stopped (onStop reached Activity.onStop). */
    private static void leave(ActivityController<?> screen) {
        final List<Object> stopped = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // A dynamic proxy implements every lifecycle callback. All of them return void, so
        // answering null is valid, and only stops are recorded.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onActivityStopped")) {
                        stopped.add(args[0]);
                    }
                    return null;
                }));
        // Destroy follows pause and stop, as when Android leaves a screen.
        screen.pause().stop().destroy();
        // The list must hold exactly this activity once. A missing stop, a second stop or another
        // activity stopping in between all fail.
        assertEquals(Collections.singletonList(screen.get()), stopped);
    }

    private static ConversionAreaActivity pointsArea() throws Exception {
        home = AppDriver.logIn("13800000001", "123456");
        // Logs in as member 1, then opens the points area from the home screen's exchange entry.
        ConversionAreaActivity area = (ConversionAreaActivity) tap(home, R.id.home_duihuan);
        AppDriver.settle(800);
        return area;
    }

    private static View bannerPage(Activity screen, int id, int position) throws Exception {
        AppDriver.settle(200);
        // The banner's first child is taken as its pager. The position counts the pager's child
        // views, which are the pages it has laid out, not adapter positions.
        ViewGroup pager = (ViewGroup) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
        return pager.getChildAt(position);
    }

    @Test
    public void pointsAreaShowsBannerGoodsRecordsAndRules() throws Exception {
        ConversionAreaActivity area = pointsArea();
        bannerPage(area, R.id.conversionarea_toppager, 0).performClick();
        // The intent that the banner click started, caught within 500 ms.
        Intent article = AppDriver.waitFor(500);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3, article.getIntExtra("article_id", 0));

        // The goods tab lists 3 goods, including one with no stock left (库存：0件).
        assertEquals(3, rows(tabList(area, 0)));
        String shown = rowTexts(tabList(area, 0));
        assertTrue(shown, shown.contains("商品名称：保温杯") && shown.contains("30000天元宝") && shown.contains("库存：0件"));

        ViewPager tabs = (ViewPager) area.findViewById(R.id.conversionarea_btnpager);
        tabs.setCurrentItem(1);
        shown = rowTexts(tabList(area, 1));
        // The records tab lists point exchanges only; the tea was exchanged for coins and appears
        // in the coin records instead.
        assertTrue(shown, shown.contains("雨伞") && shown.contains("100天元宝") && !shown.contains("体验装茶叶"));

        tabs.setCurrentItem(2);
        AppDriver.settle(800);
        // The shown check picks the rules tab's WebView, because ViewPager keeps neighbouring
        // pages attached and their WebViews would match too.
        WebView rules = findWebView(area.getWindow().getDecorView());
        String html = shadowOf(rules).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("天元宝可在兑换区兑换商品") && html.contains("http://app.shop.example/uploads/image/banner.png"));

        // The article screen is then built from the caught intent and must still load its content
        // after closePlainHttp.
        AppDriver.backend().closePlainHttp();
        Activity shownArticle = Robolectric.buildActivity(ArticleActivity.class, article).setup().get();
        AppDriver.settle(500);
        assertEquals("积分规则", text(shownArticle, R.id.game_titletext));
        WebView page = (WebView) shownArticle.findViewById(R.id.game_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("天元宝10000个兑换8元余额"));
        // The article page must not have JavaScript enabled.
        assertFalse(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pointsGoodsTabOutlivesRecreationMorePagesAndTabSwitchesAndTheScreenCanBeLeftWhileLoading() throws Exception {
        // Built directly, without logging in, and recreated once the first page has loaded, to
        // check that the goods tab refills after recreation.
        ActivityController<ConversionAreaActivity> screen = Robolectric.buildActivity(ConversionAreaActivity.class).setup();
        AppDriver.settle(800);
        screen.recreate();
        LoadMoreListView goods = (LoadMoreListView) tabList(screen.get(), 0);
        // Three goods, with the load-more footer excluded by rows.
        assertEquals(3, rows(goods));
        // With first visible item 0, 4 visible and 4 in total, the last item is in view; the idle
        // state then asks for the next page.
        goods.onScroll(goods, 0, 4, 4);
        goods.onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Runs the main looper's tasks that are due within 2 s, so a delayed page request fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle(500);
        ViewPager tabs = (ViewPager) screen.get().findViewById(R.id.conversionarea_btnpager);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        // After leaving the tab and coming back, the first row must still open goods 1.
        assertEquals(1, tapRow(tabList(screen.get(), 0), 0).getIntent().getIntExtra("goods_id", 0));

        tabs.setCurrentItem(1);
        // Leaving while the records tab may still be loading must not throw once the answer
        // arrives during the settle.
        screen.pause().stop().destroy();
        AppDriver.settle(500);
    }

    private static WebView findWebView(View v) {
        // Depth-first, returning the first WebView that is shown, or null if none is.
        if (v instanceof WebView && v.isShown()) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void exchangingForPointsPaysTheShippingFeeAndTakesThePointsAndOneOfTheStock() throws Exception {
        ConversionAreaActivity area = pointsArea();
        // Records the three balances and the stock before exchanging, so each can be checked
        // afterwards by its own change.
        double points = account(1, "return_point"), others = account(1, "point"), amount = account(1, "amount");
        int stock = stock("point", 1);
        Activity details = tapRow(tabList(area, 0), 0);
        AppDriver.settle(600);
        assertEquals("兑换区", text(details, R.id.experiencedetails_title));
        // The details show an 8.00 shipping fee, which is the amount later asked for on payment.
        assertTrue(AppDriver.texts(details).contains("物流费用：8.00"));

        Activity payment = exchange(details, 2000);
        assertTrue(payment instanceof PaymentActivity);
        assertEquals("8.00元", text(payment, R.id.payment_int));
        // A wrong password is refused, and return_point is checked right after to confirm nothing
        // was taken.
        assertEquals("支付密码错误", pay(payment, "000000"));
        assertEquals(points, account(1, "return_point"), 0.001);
        assertEquals("支付成功", pay(payment, "111111"));
        assertTrue(payment.isFinishing());
        // Return points drop by 200, the other points stay the same, and the 8 shipping fee comes
        // from amount.
        assertEquals(points - 200, account(1, "return_point"), 0.001);
        assertEquals(others, account(1, "point"), 0.001);
        assertEquals(amount - 8, account(1, "amount"), 0.001);
        assertEquals(stock - 1, stock("point", 1));
        // The newest point exchange log entry is the cup just exchanged.
        assertEquals("保温杯", post("/Api/goods/exchange_log/type/1", "member_id=1&page=1")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("goods_name").getAsString());
    }

    @Test
    public void anExchangeIsRefusedForTooFewPointsOrCoinsOrNoStock() throws Exception {
        AppDriver.logIn("13800000001", "123456");
        // Each case gives type, goods_id and the expected toast: goods 2 for points is too dear,
        // goods 3 for points has no stock, and goods 2 for coins is too dear.
        String[][] cases = {{"1", "2", "天元宝不足"}, {"1", "3", "库存不足"}, {"2", "2", "体验币不足"}};
        for (String[] c : cases) {
            Intent intent = new Intent().putExtra("type", Integer.parseInt(c[0])).putExtra("goods_id", Integer.parseInt(c[1]));
            Activity details = AppDriver.launch(ExperienceDetailsActivity.class, intent);
            AppDriver.settle(600);
            // A refusal means no payment screen opens within 600 ms, so exchange returns null.
            assertEquals(null, exchange(details, 600));
            assertEquals(c[2], AppDriver.toast());
        }
        // Goods 3 stays at 0, so a refused exchange leaves stock untouched.
        assertEquals(0, stock("point", 3));
    }

    @Test
    public void recordsConfirmReceiptOnceAndListCoinExchanges() throws Exception {
        ConversionAreaActivity area = pointsArea();
        ((ViewPager) area.findViewById(R.id.conversionarea_btnpager)).setCurrentItem(1);
        ListView records = tabList(area, 1);
        ListAdapter adapter = records.getAdapter();
        View umbrella = null;
        for (int i = 0; i < rows(records); i++) {
            ConversionRecodeResult.DataBeanX.DataBean r = (ConversionRecodeResult.DataBeanX.DataBean) adapter.getItem(i);
            View row = adapter.getView(i, null, records);
            // Each row's confirm button is shown only while status is 1 or lower; status 2, for
            // example, hides it.
            assertEquals(r.getStatus() > 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.conversionarea_sure).getVisibility());
            if (r.getId() == 2) {
                umbrella = row;
            }
        }
        assertNotNull(umbrella);
        umbrella.findViewById(R.id.conversionarea_sure).performClick();
        // Cancel in the confirmation dialog must leave the umbrella record at status 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_cancel).performClick();
        AppDriver.settle(300);
        assertEquals(1, status(1, 2));
        // The same row view is clicked again; this time the dialog is confirmed.
        umbrella.findViewById(R.id.conversionarea_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_sure).performClick();
        AppDriver.settle(600);
        assertEquals("确认收货成功", AppDriver.toast());
        assertEquals(2, status(1, 2));
        for (int i = 0; i < rows(records); i++) {
            if (((ConversionRecodeResult.DataBeanX.DataBean) adapter.getItem(i)).getId() == 2) {
                // Rebuilt rows must now hide the confirm button for record 2.
                assertEquals(View.GONE, adapter.getView(i, null, records).findViewById(R.id.conversionarea_sure).getVisibility());
            }
        }
        assertTrue(tapRow(records, 0) instanceof ExperienceDetailsActivity);

        // Uses the home screen kept by pointsArea to reach the coin records through the personal
        // tab.
        home.findViewById(R.id.shouye_gr).performClick();
        AppDriver.settle(300);
        Activity coins = tap(home, R.id.personal_tiyanbi);
        ConversionRecordActivity coinRecords = (ConversionRecordActivity) tap(coins, R.id.experience_record);
        AppDriver.settle(800);
        String shown = rowTexts((ListView) coinRecords.findViewById(R.id.experienceconversion_lv));
        // Coin records show the tea at 30 coins and none of the point exchanges.
        assertTrue(shown, shown.contains("体验装茶叶") && shown.contains("30体验币") && !shown.contains("雨伞"));
    }

    /** Opens the screen with the backend failing the endpoints (404), as a server that can't answer them. */
    private static <T extends Activity> T openFailing(Class<T> cls, String... paths) throws Exception {
        MallBackend backend = AppDriver.backend();
        for (String path : paths) {
            // Each listed route answers 404 for the rest of this opening.
            backend.failRoute(path);
        }
        // Built with a null intent, so the screen runs without any extras.
        return Robolectric.buildActivity(cls, null).setup().get();
    }

    /** The list's rows once its first page has come (the requests of a chain answer one after another), at most 5 s. */
    private static int rowsOnceShown(ListView list) throws InterruptedException {
        // Polls in 50 ms settles, up to 5 s of wall time, until the list has an adapter. If none
        // comes, rows throws.
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            AppDriver.settle(50);
        }
        return rows(list);
    }

    @Test
    public void theExchangeScreensGoOnWhenARequestFails() throws Exception {
        ConversionAreaActivity area = openFailing(ConversionAreaActivity.class, "/Api/goods/point_advert");
        // The goods still arrive when the banner request fails.
        assertEquals(3, rowsOnceShown(tabList(area, 0)));
        ExperienceAreaActivity coinsArea = openFailing(ExperienceAreaActivity.class, "/Api/member/member_account", "/Api/goods/coins_advert");
        // The coin area's goods still arrive when both the account and the banner requests fail.
        assertEquals(2, rowsOnceShown((ListView) coinsArea.findViewById(R.id.experiencearea_lv)));

        MallBackend.stop();
        AppDriver.launch(ExperienceDetailsActivity.class, new Intent().putExtra("goods_id", 1).putExtra("type", 1));
        AppDriver.settle(500);
        // With the backend stopped, a dialog must have been created (otherwise getLatestDialog
        // gives null) and no longer be showing after the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int status(int type, int id) throws Exception {
        // Only page 1 of member 1's log of that type is searched.
        for (com.google.gson.JsonElement e : post("/Api/goods/exchange_log/type/" + type, "member_id=1&page=1").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("status").getAsInt();
            }
        }
        // -1 means the record is not on that first page.
        return -1;
    }

    @Test
    public void experienceCoinsAndTheExperienceAreaExchangeForCoins() throws Exception {
        Activity coins = tap(personalTab("13800000001", "123456"), R.id.personal_tiyanbi);
        assertTrue(coins instanceof ExperienceCoinActivity);
        AppDriver.settle(600);
        double balance = account(1, "exp_coins");
        // The cast drops the fraction, so a balance of 80.0 must read 余额：80币 and not 80.0.
        assertEquals("余额：" + (int) balance + "币", text(coins, R.id.experience_yue));
        assertEquals("小明", text(coins, R.id.experience_username));

        coins.findViewById(R.id.experience_sure).performClick();
        ActivityController<ExperienceAreaActivity> areaScreen = Robolectric.buildActivity(ExperienceAreaActivity.class,
                AppDriver.waitFor(1000)).setup();
        ExperienceAreaActivity area = areaScreen.get();
        ListView goods = list(area, R.id.experiencearea_lv);
        assertEquals(2, rows(goods));
        assertEquals(String.valueOf((int) balance), text(area, R.id.experiencearea_yiyanbi));
        bannerPage(area, R.id.experiencearea_pager, 0).performClick();
        // The coin area's first banner opens with shop_id 3.
        assertEquals(3, AppDriver.waitFor(500).getIntExtra("shop_id", 0));
        area.findViewById(R.id.experiencearea_get).performClick();
        AppDriver.settle(600);
        WebView how = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.insure_content);
        // The help dialog's page must hold the text on how coins are earned; its OK button then
        // closes it.
        assertTrue(shadowOf(how).getLastLoadDataWithBaseURL().data.contains("注册和推荐会员可获得体验币"));
        ShadowDialog.getLatestDialog().findViewById(R.id.insure_sure).performClick();

        Activity details = tapRow(goods, 0);
        AppDriver.settle(600);
        // The tab characters belong to the details' price text as it is rendered.
        assertTrue(AppDriver.texts(details).contains("30\t\t体验币"));
        Activity payment = exchange(details, 2000);
        // The exchange costs 30 coins plus 6.00 paid through the payment screen.
        assertEquals("6.00元", text(payment, R.id.payment_int));
        assertEquals("支付成功", pay(payment, "111111"));
        assertEquals(balance - 30, account(1, "exp_coins"), 0.001);
        leave(areaScreen);

        ActivityController<ExperienceCoinActivity> again = Robolectric.buildActivity(ExperienceCoinActivity.class).setup();
        AppDriver.settle(600);
        // Subtraction happens before concatenation, so a balance of 100 gives "70币".
        assertEquals((int) balance - 30 + "币", text(again.get(), R.id.experience_canconversion));
        // Only a positive whole number followed by 币 is accepted.
        assertTrue(text(again.get(), R.id.experience_conversiontext).matches("[1-9][0-9]*币"));

        ListView log = list(tap(again.get(), R.id.experience_details), R.id.experiencecoindetails_lv);
        // For a balance of 100 this is "兑换 体验装茶叶 | -30 | 积分余额 | 70 | ", the newest row as rowTexts
        // renders it.
        String shown = "兑换 体验装茶叶 | -30 | 积分余额 | " + ((int) balance - 30) + " | ";
        assertTrue(rowTexts(log), rowTexts(log).startsWith(shown));
        assertTrue(rowTexts(log).contains("推荐会员奖励体验币 | 30 | 积分余额 | 80 | "));
        TextView[] signed = {(TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.mywalletdetails_namenum),
                (TextView) log.getAdapter().getView(2, null, log).findViewById(R.id.mywalletdetails_namenum)};
        // Row 0 is the -30 spend and row 2 another entry; each amount must take the exact colour
        // given.
        assertEquals(0xfffe0000, signed[0].getCurrentTextColor());
        assertEquals(0xff98de6e, signed[1].getCurrentTextColor());
        ((LoadMoreListView) log).onScroll(log, 0, 4, 4);
        ((LoadMoreListView) log).onScrollStateChanged(log, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // As in the goods tab, the end-of-list scroll and the looper run make the log request its
        // next page, after which 3 rows must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle(600);
        assertEquals(3, rows(log));
        ExperienceCoinDetailsActivity coinLog = (ExperienceCoinDetailsActivity) log.getContext();
        coinLog.onRefresh();
        // a touch on the second row before the answer comes: the list must know its rows are gone
        long t = SystemClock.uptimeMillis();
        // The cancel ends the gesture without a click, so only the list's touch handling over rows
        // cleared by the refresh is exercised.
        log.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, log.getChildAt(1).getTop() + 1, 0));
        log.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, log.getChildAt(1).getTop() + 1, 0));
        AppDriver.settle(600);
        assertTrue(rowTexts(log), rowTexts(log).startsWith(shown));
        // With the backend stopped, the following load-more request fails.
        MallBackend.stop();
        ((LoadMoreListView) log).onScroll(log, 0, log.getCount(), log.getCount());
        ((LoadMoreListView) log).onScrollStateChanged(log, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle(600);
        // Reads the log's page counter through reflection. Field.get boxes it, so 1 is compared as
        // an Integer: after the refresh and the failed load-more the counter must stay at 1.
        Field page = ExperienceCoinDetailsActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(1, page.get(coinLog));
    }

    @Test
    public void membersClubSellsAHigherRankPaidFromTheBalance() throws Exception {
        HomeActivity home = personalTab("13800000001", "123456");
        home.findViewById(R.id.personal_julebu).performClick();
        ActivityController<MembersOnlyActivity> club = Robolectric.buildActivity(MembersOnlyActivity.class,
                AppDriver.waitFor(1000)).setup();
        MembersOnlyActivity vip = club.get();
        AppDriver.settle(800);
        assertEquals("99.00", text(vip, R.id.menbersonly_vipprice));
        assertEquals("VIP会员", text(vip, R.id.menbersonly_rank));
        vip.findViewById(R.id.menbersonly_vip).performClick();
        AppDriver.settle(500);
        // A member already at VIP is refused with a toast and no payment screen.
        assertEquals("您已是VIP会员，无需购买该等级", AppDriver.toast());
        double amount = account(1, "amount");
        Activity payment = tap(vip, R.id.menbersonly_shop);
        assertEquals("299.00元", text(payment, R.id.payment_int));
        assertEquals("支付成功", pay(payment, "111111"));
        // The business rank costs 299 and is paid from amount.
        assertEquals(amount - 299, account(1, "amount"), 0.001);
        payment = tap(vip, R.id.menbersonly_manager);
        assertEquals("999.00元", text(payment, R.id.payment_int));
        // The manager rank costs 999, which amount no longer covers, so the payment is refused and
        // amount stays where it was.
        assertEquals("余额不足", pay(payment, "111111"));
        assertEquals(amount - 299, account(1, "amount"), 0.001);
        leave(club);
        // A fresh screen reads the rank again, which must now be the business member rank.
        MembersOnlyActivity after = AppDriver.launch(MembersOnlyActivity.class, null);
        AppDriver.settle(800);
        assertEquals("商家会员", text(after, R.id.menbersonly_rank));

        Activity explain = tap(after, R.id.menbersonly_quanyi);
        assertTrue(explain instanceof ExplainH5Activity);
        AppDriver.settle(600);
        // The rights button opens the explanation page titled with the VIP explanation.
        assertEquals("VIP会员说明", text(explain, R.id.game_titletext));
    }
}
