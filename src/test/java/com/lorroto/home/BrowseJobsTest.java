/*
 * Robolectric tests that drive the mall app's browsing screens against a local MallBackend and
 * check what each screen shows and where it leads. Each test stores a member id and a city in the
 * app's preferences, then launches or builds activities, waits with AppDriver and asserts on
 * views, toasts and started intents. Most navigation is checked by reading the intent the app
 * started, while next() builds the following screen from that intent so a flow can go on. Some
 * tests stop the backend to check that failed loads close their loading dialog and keep their page
 * state. has() asks the backend directly, confirming that a follow or favourite change reached the
 * server.
 */
package com.lorroto.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorroto.AppDriver;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.home.seek.SeekScreenActivity;
import com.lorroto.home.seek.ShopSeekActivity;
import com.lorroto.home.shoping.CommodityClassifyActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.CommodityDtailsFragment;
import com.lorroto.home.shoping.CommodityListAdapter;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.personal.collect.CommodityCollectFragment;
import com.lorroto.personal.collect.MyCollectActivity;
import com.lorroto.personal.collect.ShopCollectFragment;
import com.lorroto.personal.myshop.CommodityInfoResult;
import com.lorroto.start.MainActivity;
import com.lorroto.start.RegisterActivity;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.pullableview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: home tab, city, shops by category, topics, search, shop page, goods details, favourites. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * The app's preferences singleton, shared with the screens under test, so values saved here
     * are what those screens read.
     */
    private PreferencesUtil prefs;

    @Before
    public void setUp() throws Exception {
        // Called before every test; later tests call MallBackend.stop() part way through, and some
        // call this again to get answers back.
        AppDriver.backend();
        prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private void as(int member, String cityId) {
        // Saves the member id and city code under the keys the screens read; member 0 is used
        // elsewhere as the logged-out case.
        prefs.saveParam("id", member);
        prefs.saveParam("city_id", cityId);
    }

    /** The screen the app asked for next, of this class, built as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // Waits up to 1500 ms for the app to ask for a screen and fails on a different class; a
        // missing intent fails at getComponent().
        Intent intent = AppDriver.waitFor(1500);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its first load has begun
        // on return.
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent started() {
        // Pops the next pending started-activity intent from the application's queue, or gives
        // null when none is left; each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Joins the texts of the given views with "/"; name, WeChat and address on the shop page give
     * "羊城茶行/微信：ycch03/地址：…".
     */
    private static String text(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? "/" : "").append(((TextView) a.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // Builds the row's view from the adapter and clicks it with the position also as the id,
        // so the screen's item listener runs as for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String rowText(AdapterView<?> list, int position, int id) {
        // Reads a text from a freshly built row view, not from what is on screen, so rows outside
        // the visible area can be checked too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The rows of a list, less its header and footer views. */
    private static int rows(ListView list) {
        // A ListView with header or footer views reports them in its adapter count, so an adapter
        // of 13 with one footer and no header gives 12 rows.
        return count(list) - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static int count(AdapterView<?> list) {
        return list.getAdapter().getCount();
    }

    private static void seek(Activity a, String word) throws InterruptedException {
        ((EditText) a.findViewById(R.id.shopseek_seekedit)).setText(word);
        // The search button reads the text just set; the wait after it lets the answer arrive
        // before the caller asserts.
        a.findViewById(R.id.shopseek_seek).performClick();
        AppDriver.settle(800);
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared on the object's own runtime class, so an inherited field
        // throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int icon(ImageView v) {
        // Gives the resource id the image's drawable was created from, so icons can be compared
        // with R.mipmap ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Whether the backend's answer to a GET of the path (as the app's hosts name it) holds the text. */
    private static boolean has(String path, String text) throws Exception {
        // The "\A" delimiter makes next() return the whole body in one piece; an empty body throws
        // NoSuchElementException, and the stream is closed by try-with-resources.
        try (Scanner s = new Scanner(new URL("http://app.shop.example" + path).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next().contains(text);
        }
    }

    private HomeActivity home(int member, String city) throws Exception {
        // MainActivity is launched and followed first; only then are the member and city saved and
        // the home screen started.
        AppDriver.launch(MainActivity.class, null);
        AppDriver.follow(10000);
        prefs.saveParam("id", member);
        prefs.saveParam("city", city);
        HomeActivity home = AppDriver.launch(HomeActivity.class, null);
        AppDriver.settle(1200);
        // Discards the intent at the head of the started queue, so the test's own started() calls
        // read what its taps start.
        started();
        return home;
    }

    @Test
    public void homeRowsAndAdvertsOpenTheirTargetsAndTheChosenCityLeadsTheLists() throws Exception {
        HomeActivity home = home(1, "110100");
        ListView shops = view(home, R.id.home_lv);
        // Row 1 of the home list carries shop 2.
        tapRow(shops, 1);
        assertEquals(2, started().getIntExtra("shop_id", 0));
        ViewPager banner = (ViewPager) ((AdBannerRollPagerView) view(home, R.id.home_banner)).getChildAt(0);
        PagerAdapter adverts = banner.getAdapter();
        assertEquals(4, adverts.getCount());
        String[] opens = {ShopDetailsActivity.class.getName(), ShopDetailsActivity.class.getName(),
                CommodityDtailsActivity.class.getName(), SpecialShopActivity.class.getName()};
        // Expected id for each advert in turn; i == 2 reads commodity_id, i == 3 reads topic_id
        // and the rest read shop_id, so advert 1 must open ShopDetailsActivity with shop_id 3.
        int[] ids = {1, 3, 1, 1};
        for (int i = 0; i < 4; i++) {
            ((View) adverts.instantiateItem(banner, i)).performClick();
            Intent target = started();
            assertEquals(opens[i], target.getComponent().getClassName());
            assertEquals(ids[i], target.getIntExtra(i == 2 ? "commodity_id" : i == 3 ? "topic_id" : "shop_id", 0));
        }

        view(home, R.id.home_city).performClick();
        // The city chooser is started for a result; the test builds it from that intent and later
        // hands its result back by hand with receiveResult.
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        DecorationCityChooseActivity choose = Robolectric.buildActivity(DecorationCityChooseActivity.class, ask.intent).setup().get();
        assertEquals("北京市", text(choose, R.id.citychoose_current_location_tv));
        ListView az = view(choose, R.id.citychoose_list);
        // The alphabetical city list has 9 rows and begins with 北京市.
        assertEquals(9, count(az));
        assertEquals("北京市", rowText(az, 0, R.id.sort_city_name));
        ((EditText) view(choose, R.id.citychoose_seek_auto)).setText("州");
        ListView found = view(choose, R.id.citychoose_seek_list);
        assertEquals(2, count(found));
        tapRow(found, 0);
        shadowOf(home).receiveResult(ask.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        AppDriver.settle(1200);
        // After the result the home screen saves 330100 under city_id, shows 杭州市 and reloads its
        // shop list to 3 entries.
        assertEquals("330100", prefs.getParam("city_id", ""));
        assertEquals("杭州市", text(home, R.id.home_city));
        assertEquals(3, count(shops));

        view(home, R.id.home_zhuanti).performClick();
        // Topics list, then one topic's shops: rows() leaves out the list's header and footer, and
        // its second row opens shop 12.
        SpecialActivity topics = next(SpecialActivity.class);
        AppDriver.settle(800);
        tapRow((ListView) view(topics, R.id.special_list), 0);
        SpecialShopActivity topic = next(SpecialShopActivity.class);
        AppDriver.settle(800);
        ListView topicShops = view(topic, R.id.specialshop_lv);
        assertEquals(2, rows(topicShops));
        tapRow(topicShops, 1);
        assertEquals(12, started().getIntExtra("shop_id", 0));

        // A second city change through the search list, to check the home screen takes the new
        // code and name again, here 120100 and 天津市.
        view(home, R.id.home_city).performClick();
        ask = shadowOf(home).getNextStartedActivityForResult();
        choose = Robolectric.buildActivity(DecorationCityChooseActivity.class, ask.intent).setup().get();
        ((EditText) view(choose, R.id.citychoose_seek_auto)).setText("天津");
        tapRow((ListView) view(choose, R.id.citychoose_seek_list), 0);
        shadowOf(home).receiveResult(ask.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        AppDriver.settle(1200);
        assertEquals("120100 天津市", prefs.getParam("city_id", "") + " " + text(home, R.id.home_city));
    }

    @Test
    public void shopsByCategoryFollowTheBrowsingCityAndOpenTheShop() throws Exception {
        HomeActivity home = home(1, "330100");
        view(home, R.id.home_jiameng).performClick();
        // The category button asks for CommodityClassifyActivity with type 1, the shop listing,
        // and the test builds it from that same intent.
        Intent intent = AppDriver.waitFor(1000);
        assertEquals(1, intent.getIntExtra("type", 0));
        CommodityClassifyActivity classify = Robolectric.buildActivity(CommodityClassifyActivity.class, intent).setup().get();
        AppDriver.settle(1200);
        ListView cates = view(classify, R.id.commodityclassify_shop_lv);
        ListView shops = view(classify, R.id.commodityclassify_commodity_lv);
        assertEquals(2, count(cates));
        assertEquals(2, rows(shops));
        assertEquals("西湖龙井茶庄", rowText(shops, 0, R.id.seekscreen_shopname));
        tapRow(cates, 1);
        AppDriver.settle(800);
        // Category 1 has no shops in city 330100, so its list empties; the backend gives "该分类暂无店铺"
        // for it, as the last test checks.
        assertEquals(0, rows(shops));
        tapRow(cates, 0);
        AppDriver.settle(800);
        tapRow(shops, 1);
        // The shop screen is built from the tap's intent and must carry shop_id 12.
        assertEquals(12, next(ShopDetailsActivity.class).getIntent().getIntExtra("shop_id", 0));
    }

    @Test
    public void shopsByCategoryReloadInStepAndStopLoadingWithoutNetworkOrCategories() throws Exception {
        as(1, "330100");
        Intent intent = new Intent().putExtra("type", 1);
        CommodityClassifyActivity classify = AppDriver.launch(CommodityClassifyActivity.class, intent);
        AppDriver.settle(1200);
        ListView cates = view(classify, R.id.commodityclassify_shop_lv);
        ListView shops = view(classify, R.id.commodityclassify_commodity_lv);
        tapRow(cates, 0);
        // A touch on a row while the category reload is still in flight, then a refresh and
        // another touch; afterwards the list must hold the 2 rows of category 0 once.
        AppDriver.touchRow(shops, 1);
        AppDriver.settle(800);
        classify.onRefresh();
        AppDriver.touchRow(shops, 1);
        AppDriver.settle(800);
        assertEquals(2, rows(shops));

        // With the backend down, a category switch and a fresh launch must both end with the
        // loading dialog closed.
        MallBackend.stop();
        tapRow(cates, 1);
        AppDriver.settle(800);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.launch(CommodityClassifyActivity.class, intent);
        AppDriver.settle(800);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a mall without shop categories
        Field none = MallBackend.Data.class.getDeclaredField("shop_cates");
        none.setAccessible(true);
        ((List<?>) none.get(AppDriver.backend().data)).clear();
        classify = AppDriver.launch(CommodityClassifyActivity.class, intent);
        AppDriver.settle(800);
        assertEquals(0, count((ListView) view(classify, R.id.commodityclassify_shop_lv)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFindsShopsAndGoodsKeepsItsHistoryAndSaysWhenNothingIsFound() throws Exception {
        as(1, "330100");
        ShopSeekActivity seek = AppDriver.launch(ShopSeekActivity.class, null);
        AppDriver.settle(800);
        AdapterView<?> labels = view(seek, R.id.shopseek_tuijiangrid);
        ListView history = view(seek, R.id.shopseek_lishigrid);
        assertEquals(3, count(labels));
        // A word with no shop gives a toast, opens no result screen and adds nothing to the
        // history.
        seek(seek, "火锅");
        assertEquals("没有找到相关店铺", AppDriver.toast());
        assertNull(started());
        assertEquals(0, count(history));

        // Tapping recommended label 1 searches for its word, 茶; the result list has 2 shops and
        // its first opens shop 11.
        tapRow(labels, 1);
        SeekScreenActivity result = next(SeekScreenActivity.class);
        assertEquals("茶", result.getIntent().getStringExtra("keywords"));
        AppDriver.settle(1000);
        ListView found = view(result, R.id.seekscreen_vp_lv);
        assertEquals(2, rows(found));
        tapRow(found, 0);
        assertEquals(11, started().getIntExtra("shop_id", 0));
        seek(seek, "龙井");
        seek(seek, "茶");
        // The two searches that found something add two history entries.
        assertEquals(2, count(history));

        seek = AppDriver.launch(ShopSeekActivity.class, null);
        history = view(seek, R.id.shopseek_lishigrid);
        // The newest search comes first in the history of a freshly launched search screen, so the
        // history outlives the activity.
        assertEquals("茶", rowText(history, 0, R.id.shopseek_listbackgroundtext));
        // Deleting row 1 through its own delete button leaves one entry; delete-all needs the
        // confirmation dialog's sure button before it empties the list.
        history.getAdapter().getView(1, null, history).findViewById(R.id.shopseek_listbackground_dele).performClick();
        assertEquals(1, count(history));
        view(seek, R.id.shopseek_deleall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_sure).performClick();
        assertEquals(0, count(history));
        // A further launch still shows no history, so the clearing reaches the stored history and
        // not only the list on screen.
        assertEquals(0, count(AppDriver.launch(ShopSeekActivity.class, null).<ListView>findViewById(R.id.shopseek_lishigrid)));

        // Empties the queue of intents left by the searches above, so the next lookup sees only
        // the coming search.
        while (started() != null) {
            continue;
        }
        view(seek, R.id.shopseek_tv_value).performClick();
        // The kind selector opens a popup whose content is a ListView; row 1 switches the search
        // to goods, which reaches the result screen as type 2.
        ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapRow(kinds, 1);
        seek(seek, "茶");
        result = next(SeekScreenActivity.class);
        assertEquals(2, result.getIntent().getIntExtra("type", 0));
        AppDriver.settle(1000);
        AdapterView<?> goods = view(result, R.id.shopdetails_grid);
        assertEquals(1, count(goods));
        tapRow(goods, 0);
        // The only goods result for 茶 is commodity 23.
        assertEquals(23, started().getIntExtra("commodity_id", 0));
    }

    private static ActivityController<SeekScreenActivity> results(String word, int type) {
        Intent intent = new Intent().putExtra("keywords", word).putExtra("type", type);
        // Builds the result screen straight from an intent with the word and the type, as the
        // search screen would send them.
        return Robolectric.buildActivity(SeekScreenActivity.class, intent).setup();
    }

    @Test
    public void searchResultsShowTheSameWordsResultsWhenRecreated() throws Exception {
        as(1, "330100");
        // recreate() destroys the activity and builds a new one from the same intent; the new one
        // must load the same word's shops and goods.
        ActivityController<SeekScreenActivity> shops = results("茶", 1).recreate();
        ActivityController<SeekScreenActivity> goods = results("茶", 2).recreate();
        AppDriver.settle(1000);
        assertEquals(2, rows((ListView) view(shops.get(), R.id.seekscreen_vp_lv)));
        assertEquals("明前龙井茶", rowText((AdapterView<?>) view(goods.get(), R.id.shopdetails_grid), 0, R.id.commoditycollect_commodityname));
    }

    @Test
    public void searchResultsLeftWhileATabIsLoadingStayQuietWhenTheAnswerComes() throws Exception {
        as(1, "330100");
        MallBackend.stop();
        for (int type = 1; type <= 2; type++) {
            ActivityController<SeekScreenActivity> left = results("茶", type);
            ((ViewPager) view(left.get(), R.id.seekscreen_pager)).setCurrentItem(2);
            left.pause().stop().destroy();
            AppDriver.settle(300);
        }
    }

    @Test
    public void searchResultsAndTopicShopsCloseTheirLoadingDialogWhenTheNetworkFails() throws Exception {
        as(1, "330100");
        MallBackend.stop();
        // Each result type in turn must close its loading dialog once the request fails.
        results("茶", 1);
        AppDriver.settle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshLayout pull = view(results("茶", 2).get(), R.id.refresh_view);
        AppDriver.settle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long t = SystemClock.uptimeMillis();
        // A drag from y = 300 up to y = 50 inside the refresh layout, three events sent by hand;
        // its last child then shows the failed-load text.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 50, 0));
        AppDriver.settle(500);
        assertEquals("加载失败", ((TextView) pull.getChildAt(pull.getChildCount() - 1)).getText().toString());

        // The topic shop screen must also close its dialog when its request fails.
        AppDriver.launch(SpecialShopActivity.class, new Intent().putExtra("topic_id", 1));
        AppDriver.settle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopPageShowsItsThemeContactsAndGoodsPerCategoryAndFollowsTheShop() throws Exception {
        as(1, "440100");
        ShopDetailsActivity shop = AppDriver.launch(ShopDetailsActivity.class, new Intent().putExtra("shop_id", 3));
        AppDriver.settle(1500);
        // The shop's name, WeChat and address, each with its label, joined by text().
        assertEquals("羊城茶行/微信：ycch03/地址：广东省广州市荔湾区芳村大道100号",
                text(shop, R.id.shopdetails_name, R.id.shopdetails_weixin, R.id.shopdetails_address));
        assertEquals(0xffc80005, ((TextView) view(shop, R.id.shopdetails_name)).getCurrentTextColor());
        // Shop 3 has two goods categories, one pager page each; the first page's grid holds one
        // item, whose tap passes the shop owner's member id 2.
        assertEquals(2, ((ViewPager) view(shop, R.id.shopdetails_pager)).getAdapter().getCount());
        AdapterView<?> goods = view(shop, R.id.shopdetails_grid);
        assertEquals(1, count(goods));
        tapRow(goods, 0);
        assertEquals(2, started().getIntExtra("shop_userid", 0));

        ImageView follow = view(shop, R.id.shopdetails_guanzhu);
        // Member 1 already follows shop 3, so the icon starts on guanzhu_true; each tap flips the
        // icon, shows a toast and must change the backend's follow list.
        assertEquals(R.mipmap.guanzhu_true, icon(follow));
        follow.performClick();
        AppDriver.settle(600);
        assertEquals("已取消关注", AppDriver.toast());
        assertEquals(R.mipmap.guanzhu, icon(follow));
        assertFalse(has("/Api/member/shop_collection/member_id/1", "羊城茶行"));
        follow.performClick();
        AppDriver.settle(600);
        assertEquals("关注成功", AppDriver.toast());
        assertEquals(R.mipmap.guanzhu_true, icon(follow));
        assertTrue(has("/Api/member/shop_collection/member_id/1", "羊城茶行"));
    }

    @Test
    public void shopPageWithoutItsInfoDialsNobodyAndGoodsWithoutAPictureShowTheIcon() throws Exception {
        as(1, "440100");
        MallBackend.stop();
        ShopDetailsActivity shop = AppDriver.launch(ShopDetailsActivity.class, new Intent().putExtra("shop_id", 3));
        AppDriver.settle(600);
        // With no shop data loaded the dial button is tapped anyway, and the name stays empty.
        view(shop, R.id.shopdetails_bohao).performClick();
        assertEquals("", text(shop, R.id.shopdetails_name));

        // A goods bean with only id, name and price, so the adapter has no picture to show.
        CommodityInfoResult.DataBeanX.DataBean bare = new Gson().fromJson("{\"id\":9,\"goods_name\":\"新茶\",\"price\":{\"price\":\"&yen;9.00\"}}",
                CommodityInfoResult.DataBeanX.DataBean.class);
        View row = new CommodityListAdapter(shop, Collections.singletonList(bare), R.layout.item_commoditycollect).getView(0, null, null);
        assertEquals("新茶", ((TextView) row.findViewById(R.id.commoditycollect_commodityname)).getText().toString());
        // The row still shows the name and falls back to the launcher icon for the missing
        // picture.
        assertEquals(R.mipmap.ic_launcher, icon((ImageView) row.findViewById(R.id.commoditycollect_commodityimg)));
    }

    @Test
    public void goodsDetailsShowSpecsCommentsPageByPageFavouriteAndShare() throws Exception {
        as(2, "110100");
        CommodityDtailsActivity goods = AppDriver.launch(CommodityDtailsActivity.class,
                new Intent().putExtra("commodity_id", 1).putExtra("type", 1));
        AppDriver.settle(1500);
        int[] shown = {R.id.commoditydetails_property, R.id.commoditydetails_commodityprice, R.id.commoditydetails_yuanjia,
                R.id.commoditydetails_kucunnum};
        // Goods 1 for member 2: name, discount, comment count and the newest comment, joined with
        // "/".
        assertEquals("北京烤鸭礼盒/8.5\t折/商品评价(12)/最新一条好评，第12条", text(goods, R.id.commoditydetails_commodityname,
                R.id.commoditydetails_zhekou, R.id.commoditydetails_commentnum, R.id.commoditydetails_commentcontent));
        // Before a spec is chosen the prices show the range over all specs and the stock is the
        // total.
        assertEquals("一只装/￥88.00-168.00/￥99.00-198.00/库存：70\t件", text(goods, shown));

        view(goods, R.id.commoditydetails_property).performClick();
        Dialog specs = ShadowDialog.getLatestDialog();
        WheelView wheel = specs.findViewById(R.id.property_choose);
        long t = SystemClock.uptimeMillis();
        // 40 dp in pixels; at density 1 the drag goes from y = 80 to y = 40, upward by one such
        // step.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 2 * step, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 0, step, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 0, step, 0));
        AppDriver.idle();
        // After the wheel settles and the choice is confirmed, spec 两只装 shows its own single price
        // and stock.
        specs.findViewById(R.id.property_sure).performClick();
        assertEquals("两只装/￥168.00/￥198.00/库存：20\t件", text(goods, shown));

        ((ViewPager) view(goods, R.id.commoditydetails_pager)).setCurrentItem(1, false);
        AppDriver.idle();
        WebView html = view(goods, R.id.commoditydetails_details_webview);
        // Page 1 loads the goods' HTML description into the WebView through loadDataWithBaseURL.
        assertEquals("<p>北京烤鸭</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        ((ViewPager) view(goods, R.id.commoditydetails_pager)).setCurrentItem(2, false);
        AppDriver.settle(1000);
        LoadMoreListView comments = view(goods, R.id.commoditydetails_comment_lv);
        // Page 2 loads the first 10 of 12 comments.
        assertEquals(10, rows(comments));
        // Reports the whole list as visible and then idle, as when scrolled to the end; advancing
        // the main looper by 2 s lets posted delays run.
        comments.onScroll(comments, 0, count(comments), count(comments));
        comments.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle(800);
        // The second page adds the last 2, and row 11 holds the oldest comment.
        assertEquals(12, rows(comments));
        assertEquals("鸭皮酥脆，第1条", rowText(comments, 11, R.id.comment_content));
        View replied = comments.getAdapter().getView(11, null, comments);
        // Row 11's view is passed back as the recycled view for row 10, and row 10 must hide the
        // reply view, so a recycled row shows no reply it lacks.
        assertEquals(View.GONE, comments.getAdapter().getView(10, replied, comments).findViewById(R.id.comment_reply).getVisibility());

        ImageView favourite = view(goods, R.id.commoditydetails_shoucang);
        assertEquals(R.mipmap.shoucang, icon(favourite));
        favourite.performClick();
        AppDriver.settle(600);
        assertEquals("收藏成功", AppDriver.toast());
        assertEquals(R.mipmap.shoucanghong, icon(favourite));
        // Each favourite tap flips the icon and must add the goods to, then remove them from,
        // member 2's favourites on the backend.
        assertTrue(has("/Api/member/goods_collection/member_id/2", "北京烤鸭礼盒"));
        favourite.performClick();
        AppDriver.settle(600);
        assertEquals(R.mipmap.shoucang, icon(favourite));
        assertFalse(has("/Api/member/goods_collection/member_id/2", "北京烤鸭礼盒"));

        ((ViewPager) view(goods, R.id.commoditydetails_pager)).setCurrentItem(0, false);
        AppDriver.idle();
        view(goods, R.id.commoditydetails_commodityfenxiang).performClick();
        // The share tap starts a chooser; the intent it wraps carries text ending in the goods'
        // path.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/goods_id/1"));
    }

    @Test
    public void goodsDetailsTabsSurviveAFailedCommentLoadHidingRefreshAndRecreation() throws Exception {
        as(2, "110100");
        ActivityController<CommodityDtailsActivity> controller = Robolectric.buildActivity(CommodityDtailsActivity.class,
                new Intent().putExtra("commodity_id", 1).putExtra("type", 1)).setup();
        AppDriver.settle(1500);
        CommodityDtailsActivity goods = controller.get();
        // The backend stops after the first load, so opening the comments tab fails; its loading
        // dialog must still close.
        MallBackend.stop();
        ((ViewPager) view(goods, R.id.commoditydetails_pager)).setCurrentItem(2, false);
        AppDriver.settle(800);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        FragmentManager tabs = goods.getSupportFragmentManager();
        // Hides and then shows each tab, running each transaction at once, so every fragment goes
        // through hidden and shown after the failure.
        for (Fragment tab : tabs.getFragments()) {
            tabs.beginTransaction().hide(tab).commit();
            tabs.executePendingTransactions();
            tabs.beginTransaction().show(tab).commit();
            tabs.executePendingTransactions();
        }

        AppDriver.backend();
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // so this finds the comments tab, page 2.
        CommodityDtailsFragment comments = (CommodityDtailsFragment) tabs.findFragmentByTag("android:switcher:" + R.id.commoditydetails_pager + ":2");
        comments.onRefresh();
        AppDriver.settle(800);
        LoadMoreListView list = view(goods, R.id.commoditydetails_comment_lv);
        // A second refresh and a row touch while it is pending; the list must end with the first
        // page of 10 rows, not repeated.
        comments.onRefresh();
        AppDriver.touchRow(list, 1);
        AppDriver.settle(800);
        assertEquals(10, rows(list));

        // Recreating the activity must bring back the comments tab with its 10 rows.
        controller.recreate();
        AppDriver.settle(1500);
        assertEquals(10, rows((ListView) view(controller.get(), R.id.commoditydetails_comment_lv)));
    }

    @Test
    public void favouritesOpenTheirGoodsAndShopsAndCancelRemovesThem() throws Exception {
        as(1, "110100");
        MyCollectActivity collect = AppDriver.launch(MyCollectActivity.class, null);
        AppDriver.settle(1200);
        AdapterView<?> goods = view(collect, R.id.shopdetails_grid);
        // Member 1 has two favourite goods; the first opens commodity 3, and cancelling the second
        // drops it from the grid and from the backend.
        assertEquals(2, count(goods));
        assertEquals("凤凰单丛茶", rowText(goods, 0, R.id.commoditycollect_commodityname));
        tapRow(goods, 0);
        assertEquals(3, started().getIntExtra("commodity_id", 0));
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.commoditycollect_cancel).performClick();
        AppDriver.settle(600);
        assertEquals("已取消收藏", AppDriver.toast());
        assertEquals(1, count(goods));
        assertFalse(has("/Api/member/goods_collection/member_id/1", "稻香村糕点"));

        ((ViewPager) view(collect, R.id.mycollect_pager)).setCurrentItem(1, false);
        AppDriver.settle(1200);
        ListView shops = view(collect, R.id.seekscreen_vp_lv);
        int before = rows(shops);
        // At least two followed shops, as a count not pinned down exactly; the last row is 王府井百货,
        // shop 2.
        assertTrue(before >= 2);
        assertEquals("王府井百货", rowText(shops, before - 1, R.id.seekscreen_shopname));
        tapRow(shops, before - 1);
        assertEquals(2, started().getIntExtra("shop_id", 0));
        shops.getAdapter().getView(before - 1, null, shops).findViewById(R.id.seekscreen_quxiao).performClick();
        AppDriver.settle(600);
        assertEquals("已取消关注", AppDriver.toast());
        // Cancelling the follow from the row's own button removes one row and removes the shop on
        // the backend.
        assertEquals(before - 1, rows(shops));
        assertFalse(has("/Api/member/shop_collection/member_id/1", "王府井百货"));
    }

    @Test
    public void favouritesThatFailOrRefreshKeepTheirPageShowNoRemovedRowsAndNoLoadingDialog() throws Exception {
        as(1, "110100");
        MyCollectActivity collect = AppDriver.launch(MyCollectActivity.class, null);
        AppDriver.settle(1200);
        FragmentManager tabs = collect.getSupportFragmentManager();
        // Both collection tabs found by their FragmentPagerAdapter tags, positions 0 and 1.
        Fragment goodsTab = tabs.findFragmentByTag("android:switcher:" + R.id.mycollect_pager + ":0");
        ShopCollectFragment shopsTab = (ShopCollectFragment) tabs.findFragmentByTag("android:switcher:" + R.id.mycollect_pager + ":1");
        LoadMoreListView shops = view(collect, R.id.seekscreen_vp_lv);
        MallBackend.stop();
        View pull = goodsTab.getView().findViewById(R.id.refresh_view);
        // With the backend down, a pull on the goods tab and a scroll to the end of the shops tab
        // both request data that cannot come.
        AppDriver.pull(pull, -300);
        shops.onScroll(shops, 0, count(shops), count(shops));
        shops.onScrollStateChanged(shops, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both tabs' page counters must stay at 1 after the failed requests, and the pull view's
        // private loading flag must be false.
        assertEquals("1 1 false", field(goodsTab, "page") + " " + field(shopsTab, "page") + " " + field(pull, "loading"));
        AppDriver.pull(pull, 300);
        AppDriver.settle(300);
        AdapterView<?> goods = view(collect, R.id.shopdetails_grid);
        // After the pull the goods grid must have one child view per adapter item, so no rows stay
        // on screen that the adapter no longer holds.
        assertEquals(count(goods), goods.getChildCount());
        shopsTab.onRefresh();
        // a touch on the second row before the answer comes: the list must know its rows are gone
        long t = SystemClock.uptimeMillis();
        // Down and cancel on the second row's top edge, sent while the refresh is still pending.
        shops.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, shops.getChildAt(1).getTop() + 1, 0));
        shops.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, shops.getChildAt(1).getTop() + 1, 0));

        // each tab alone, so that each has its own loading dialog
        for (Fragment tab : new Fragment[]{new CommodityCollectFragment(), new ShopCollectFragment()}) {
            // A plain FragmentActivity hosts each new fragment in android.R.id.content, so the
            // latest dialog is that fragment's own and must be closed after its failed load.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
            host.getSupportFragmentManager().executePendingTransactions();
            AppDriver.settle(600);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void memberOnlyTapsWhileLoggedOutOpenRegistration() throws Exception {
        // Member 0 is the logged-out case; the points, notice and personal tabs must each start
        // RegisterActivity.
        HomeActivity home = home(0, "110100");
        for (int tab : new int[]{R.id.shouye_jf, R.id.shouye_bm, R.id.shouye_gr}) {
            view(home, tab).performClick();
            assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
        }
        CommodityDtailsActivity goods = AppDriver.launch(CommodityDtailsActivity.class, new Intent().putExtra("commodity_id", 1));
        AppDriver.settle(1200);
        // Favourite, add to cart, buy and message on the goods screen all lead to registration
        // when logged out.
        for (int button : new int[]{R.id.commoditydetails_shoucang, R.id.commoditydetails_jrgwc, R.id.commoditydetails_goumai,
                R.id.commoditydetails_xiaoxi}) {
            view(goods, button).performClick();
            assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
        }
        ShopDetailsActivity shop = AppDriver.launch(ShopDetailsActivity.class, new Intent().putExtra("shop_id", 1));
        // Following a shop when logged out leads to registration as well.
        view(shop, R.id.shopdetails_guanzhu).performClick();
        assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void browsingRulesRefuseWhatTheyCannotServe() throws Exception {
        // Checks the backend's own refusals with direct GETs: a blank keyword, member 0, unknown
        // goods, shop or topic, and a comment page past the last.
        assertTrue(has("/Api/index/search/keywords/%20/type/1", "请输入搜索关键词"));
        assertTrue(has("/Api/goods/collection/member_id/0/goods_id/1", "请先登录"));
        assertTrue(has("/Api/goods/collection/member_id/1/goods_id/99", "商品不存在"));
        assertTrue(has("/Api/shop/collection/member_id/1/shop_id/99", "店铺不存在"));
        assertTrue(has("/Api/index/topic_shop/topic_id/9", "专区不存在"));
        assertTrue(has("/Api/goods/goods_comment/goods_id/1/page/3", "暂无更多评价"));
        // Shop 3's category 3 does not list 陈年普洱, a goods search for 普洱 finds nothing, shop 1's
        // category 1 lists 六必居酱菜, and category 1 in city 330100 has no shops.
        assertFalse(has("/Api/goods/shop_goods/shop_id/3/cate_id/3", "陈年普洱"));
        assertTrue(has("/Api/index/search/keywords/" + URLEncoder.encode("普洱", "UTF-8") + "/type/2", "没有找到相关商品"));
        assertTrue(has("/Api/goods/shop_goods/shop_id/1/cate_id/1", "六必居酱菜"));
        assertTrue(has("/Api/shop/shop_list/cate_id/1/type/2/city/330100", "该分类暂无店铺"));
    }
}
