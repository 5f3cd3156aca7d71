/*
 * Robolectric tests that drive the shop-owner screens of the app: applying for a shop, the my-shop
 * page, shelving goods, editing the shop, adding or editing goods, and offline trade. Each test
 * first calls member(), which runs the first-launch screen and then writes the member id, shop id
 * and city into preferences. Screens are then launched through AppDriver, and until() polls them
 * while the looper settles. Results are read from toasts, view text and the rows of backend.data,
 * which field() and row() reach by reflection. A Geocoder shadow answers place lookups from a
 * static list, and a content provider registered under the media-store authority serves pictures
 * from the uploads folder.
 */
package com.lorroto.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroto.AppDriver;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.backend.ShopOwner;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.joinshop.JoinShopActivity;
import com.lorroto.personal.deal.DealActivity;
import com.lorroto.personal.myshop.AddCommodityActivity;
import com.lorroto.personal.myshop.CommodityInfoResult;
import com.lorroto.personal.myshop.LatAdressActivity;
import com.lorroto.personal.myshop.MyShopActivity;
import com.lorroto.personal.myshop.ShopEditingActivity;
import com.lorroto.start.MainActivity;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.proxy.SelectPhotoActivity;
import com.lorroto.widget.pullableview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop owner's jobs: open a shop, my shop, goods on and off the shelf, edit the shop, add or edit goods, offline trade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopOwnerJobsTest.Places.class)
public class ShopOwnerJobsTest {
    /**
     * Folder the pictures come from: the "backend.data" system property, or "stubs/backend/data"
     * when it is unset, plus "uploads". Gallery rows point into it, and photo() copies shop.png
     * from it into the camera's output file.
     */
    private static final File PICTURES = new File(System.getProperty("backend.data", "stubs/backend/data"), "uploads");
    /**
     * Set in setUp and set again by tests that stop the backend. row(), balance() and lastLog()
     * read whichever backend it holds at the time.
     */
    private MallBackend backend;

    /** The device's geocoder places, as a test sets them. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so it is shared by every shadowed Geocoder. setUp clears it so that a place
         * added by one test cannot answer lookups in the next.
         */
        static final List<Address> places = new ArrayList<>();

        /**
         * Keeps list order and matches by substring of the feature name. For example, a place
         * named "北京路步行街" matches a search for "北京路". Because the size check sits inside the
         * condition, the loop still visits every place once max is reached but adds nothing more.
         * A max of 0 gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (a.getFeatureName().contains(name) && found.size() < max) {
                    found.add(a);
                }
            }
            return found;
        }
    }

    /** The device's media store: three gallery pictures; a scanned camera file stays where it is. */
    public static class Gallery extends ContentProvider {
        /**
         * Ignores the uri, projection, selection and sort order. Every query gets the same cursor:
         * one DATA column holding three absolute paths, in the order shop.png, banner.png,
         * face.png.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String name : new String[]{"shop.png", "banner.png", "face.png"}) {
                c.addRow(new Object[]{new File(PICTURES, name).getAbsolutePath()});
            }
            return c;
        }

        /**
         * Ignores the method name and wraps the argument path as a file Uri under EXTRA_STREAM. A
         * scanned file therefore comes back at the path it was given, not copied anywhere.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returns true so the provider stays registered. The remaining overrides only fill out
         * ContentProvider's abstract methods: writes change nothing and report 0 rows.
         */
        public boolean onCreate() { return true; }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Registering Gallery under MediaStore.AUTHORITY makes media-store queries and calls in the
     * app reach the provider above instead of the device's.
     */
    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Places.places.clear();
    }

    private static PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** After a first run (the city list), the member with their shop (0: none) is logged in. */
    private static void member(int id, int shopId, String city) throws InterruptedException {
        // The first launch is followed for up to 10 s before anything is saved, so the preferences
        // are written only after the first-run screen (the city list) has had its turn.
        AppDriver.launch(MainActivity.class, null);
        AppDriver.follow(10000);
        prefs().saveParam("id", id);
        prefs().saveParam("shop_id", shopId);
        prefs().saveParam("city", city);
    }

    private static HomeActivity home() throws InterruptedException {
        // The home screen counts as ready once its open-shop button exists.
        HomeActivity home = AppDriver.launch(HomeActivity.class, null);
        until(() -> view(home, R.id.home_kaidian) != null);
        return home;
    }

    private static HomeActivity personalTab() throws InterruptedException {
        HomeActivity home = home();
        // Switches to the personal tab, then waits for its my-shop entry to appear.
        click(home, R.id.shouye_gr);
        until(() -> view(home, R.id.personal_dianpu) != null);
        return home;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round and settles the looper 40 ms per round, for at
        // most 8000 ms. On timeout it returns quietly, so the assertion that follows is the one
        // that fails. A condition that is already true costs no settling at all.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppDriver.settle(40);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Object screen, int id) {
        // Accepts an Activity, a Dialog or otherwise a View; any other object throws
        // ClassCastException. The unchecked cast to T means a wrong widget type only fails where
        // the caller assigns the result.
        return (T) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id));
    }

    private static void click(Object screen, int id) {
        // Throws NullPointerException when no view has the id, which makes a missing control fail
        // the test at once.
        view(screen, id).performClick();
    }

    private static String tap(Object screen, int id) throws InterruptedException {
        // The toast count is taken before the click, so only a toast raised by this click ends the
        // wait. If none comes within 8 s, the method still returns whatever AppDriver.toast()
        // gives.
        int shown = ShadowToast.shownToastCount();
        click(screen, id);
        until(() -> ShadowToast.shownToastCount() > shown);
        return AppDriver.toast();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next() throws InterruptedException {
        // Waits at most 2 s for the screen that was started, much shorter than the 10 s allowed
        // for the first run in member().
        return (T) AppDriver.follow(2000);
    }

    private static void type(Object screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    private static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static Dialog dialog(int id) {
        // Searches from the newest shown dialog back to the oldest, so when several dialogs hold
        // the same id the latest one wins. Returns null if none holds it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void loaded(Object screen, String name) throws InterruptedException {
        // A list that has been created but is still empty counts as not loaded. A non-list field
        // only has to be non-null.
        until(() -> {
            Object v = field(screen, name);
            return v != null && !(v instanceof List && ((List<?>) v).isEmpty());
        });
    }

    private static void choose(Activity a, int opener, int index) {
        // Shorthand for the single-wheel property picker, with its own wheel and confirm ids.
        choose(a, opener, R.id.property_choose, index, R.id.property_sure);
    }

    private static void choose(Activity a, int opener, int wheel, int index, int sure) {
        // Opens the picker, moves its wheel, and idles the main looper so the selection listener
        // runs before confirming. The wheel's dialog and the confirm button's dialog are looked up
        // separately, since they may belong to different dialogs.
        click(a, opener);
        ((WheelView) view(dialog(wheel), wheel)).setSeletion(index);
        AppDriver.idle();
        click(dialog(sure), sure);
    }

    /** Takes a photo for the picture view `id`: the camera writes the file it was given. */
    private static void photo(Activity a, int id) throws Exception {
        // Chooses the camera entry in the picture dialog and reads the EXTRA_OUTPUT Uri the screen
        // put on the camera intent. It copies shop.png to that path and delivers RESULT_OK with
        // null data, so the screen has to take the picture from the Uri it chose itself.
        click(a, id);
        click(dialog(R.id.camera_tv), R.id.camera_tv);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(PICTURES, "shop.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Picks the first `count` gallery pictures for the picture grid `id` through SelectPhotoActivity. */
    private static void gallery(Activity a, int id, int count) {
        GridView grid = view(a, id);
        // The add tile is taken to be the last grid cell. With no pictures yet the count is 1, so
        // add is 0.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        click(dialog(R.id.photo_tv), R.id.photo_tv);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Builds the picker activity from the very intent the screen started and taps its first
        // count cells. Only the picker's result code, with null data, goes back to the screen.
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, pick.intent).setup().get();
        GridView photos = view(select, R.id.select_photo_grid);
        for (int i = 0; i < count; i++) {
            photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, i);
        }
        click(select, R.id.select_photo_done);
        shadowOf(a).receiveResult(pick.intent, shadowOf(select).getResultCode(), null);
    }

    private static MyShopActivity myShop() throws InterruptedException {
        // The page is ready once its goods grid has an adapter.
        MyShopActivity shop = AppDriver.launch(MyShopActivity.class, null);
        until(() -> grid(shop) != null && grid(shop).getAdapter() != null);
        return shop;
    }

    private static GridView grid(MyShopActivity shop) {
        return view(shop, R.id.shopdetails_grid);
    }

    /**
     * Finds the first item with that goods name. The row view is newly built by getView with no
     * recycled view, and so is not the one on screen. Returns null when no item matches.
     */
    private static View goods(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CommodityInfoResult.DataBeanX.DataBean) grid.getAdapter().getItem(i)).getGoods_name().equals(name)) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        return null;
    }

    private static int shelf(View row) {
        // The resource id the shelf button's drawable was created from. Tests compare it with
        // R.mipmap.shangjia to tell which shelf state the row shows.
        return shadowOf(((ImageButton) view(row, R.id.commoditymanage_shangxiajia)).getDrawable()).getCreatedFromResId();
    }

    /** Drags a pull-to-refresh layout by `dp` (down: a refresh, up: more) and lets go. */
    private static boolean loadingDialogShown() {
        // Looks only at the newest dialog. An older dialog that is still showing goes unnoticed.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // Looks only at fields declared on the object's own runtime class, not inherited ones.
            // A missing field becomes an IllegalStateException, which lets field() be used inside
            // lambdas.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Same lookup as field(), but exceptions are passed on to the test.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private Object row(String list, int id) {
        // Linear scan of the named list in backend.data. The (int) cast unboxes the id, so a row
        // whose id is null throws. Returns null when nothing matches.
        for (Object o : (List<?>) field(backend.data, list)) {
            if ((int) field(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    private BigDecimal balance(String list, int id, String name) {
        // Reads a BigDecimal balance, such as reserve_point, from the row's account object.
        return field(field(row(list, id), "account"), name);
    }

    private String lastLog(String list, int id) {
        // Reads entry 0 of the account's logs and joins its field, amount and message with spaces.
        // After the trade test's payment of 50 this gives "reserve_point -50 " followed by the
        // message.
        Object log = ((List<?>) field(field(row(list, id), "account"), "logs")).get(0);
        return field(log, "field") + " " + field(log, "amount") + " " + field(log, "message");
    }

    private static String sizes(Object goods) {
        // Counts of the spec, pictures and imgs lists, joined with spaces. For example, "2 2 1"
        // means two specs, two pictures and one image.
        return ((List<?>) field(goods, "spec")).size() + " " + ((List<?>) field(goods, "pictures")).size() + " "
                + ((List<?>) field(goods, "imgs")).size();
    }

    @Test
    public void openAShopInFourSteps() throws Exception {
        // Member 1 with no shop walks all four steps: filling the form, waiting for review,
        // signing the contract and opening the shop.
        member(1, 0, "110100");
        click(home(), R.id.home_kaidian);
        JoinShopActivity join = next();
        until(() -> view(join, R.id.joinshop_suer) != null);
        // The form fragment's company-nature list must be loaded before its picker can be opened
        // by choose().
        loaded(join.getSupportFragmentManager().getFragments().get(0), "companyclassifylist");
        type(join, R.id.joinshop_companyname, "北京鸭王餐饮有限公司");
        // Submitting with only the company name filled in is refused with the name-required toast.
        assertEquals("请填写您的真实姓名", tap(join, R.id.joinshop_suer));
        type(join, R.id.joinshop_name, "小明");
        type(join, R.id.joinshop_tel, "13800000001");
        type(join, R.id.joinshop_detailsadress, "东长安街1号");
        // The area picker uses its own wheel and confirm ids. Index 1 turns out to be the district
        // shown in the assertion below.
        choose(join, R.id.joinshop_adress, R.id.id_day, 1, R.id.btn_confirm);
        choose(join, R.id.joinshop_companyclassify, 1);
        type(join, R.id.joinshop_companyscale, "50");
        type(join, R.id.joinshop_reg_fund, "100万");
        type(join, R.id.joinshop_email, "duck@example.cn");
        choose(join, R.id.joinshop_shopclassify, 0);
        choose(join, R.id.joinshop_shopcateclassify, 0);
        type(join, R.id.joinshop_shehuidaima, "91110101MA01ABCD1X");
        assertEquals("西城区 私营企业 食品特产", text(join, R.id.joinshop_area) + " " + text(join, R.id.joinshop_companyclassify)
                + " " + text(join, R.id.joinshop_shopcateclassify));
        // All five document pictures go through the camera path.
        for (int id : new int[]{R.id.joinshop_zhuzhi_image, R.id.joinshop_nashui_image, R.id.joinshop_zhizhao_image,
                R.id.joinshop_zhengmian_image, R.id.joinshop_fanmian_image}) {
            photo(join, id);
        }
        assertEquals("提交成功", tap(join, R.id.joinshop_suer));
        AppDriver.settle(200);
        assertTrue(AppDriver.texts(join).contains("资料审核中，请耐心等待"));
        // Launching the join screen again shows the review step, judged by its title.
        JoinShopActivity review = AppDriver.launch(JoinShopActivity.class, null);
        until(() -> text(review, R.id.joinshop_title).equals("审核"));
        assertEquals("审核", text(review, R.id.joinshop_title));

        // Approval is done on the backend side. From then on the join screen opens at the contract
        // step.
        assertTrue(ShopOwner.approve(backend, 1));
        JoinShopActivity sign = AppDriver.launch(JoinShopActivity.class, null);
        until(() -> view(sign, R.id.joinshop_three_hetong) != null);
        // The approved shop's name already shows on the my-shop page before the contract is
        // signed.
        MyShopActivity approved = AppDriver.launch(MyShopActivity.class, null);
        until(() -> text(approved, R.id.myshop_name).length() > 0);
        assertEquals("北京鸭王餐饮有限公司", text(approved, R.id.myshop_name));
        click(sign, R.id.joinshop_three_hetong);
        Dialog contract = dialog(R.id.joinshop_three_content);
        WebView web = view(contract, R.id.joinshop_three_content);
        // The contract dialog loads its HTML through loadDataWithBaseURL. The test checks that the
        // contract heading and an absolute upload picture address are both in that HTML.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("商家加盟合同") && html.contains("http://app.mall-service.example/uploads/image/banner.png"));
        ((CheckBox) view(contract, R.id.joinshop_three_agreed)).setChecked(true);
        click(contract, R.id.joinshop_three_sure_agreed);
        click(sign, R.id.joinshop_three_sure);
        type(sign, R.id.joinshop_three_name, "小红");
        type(sign, R.id.joinshop_three_companyname, "北京鸭王餐饮有限公司");
        // The signer's name differs from the applicant's name, so signing is refused until it is
        // typed again to match.
        assertEquals("姓名或公司名称与申请资料不符", tap(sign, R.id.joinshop_three_sure));
        type(sign, R.id.joinshop_three_name, "小明");
        click(sign, R.id.joinshop_three_sure);
        until(() -> view(sign, R.id.joinshop_four_sure) != null);
        click(sign, R.id.joinshop_four_sure);
        MyShopActivity shop = next();
        until(() -> text(shop, R.id.myshop_name).length() > 0);
        assertEquals("北京鸭王餐饮有限公司 地址：北京市市辖区西城区东长安街1号", text(shop, R.id.myshop_name) + " " + text(shop, R.id.myshop_address));
        // The shop id the app saved in preferences must equal the shop_id the backend set on
        // member 1's row.
        assertEquals(prefs().getParam("shop_id", 0), field(row("members", 1), "shop_id"));
    }

    /** Member 1's application, as register leaves it, at the given status (1: under review). */
    @SuppressWarnings("unchecked")
    private void application(int status) throws Exception {
        // Builds the nested Application type through its private no-argument constructor. The form
        // comes from a flat key/value array read two entries at a time. The row is appended
        // straight to the backend's applications list.
        Constructor<?> make = Class.forName(ShopOwner.class.getName() + "$Application").getDeclaredConstructor();
        make.setAccessible(true);
        Object a = make.newInstance();
        MallBackend.Form form = new MallBackend.Form();
        String[] fields = {"type", "1", "cate_id", "1", "company_name", "北京鸭王餐饮有限公司", "contact_name", "小明",
                "contact_tel", "13800000001", "area", "110102", "address", "东长安街1号"};
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        set(a, "member_id", 1);
        set(a, "status", status);
        set(a, "form", form);
        ((List<Object>) field(backend.data, "applications")).add(a);
    }

    /** The join screen, once it has shown the step of the backend's reply (the back button is set up with it). */
    private static ActivityController<JoinShopActivity> stepShown(ActivityController<JoinShopActivity> c) throws InterruptedException {
        // The back button gets its listener together with the step, so waiting for it means the
        // backend's reply was handled. The assertion makes a timeout fail here rather than later.
        until(() -> view(c.get(), R.id.joinshop_back).hasOnClickListeners());
        assertTrue(view(c.get(), R.id.joinshop_back).hasOnClickListeners());
        AppDriver.idle();
        return c;
    }

    /** Holds the backend's answers until the latch is counted down, at most 2 s (under the app's 2.5 s timeout). */
    private CountDownLatch hold() {
        // Puts a task on the backend's executor that waits on the latch. await returns a boolean,
        // so the lambda is a Callable. The 2 s bound ends the task even if the latch is never
        // counted down.
        CountDownLatch hold = new CountDownLatch(1);
        ExecutorService server = field(backend, "executor");
        server.submit(() -> hold.await(2, TimeUnit.SECONDS));
        return hold;
    }

    private static ActivityController<JoinShopActivity> join() throws InterruptedException {
        // Builds the join screen through setup and returns it once its step is shown.
        return stepShown(Robolectric.buildActivity(JoinShopActivity.class, null).setup());
    }

    private static ViewGroup steps(Activity join) {
        // The container the step fragment is placed in. Its child count shows how many step views
        // are present.
        return view(join, R.id.joinshop_fragment);
    }

    @Test
    public void theJoinFormKeepsThePictureBeingTakenWhenRecreatedAndIsSentOverHttps() throws Exception {
        // Covers two things: a picture result delivered to a recreated screen, and a form
        // submitted after plain HTTP is closed.
        member(1, 0, "110100");
        ActivityController<JoinShopActivity> c = join();
        click(c.get(), R.id.joinshop_zhuzhi_image);
        click(dialog(R.id.photo_tv), R.id.photo_tv);
        // The gallery option must ask for the external images content Uri.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(c.get()).getNextStartedActivityForResult().intent.getData());
        click(c.get(), R.id.joinshop_nashui_image);
        click(dialog(R.id.camera_tv), R.id.camera_tv);
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(PICTURES, "shop.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        CountDownLatch hold = hold();
        // With the backend's answers held, the camera result reaches the new instance before its
        // step reply does. Even so, the file must end up on the rebuilt fragment's
        // tax_certificate_pic field.
        c.recreate().get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        hold.countDown();
        stepShown(c);
        // Exactly one step view is present after recreation.
        assertEquals(1, steps(c.get()).getChildCount());
        assertEquals(new File(out.getPath()), field(c.get().getSupportFragmentManager().findFragmentById(R.id.joinshop_fragment), "tax_certificate_pic"));
        loaded(c.get().getSupportFragmentManager().findFragmentById(R.id.joinshop_fragment), "companyclassifylist");
        int[] fields = {R.id.joinshop_companyname, R.id.joinshop_name, R.id.joinshop_tel, R.id.joinshop_detailsadress,
                R.id.joinshop_companyscale, R.id.joinshop_reg_fund, R.id.joinshop_email, R.id.joinshop_shehuidaima};
        String[] typed = {"北京鸭王餐饮有限公司", "小明", "13800000001", "东长安街1号", "50", "100万", "duck@example.cn", "91110101MA01ABCD1X"};
        for (int i = 0; i < fields.length; i++) {
            type(c.get(), fields[i], typed[i]);
        }
        choose(c.get(), R.id.joinshop_adress, R.id.id_day, 1, R.id.btn_confirm);
        for (int picker : new int[]{R.id.joinshop_companyclassify, R.id.joinshop_shopclassify, R.id.joinshop_shopcateclassify}) {
            choose(c.get(), picker, 0);
        }
        for (int id : new int[]{R.id.joinshop_zhuzhi_image, R.id.joinshop_zhizhao_image, R.id.joinshop_zhengmian_image, R.id.joinshop_fanmian_image}) {
            photo(c.get(), id);
        }
        // With plain HTTP closed, a success toast proves the submission went over HTTPS.
        backend.closePlainHttp();
        assertEquals("提交成功", tap(c.get(), R.id.joinshop_suer));
    }

    @Test
    public void theJoinScreenShowsItsStepOnceAfterStoppingOrRecreationAndNoneForAnUnmappedStatus() throws Exception {
        // Member 2 owns shop 3. Stopping the screen while the answers are held checks that the
        // reply still shows step four, and only once, after restart.
        member(2, 3, "440100");
        CountDownLatch hold = hold();
        ActivityController<JoinShopActivity> c = Robolectric.buildActivity(JoinShopActivity.class, null).setup();
        c.pause().saveInstanceState(new Bundle()).stop();
        hold.countDown();
        stepShown(c).restart().resume();
        until(() -> view(c.get(), R.id.joinshop_four_sure) != null);
        assertEquals("开通店铺", text(c.get(), R.id.joinshop_title));

        prefs().saveParam("id", 1);
        // An application with status 2 leaves the step container empty, and the back button still
        // finishes the screen.
        application(2);
        JoinShopActivity join = join().get();
        assertEquals(0, steps(join).getChildCount());
        click(join, R.id.joinshop_back);
        assertTrue(join.isFinishing());

        application(1);
        assertTrue(ShopOwner.approve(backend, 1));
        ActivityController<JoinShopActivity> sign = join();
        // Recreating at the contract step must still leave exactly one step view.
        stepShown(sign.recreate());
        assertEquals(1, steps(sign.get()).getChildCount());
        click(sign.get(), R.id.joinshop_three_sure);
        type(sign.get(), R.id.joinshop_three_name, "小明");
        type(sign.get(), R.id.joinshop_three_companyname, "北京鸭王餐饮有限公司");
        ((CheckBox) view(sign.get(), R.id.joinshop_three_check)).setChecked(true);
        backend.closePlainHttp(); // the names go only over https
        click(sign.get(), R.id.joinshop_three_sure);
        until(() -> view(sign.get(), R.id.joinshop_four_sure) != null);
        // After signing over HTTPS only, the title shows the open-shop step and exactly one step
        // view is present.
        assertEquals("开通店铺 1", text(sign.get(), R.id.joinshop_title) + " " + steps(sign.get()).getChildCount());
    }

    @Test
    public void theJoinScreensLoadingDialogsCloseWhenARequestFailsAndEmptyPickersStayShut() throws Exception {
        member(1, 0, "110100");
        String[] routes = {"/api/shop/company_nature", "/api/shop/shop_cate"};
        int[] pickers = {R.id.joinshop_companyclassify, R.id.joinshop_shopcateclassify};
        for (int i = 0; i < routes.length; i++) {
            // Makes one list route fail, then checks that the loading dialog is closed once the
            // error toast appears.
            backend.failRoute(routes[i]);
            int shown = ShadowToast.shownToastCount();
            JoinShopActivity join = join().get();
            until(() -> ShadowToast.shownToastCount() > shown);
            AppDriver.idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertFalse(loading.isShowing());
            click(join, pickers[i]);
            // The newest dialog is still the closed loading dialog, so the picker with an empty
            // list opened nothing.
            assertEquals(loading, ShadowDialog.getLatestDialog());
        }

        application(1);
        assertTrue(ShopOwner.approve(backend, 1));
        JoinShopActivity sign = join().get();
        // With the backend stopped, opening the contract shows a toast and leaves the latest
        // dialog closed.
        MallBackend.stop();
        int shown = ShadowToast.shownToastCount();
        click(sign, R.id.joinshop_three_hetong);
        until(() -> ShadowToast.shownToastCount() > shown);
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myShopShowsTheShopAndAGoodsTabPerCategory() throws Exception {
        member(2, 3, "440100");
        // Seeds shop 3 with theme 1, area 440103 and a street address. The address line is built
        // from the province, city and area names plus the street.
        Object seeded = row("shops", 3);
        set(seeded, "theme", 1);
        set(seeded, "area", "440103");
        set(seeded, "address", "芳村大道100号");
        click(personalTab(), R.id.personal_dianpu);
        MyShopActivity shop = next();
        until(() -> grid(shop) != null && grid(shop).getAdapter() != null);
        assertEquals("地址：广东省广州市荔湾区芳村大道100号", text(shop, R.id.myshop_address));
        // Theme 1 colours the shop name #c80005.
        assertEquals(Color.parseColor("#c80005"), ((TextView) view(shop, R.id.myshop_name)).getCurrentTextColor());
        assertEquals(2, ((ViewPager) view(shop, R.id.myshop_pager)).getAdapter().getCount());
        assertTrue(goods(grid(shop), "凤凰单丛茶") != null && goods(grid(shop), "陈年普洱") != null);

        click(shop, R.id.myshop_tuiguang);
        // Promoting the shop starts a chooser. The wrapped share intent's text ends with shop id
        // 3.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app.mall.example/react/#/shop/shop_id/3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void myShopGoodsTabsOutliveRecreationAndAFailingNetwork() throws Exception {
        // Making category 41 a top-level row shows that its tab survives recreation. The h900dp
        // qualifier gives a taller screen.
        member(2, 3, "440100");
        set(row("goods_cates", 41), "parent_id", 0);
        ActivityController<MyShopActivity> screen = Robolectric.buildActivity(MyShopActivity.class).setup();
        until(() -> grid(screen.get()) != null && grid(screen.get()).getAdapter() != null);
        screen.recreate();
        MyShopActivity shop = screen.get();
        until(() -> grid(shop) != null && grid(shop).getAdapter() != null && goods(grid(shop), "凤凰单丛茶") != null);
        AppDriver.settle(300);
        // The tag format FragmentPagerAdapter gives its fragments, here for page 0 of the pager.
        Fragment tab = shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myshop_pager + ":0");
        GridView grid = view(tab.getView(), R.id.shopdetails_grid);
        assertTrue(goods(grid, "凤凰单丛茶") != null);

        MallBackend.stop();
        PullToRefreshLayout pull = view(tab.getView(), R.id.refresh_view);
        // A pull of -300 with the backend stopped has to end its loading state and leave the tab
        // on page 1.
        AppDriver.pull(pull, -300);
        until(() -> !(boolean) field(pull, "loading"));
        assertEquals(1, (int) field(tab, "page"));
        AppDriver.pull(pull, 300);
        AppDriver.settle(300);
        // After the 300 pull, the grid shows a child for every adapter item.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        ((ViewPager) view(shop, R.id.myshop_pager)).setCurrentItem(1, false);
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());
    }

    @Test
    public void aGoodsGoesOnOrOffTheShelfAndOnlyItsOwnRowFollows() throws Exception {
        member(2, 3, "440100");
        GridView grid = grid(myShop());
        // Two rows are compared, so the test can show that toggling one goods does not change the
        // other's icon.
        View tea = goods(grid, "凤凰单丛茶"), puer = goods(grid, "陈年普洱");
        int teaWas = shelf(tea), puerWas = shelf(puer);
        String said = tap(tea, R.id.commoditymanage_shangxiajia);
        assertNotEquals(teaWas, shelf(tea));
        assertEquals(puerWas, shelf(puer));
        // The shangjia icon goes with the on-shelf toast and backend status 0. Any other icon goes
        // with the off-shelf toast and status 1.
        assertEquals(shelf(tea) == R.mipmap.shangjia ? "商品已上架 0" : "商品已下架 1", said + " " + field(row("goods", 3), "status"));
        // Goods 4 keeps the status that matches its icon from before the tap.
        assertEquals(puerWas == R.mipmap.shangjia ? 0 : 1, (int) field(row("goods", 4), "status"));
    }

    @Test
    public void editingTheShopSavesItAndTheShopPageShowsIt() throws Exception {
        member(2, 3, "440100");
        click(myShop(), R.id.myshop_bianji);
        ShopEditingActivity edit = next();
        loaded(edit, "zhutilist");
        type(edit, R.id.shop_name, "羊城茶行旗舰店");
        type(edit, R.id.shop_weixin, "yc888");
        type(edit, R.id.shop_tel, "020-81000003");
        // A landline number is refused before anything is saved.
        assertEquals("输入的手机号码不正确", tap(edit, R.id.shopedit_sure));
        type(edit, R.id.shop_tel, "13800000002");
        choose(edit, R.id.shopedit_adress, R.id.id_day, 1, R.id.btn_confirm);
        assertEquals("越秀区", text(edit, R.id.shopedit_area));
        choose(edit, R.id.shopedit_zhuti, 1);
        assertEquals("天空蓝", text(edit, R.id.shopedit_zhuti));

        // The geocoder shadow will return this place for a search containing "北京路", with latitude
        // 23.125 and longitude 113.269.
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("北京路步行街");
        place.setAddressLine(0, "广东省广州市越秀区北京路100号");
        place.setLatitude(23.125);
        place.setLongitude(113.269);
        Places.places.add(place);
        click(edit, R.id.shopedit_detailsadress);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        LatAdressActivity lat = Robolectric.buildActivity(LatAdressActivity.class, pick.intent).setup().get();
        type(lat, R.id.latadress_edit, "北京路");
        click(lat, R.id.latadress_seek);
        ListView found = view(lat, R.id.latadress_lv);
        until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // The place picker's result code and intent are passed back to the editing screen by hand.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(lat).getResultCode(), shadowOf(lat).getResultIntent());
        assertEquals("广东省广州市越秀区北京路100号", text(edit, R.id.shopedit_detailsadress));
        photo(edit, R.id.shopedit_head_image);
        // The row is fetched before saving. The assertions after saving therefore hold only if the
        // backend updates this same object.
        Object saved = row("shops", 3);
        loaded(edit, "logo");

        assertEquals("保存成功", tap(edit, R.id.shopedit_sure));
        assertTrue(edit.isFinishing());
        // Theme index 1 is saved as theme 2, along with the picked coordinates.
        assertEquals("23.125 113.269 2", field(saved, "latitude") + " " + field(saved, "longitude") + " " + field(saved, "theme"));
        assertTrue(((String) field(saved, "logo")).startsWith("up"));
        MyShopActivity shop = myShop();
        assertEquals("羊城茶行旗舰店 微信：yc888 电话：13800000002 地址：广东省广州市越秀区北京路100号",
                text(shop, R.id.myshop_name) + " " + text(shop, R.id.myshop_weixin) + " " + text(shop, R.id.myshop_tel)
                        + " " + text(shop, R.id.myshop_address));
    }

    @Test
    public void savingTheShopSendsTheAddressAfterItsCityAndAreaNames() throws Exception {
        member(2, 3, "440100");
        // In both cases the typed address is just the province-and-city or province-city-and-area
        // prefix. The shop is saved with an empty street address.
        for (String address : new String[]{"广东省广州市", "广东省广州市荔湾区"}) {
            ShopEditingActivity edit = AppDriver.launch(ShopEditingActivity.class, null);
            loaded(edit, "zhutilist");
            type(edit, R.id.shop_tel, "13800000002");
            type(edit, R.id.shopedit_detailsadress, address);
            assertEquals("保存成功", tap(edit, R.id.shopedit_sure));
            assertEquals("", field(row("shops", 3), "address"));
        }

        set(row("shops", 3), "area", "");
        ShopEditingActivity noArea = AppDriver.launch(ShopEditingActivity.class, null);
        loaded(noArea, "zhutilist");
        type(noArea, R.id.shop_tel, "13800000002");
        assertEquals("请选择店铺地区", tap(noArea, R.id.shopedit_sure));
    }

    @Test
    public void shopEditingLeavesNoLoadingDialogWhenARequestFails() throws Exception {
        member(2, 3, "440100");
        // Three failure points: the backend stopped before launch, the theme route failing, and
        // the backend stopped before saving. Each is checked after 600 ms.
        MallBackend.stop();
        AppDriver.launch(ShopEditingActivity.class, null);
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());

        backend = AppDriver.backend();
        backend.failRoute("/Api/shop/shop_theme");
        AppDriver.launch(ShopEditingActivity.class, null);
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());

        AppDriver.backend();
        ShopEditingActivity edit = AppDriver.launch(ShopEditingActivity.class, null);
        loaded(edit, "zhutilist");
        type(edit, R.id.shop_tel, "13800000002");
        MallBackend.stop();
        click(edit, R.id.shopedit_sure);
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());
    }

    @Test
    public void addingAndEditingAGoodsPutsItInTheShopWithItsSpecsAndPictures() throws Exception {
        member(2, 3, "440100");
        click(myShop(), R.id.myshop_addcommodity);
        AddCommodityActivity add = next();
        loaded(add, "cateNames");
        ListView specs = view(add, R.id.addcommodity_shuxing);
        // The first spec row is removed through its delete button before two rows are filled in.
        click(specs.getAdapter().getView(0, null, specs), R.id.addcommodity_deleshuxing);
        for (int i = 0; i < 2; i++) {
            View spec = specs.getAdapter().getView(i, null, specs);
            // Spec prices of 50 and 95 later appear as the row's price range "￥50-95".
            type(spec, R.id.addcommodity_beforeprice, i == 0 ? "60" : "110");
            type(spec, R.id.addcommodity_price, i == 0 ? "50" : "95");
            type(spec, R.id.addcommodity_standard, i == 0 ? "一盒" : "两盒");
            type(spec, R.id.addcommodity_num, "20");
        }
        gallery(add, R.id.addcommodity_gv, 2);
        gallery(add, R.id.addcommodity_image_gv, 1);
        assertEquals("请填写商品名称", tap(add, R.id.addcommodity_sure));
        type(add, R.id.addcommodity_name, "英德红茶");
        type(add, R.id.addcommodity_yunfei, "6");
        type(add, R.id.addcommodity_indroduce, "新茶上市");
        // Index 1 on the third category wheel gives the category shown below, stored as cate_id
        // 32.
        choose(add, R.id.addcommodity_classify, R.id.commodityclassify_three, 1, R.id.choose_commodityclassify);
        assertEquals("普洱茶", text(add, R.id.addcommodity_classify));
        assertEquals("添加成功", tap(add, R.id.addcommodity_sure));
        assertTrue(add.isFinishing());

        GridView grid = grid(myShop());
        View goods = goods(grid, "英德红茶");
        assertEquals("￥50-95", text(goods, R.id.commoditymanage_commodityprice));
        // Keeps the id of the last goods with the new name, or 0 if there is none.
        int id = 0;
        for (Object g : (List<?>) field(backend.data, "goods")) {
            id = "英德红茶".equals(field(g, "goods_name")) ? (int) field(g, "id") : id;
        }
        Object saved = row("goods", id);
        // Two specs, two pictures from the first gallery pick and one from the second, and
        // category 32.
        assertEquals("2 2 1 32", sizes(saved) + " " + field(saved, "cate_id"));

        click(goods, R.id.commoditymanage_editing);
        AddCommodityActivity edit = next();
        until(() -> text(edit, R.id.addcommodity_name).length() > 0);
        assertEquals("英德红茶 普洱茶 6", text(edit, R.id.addcommodity_name) + " " + text(edit, R.id.addcommodity_classify)
                + " " + text(edit, R.id.addcommodity_yunfei));
        type(edit, R.id.addcommodity_name, "英德红茶(特级)");
        assertEquals("修改成功", tap(edit, R.id.addcommodity_sure));
        // Renaming keeps the spec and picture counts unchanged.
        assertEquals("英德红茶(特级) 2 2 1", field(saved, "goods_name") + " " + sizes(saved));
    }

    @Test
    public void theGoodsCategoryChoiceSurvivesATopCategoryWithoutSubcategories() throws Exception {
        member(2, 3, "440100");
        set(row("goods_cates", 31), "parent_id", 4);
        set(row("goods_cates", 32), "parent_id", 4);
        AddCommodityActivity add = AppDriver.launch(AddCommodityActivity.class, new Intent().putExtra("type", "1"));
        loaded(add, "cateNames");
        choose(add, R.id.addcommodity_classify, R.id.commodityclassify_two, 1, R.id.choose_commodityclassify);
        assertEquals("乌龙茶", text(add, R.id.addcommodity_classify));
        click(add, R.id.addcommodity_classify);
        WheelView tops = view(dialog(R.id.commodityclassify_two), R.id.commodityclassify_two);
        tops.setSeletion(1);
        AppDriver.idle();
        // Moving the top wheel away and back before confirming must keep category 31 selected and
        // its id stored.
        tops.setSeletion(0);
        AppDriver.idle();
        click(dialog(R.id.choose_commodityclassify), R.id.choose_commodityclassify);
        assertEquals("乌龙茶 31", text(add, R.id.addcommodity_classify) + " " + field(add, "cate_id"));
    }

    @Test
    public void addingOrEditingGoodsLeavesNoLoadingDialogWhenARequestFails() throws Exception {
        member(2, 3, "440100");
        // Type "2" with commodity_id 3 opens goods 3 for editing. Type "1" opens an empty add
        // form.
        Intent tea = new Intent().putExtra("type", "2").putExtra("commodity_id", 3);
        // The same three failure points as for shop editing, each checked after 600 ms.
        MallBackend.stop();
        AppDriver.launch(AddCommodityActivity.class, new Intent().putExtra("type", "1"));
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());

        backend = AppDriver.backend();
        backend.failRoute("/Api/goods/goods_info");
        AppDriver.launch(AddCommodityActivity.class, tea);
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());

        AppDriver.backend();
        AddCommodityActivity edit = AppDriver.launch(AddCommodityActivity.class, tea);
        until(() -> text(edit, R.id.addcommodity_name).length() > 0);
        MallBackend.stop();
        click(edit, R.id.addcommodity_sure);
        AppDriver.settle(600);
        assertFalse(loadingDialogShown());
    }

    /** Looks the customer up, types the amount and pays with the pay password; the toast. */
    private static String trade(DealActivity deal, String customer, String amount, String password) throws Exception {
        // Waits for the member's name after the lookup. A failed lookup makes this wait run the
        // full 8 s before going on. The pay-password dialog is then found by its field id.
        type(deal, R.id.deal_buyernum, customer);
        click(deal, R.id.deal_seek);
        until(() -> text(deal, R.id.deal_name).length() > 0);
        type(deal, R.id.deal_input, amount);
        click(deal, R.id.deal_sure);
        type(dialog(R.id.dialog_passwords_edit), R.id.dialog_passwords_edit, password);
        return tap(dialog(R.id.dialog_passwords_sure), R.id.dialog_passwords_sure);
    }

    @Test
    public void offlineTradePaysTheCustomerFromTheShopsReservePoints() throws Exception {
        member(2, 3, "440100");
        // Reads the balances before the trade, so the checks below work with any seeded amounts.
        BigDecimal reserve = balance("shops", 3, "reserve_point"), returns = balance("members", 1, "return_point");
        click(personalTab(), R.id.personal_xianxia);
        DealActivity deal = next();
        // Member 2 is the logged-in owner, so looking themselves up is refused.
        type(deal, R.id.deal_buyernum, "2");
        assertEquals("您不能给自己赠送哦", tap(deal, R.id.deal_seek));
        assertEquals("交易成功", trade(deal, "1", "50", "222222"));
        assertEquals("小明", text(deal, R.id.deal_name));
        assertTrue(deal.isFinishing());
        // A trade of 50 takes 50 from shop 3's reserve points and adds 50 to member 1's return
        // points. Each side gets a log line.
        assertEquals(reserve.subtract(new BigDecimal(50)), balance("shops", 3, "reserve_point"));
        assertEquals(returns.add(new BigDecimal(50)), balance("members", 1, "return_point"));
        assertEquals("reserve_point -50 线下交易：赠送会员小明(1)", lastLog("shops", 3));
        assertEquals("return_point 50 线下交易：" + field(row("shops", 3), "name") + "赠送", lastLog("members", 1));
    }

    @Test
    public void offlineTradeRefusesUnknownMembersAWrongPayPasswordAndTooFewReservePoints() throws Exception {
        member(2, 3, "440100");
        BigDecimal reserve = balance("shops", 3, "reserve_point");
        DealActivity deal = AppDriver.launch(DealActivity.class, null);
        // Paying before any lookup is refused with the member-number prompt.
        assertEquals("请先输入对方会员编号", tap(deal, R.id.deal_sure));
        type(deal, R.id.deal_buyernum, "99");
        assertEquals("会员不存在", tap(deal, R.id.deal_seek));
        assertEquals("支付密码错误", trade(deal, "1", "10", "111111"));
        // A new screen is opened, since the wrong-password attempt may leave the first one in a
        // different state.
        deal = AppDriver.launch(DealActivity.class, null);
        // Asking for one point more than the reserve is refused. The reserve is unchanged
        // afterwards.
        assertEquals("店铺储备积分不足", trade(deal, "1", reserve.add(BigDecimal.ONE).toPlainString(), "222222"));
        assertEquals(reserve, balance("shops", 3, "reserve_point"));
    }

    @Test
    public void withoutAShopThePersonalCentreRefusesMyShopAndOfflineTradeAndAnOwnersJoinShopIsAtStepFour() throws Exception {
        member(1, 0, "110100");
        HomeActivity home = personalTab();
        click(home, R.id.personal_dianpu);
        // The toast is read right after the click, without tap(), so it must be shown within the
        // click itself.
        assertEquals("您还没有开通店铺哦~~", AppDriver.toast());
        click(home, R.id.personal_xianxia);
        assertEquals("提示：线下交易只适用于商家，您不具备线下交易的功能", AppDriver.toast());

        // Switching to member 2, who already owns a shop, opens the join screen at the open-shop
        // step.
        prefs().saveParam("id", 2);
        JoinShopActivity join = AppDriver.launch(JoinShopActivity.class, null);
        until(() -> view(join, R.id.joinshop_four_sure) != null);
        assertEquals("开通店铺", text(join, R.id.joinshop_title));
    }
}
