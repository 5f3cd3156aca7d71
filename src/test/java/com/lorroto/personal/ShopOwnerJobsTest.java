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
import android.support.v4.view.ViewPager;
import android.view.View;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop owner's jobs: open a shop, my shop, goods on and off the shelf, edit the shop, add or edit goods, offline trade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopOwnerJobsTest.Places.class)
public class ShopOwnerJobsTest {
    private static final File PICTURES = new File(System.getProperty("backend.data", "stubs/backend/data"), "uploads");
    private MallBackend backend;

    /** The device's geocoder places, as a test sets them. */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> places = new ArrayList<>();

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
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String name : new String[]{"shop.png", "banner.png", "face.png"}) {
                c.addRow(new Object[]{new File(PICTURES, name).getAbsolutePath()});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private static PreferencesUtil prefs() {
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** After a first run (the city list), the member with their shop (0: none) is logged in, in their city. */
    private static void member(int id, int shopId, String city) throws InterruptedException {
        AppDriver.launch(MainActivity.class, null);
        AppDriver.follow(10000);
        prefs().saveParam("id", id);
        prefs().saveParam("shop_id", shopId);
        prefs().saveParam("city", city);
    }

    /** The home screen, once its tabs are there (after the version check). */
    private static HomeActivity home() throws InterruptedException {
        HomeActivity home = AppDriver.launch(HomeActivity.class, null);
        until(() -> home.findViewById(R.id.home_kaidian) != null);
        return home;
    }

    private static HomeActivity personalTab() throws InterruptedException {
        HomeActivity home = home();
        home.findViewById(R.id.shouye_gr).performClick();
        until(() -> home.findViewById(R.id.personal_dianpu) != null);
        return home;
    }

    /** Lets answers arrive until the condition holds (at most 8 s). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppDriver.settle(40);
        }
    }

    /** Taps the view and lets answers arrive until a toast shows; its text. */
    private static String tap(View v) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        v.performClick();
        until(() -> ShadowToast.shownToastCount() > shown);
        return AppDriver.toast();
    }

    private static <T extends Activity> T next() throws InterruptedException {
        @SuppressWarnings("unchecked") T a = (T) AppDriver.follow(2000);
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The latest dialog shown that holds the view `id` (progress dialogs come up on threads of their own). */
    private static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits until the screen's field that an answer fills (a list, a picture's name) is filled. */
    private static void loaded(Object screen, String field) throws InterruptedException {
        until(() -> {
            try {
                Object v = get(screen, field);
                return v != null && !(v instanceof List && ((List<?>) v).isEmpty());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Opens the chooser dialog behind `opener`, turns its wheel to `index` and confirms. */
    private static void choose(View opener, int wheel, int index, int sure) {
        opener.performClick();
        Dialog d = dialog(wheel);
        ((WheelView) d.findViewById(wheel)).setSeletion(index);
        AppDriver.idle();
        d.findViewById(sure).performClick();
    }

    /** Takes a photo for the picture view `id`: the camera writes the file it was given. */
    private static void photo(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        dialog(R.id.camera_tv).findViewById(R.id.camera_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(PICTURES, "shop.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Picks the first `count` gallery pictures for the picture grid `id` through SelectPhotoActivity. */
    private static void gallery(Activity a, int id, int count) {
        GridView grid = (GridView) a.findViewById(id);
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        dialog(R.id.photo_tv).findViewById(R.id.photo_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, pick.intent).setup().get();
        GridView photos = (GridView) select.findViewById(R.id.select_photo_grid);
        for (int i = 0; i < count; i++) {
            photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, i);
        }
        select.findViewById(R.id.select_photo_done).performClick();
        shadowOf(a).receiveResult(pick.intent, shadowOf(select).getResultCode(), null);
    }

    /** The shop page, its first category tab's goods listed. */
    private static MyShopActivity myShop() throws InterruptedException {
        MyShopActivity shop = AppDriver.launch(MyShopActivity.class, null);
        until(() -> grid(shop) != null && grid(shop).getAdapter() != null);
        return shop;
    }

    private static GridView grid(MyShopActivity shop) {
        return (GridView) shop.findViewById(R.id.shopdetails_grid);
    }

    /** The goods row's view, bound anew as the grid binds it. */
    private static View goods(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CommodityInfoResult.DataBeanX.DataBean) grid.getAdapter().getItem(i)).getGoods_name().equals(name)) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        return null;
    }

    private static int shelf(View row) {
        return shadowOf(((ImageButton) row.findViewById(R.id.commoditymanage_shangxiajia)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The backend's row of `list` (shops, goods, members) with that id. */
    private Object row(String list, int id) throws Exception {
        for (Object o : (List<?>) get(backend.data, list)) {
            if ((int) get(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    private BigDecimal balance(String list, int id, String field) throws Exception {
        return get(get(row(list, id), "account"), field);
    }

    private String lastLog(String list, int id) throws Exception {
        Object log = ((List<?>) get(get(row(list, id), "account"), "logs")).get(0);
        return get(log, "field") + " " + get(log, "amount") + " " + get(log, "message");
    }

    private String sizes(Object goods) throws Exception {
        return ((List<?>) get(goods, "spec")).size() + " " + ((List<?>) get(goods, "pictures")).size() + " "
                + ((List<?>) get(goods, "imgs")).size();
    }

    @Test
    public void openAShopInFourSteps() throws Exception {
        member(1, 0, "110100");
        home().findViewById(R.id.home_kaidian).performClick();
        JoinShopActivity join = next();
        until(() -> join.findViewById(R.id.joinshop_suer) != null);
        loaded(join.getSupportFragmentManager().getFragments().get(0), "companyclassifylist");
        assertEquals("提出申请", text(join, R.id.joinshop_title));
        type(join, R.id.joinshop_companyname, "北京鸭王餐饮有限公司");
        assertEquals("请填写您的真实姓名", tap(join.findViewById(R.id.joinshop_suer)));
        type(join, R.id.joinshop_name, "小明");
        type(join, R.id.joinshop_tel, "13800000001");
        type(join, R.id.joinshop_detailsadress, "东长安街1号");
        choose(join.findViewById(R.id.joinshop_adress), R.id.id_day, 1, R.id.btn_confirm);
        choose(join.findViewById(R.id.joinshop_companyclassify), R.id.property_choose, 1, R.id.property_sure);
        type(join, R.id.joinshop_companyscale, "50");
        type(join, R.id.joinshop_reg_fund, "100万");
        type(join, R.id.joinshop_email, "duck@example.cn");
        choose(join.findViewById(R.id.joinshop_shopclassify), R.id.property_choose, 0, R.id.property_sure);
        choose(join.findViewById(R.id.joinshop_shopcateclassify), R.id.property_choose, 0, R.id.property_sure);
        type(join, R.id.joinshop_shehuidaima, "91110101MA01ABCD1X");
        assertEquals("西城区 私营企业 加盟商 食品特产", text(join, R.id.joinshop_area) + " " + text(join, R.id.joinshop_companyclassify)
                + " " + text(join, R.id.joinshop_shopclassify) + " " + text(join, R.id.joinshop_shopcateclassify));
        for (int id : new int[]{R.id.joinshop_zhuzhi_image, R.id.joinshop_nashui_image, R.id.joinshop_zhizhao_image,
                R.id.joinshop_zhengmian_image, R.id.joinshop_fanmian_image}) {
            photo(join, id);
        }
        assertEquals("提交成功", tap(join.findViewById(R.id.joinshop_suer)));
        AppDriver.settle(200);
        assertTrue(AppDriver.texts(join).contains("资料审核中，请耐心等待"));

        assertTrue(ShopOwner.approve(backend, 1));
        JoinShopActivity sign = AppDriver.launch(JoinShopActivity.class, null);
        until(() -> sign.findViewById(R.id.joinshop_three_hetong) != null);
        assertEquals("签订协议", text(sign, R.id.joinshop_title));
        int shopId = (int) prefs().getParam("shop_id", 0);
        assertTrue(shopId > 4);
        sign.findViewById(R.id.joinshop_three_hetong).performClick();
        Dialog contract = dialog(R.id.joinshop_three_content);
        WebView web = (WebView) contract.findViewById(R.id.joinshop_three_content);
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("商家加盟合同") && html.contains("http://app.mall-service.example/uploads/image/banner.png"));
        ((CheckBox) contract.findViewById(R.id.joinshop_three_agreed)).setChecked(true);
        contract.findViewById(R.id.joinshop_three_sure_agreed).performClick();
        sign.findViewById(R.id.joinshop_three_sure).performClick();
        type(sign, R.id.joinshop_three_name, "小红");
        type(sign, R.id.joinshop_three_companyname, "北京鸭王餐饮有限公司");
        assertEquals("姓名或公司名称与申请资料不符", tap(sign.findViewById(R.id.joinshop_three_sure)));
        type(sign, R.id.joinshop_three_name, "小明");
        sign.findViewById(R.id.joinshop_three_sure).performClick();
        until(() -> sign.findViewById(R.id.joinshop_four_sure) != null);
        assertEquals("开通店铺", text(sign, R.id.joinshop_title));
        sign.findViewById(R.id.joinshop_four_sure).performClick();
        MyShopActivity shop = next();
        until(() -> text(shop, R.id.myshop_name).length() > 0);
        assertEquals("北京鸭王餐饮有限公司 地址：北京市市辖区西城区东长安街1号", text(shop, R.id.myshop_name) + " " + text(shop, R.id.myshop_address));
        assertEquals(shopId, (int) get(row("members", 1), "shop_id"));
    }

    @Test
    public void myShopShowsTheShopAndAGoodsTabPerCategory() throws Exception {
        member(2, 3, "440100");
        Object seeded = row("shops", 3);
        set(seeded, "theme", 1);
        set(seeded, "area", "440103");
        set(seeded, "address", "芳村大道100号");
        personalTab().findViewById(R.id.personal_dianpu).performClick();
        MyShopActivity shop = next();
        until(() -> grid(shop) != null && grid(shop).getAdapter() != null);
        assertEquals("地址：广东省广州市荔湾区芳村大道100号", text(shop, R.id.myshop_address));
        assertEquals(Color.parseColor("#c80005"), ((TextView) shop.findViewById(R.id.myshop_name)).getCurrentTextColor());
        assertEquals(2, ((ViewPager) shop.findViewById(R.id.myshop_pager)).getAdapter().getCount());
        assertTrue(goods(grid(shop), "凤凰单丛茶") != null && goods(grid(shop), "陈年普洱") != null);

        shop.findViewById(R.id.myshop_tuiguang).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app.mall.example/react/#/shop/shop_id/3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGoodsGoesOnOrOffTheShelfAndOnlyItsOwnRowFollows() throws Exception {
        member(2, 3, "440100");
        GridView grid = grid(myShop());
        View tea = goods(grid, "凤凰单丛茶"), puer = goods(grid, "陈年普洱");
        int teaWas = shelf(tea), puerWas = shelf(puer);
        String said = tap(tea.findViewById(R.id.commoditymanage_shangxiajia));
        assertNotEquals(teaWas, shelf(tea));
        assertEquals(puerWas, shelf(puer));
        assertEquals(shelf(tea) == R.mipmap.shangjia ? "商品已上架 0" : "商品已下架 1", said + " " + get(row("goods", 3), "status"));
        said = tap(puer.findViewById(R.id.commoditymanage_shangxiajia));
        assertNotEquals(puerWas, shelf(puer));
        assertEquals(shelf(puer) == R.mipmap.shangjia ? "商品已上架 0" : "商品已下架 1", said + " " + get(row("goods", 4), "status"));
    }

    @Test
    public void editingTheShopSavesItAndTheShopPageShowsIt() throws Exception {
        member(2, 3, "440100");
        myShop().findViewById(R.id.myshop_bianji).performClick();
        ShopEditingActivity edit = next();
        loaded(edit, "zhutilist");
        type(edit, R.id.shop_name, "羊城茶行旗舰店");
        type(edit, R.id.shop_weixin, "yc888");
        type(edit, R.id.shop_tel, "020-81000003");
        assertEquals("输入的手机号码不正确", tap(edit.findViewById(R.id.shopedit_sure)));
        assertEquals("羊城茶行", text(edit, R.id.shopedit_name));
        type(edit, R.id.shop_tel, "13800000002");
        choose(edit.findViewById(R.id.shopedit_adress), R.id.id_day, 1, R.id.btn_confirm);
        assertEquals("越秀区", text(edit, R.id.shopedit_area));
        choose(edit.findViewById(R.id.shopedit_zhuti), R.id.property_choose, 1, R.id.property_sure);
        assertEquals("天空蓝", text(edit, R.id.shopedit_zhuti));

        Places.places.clear();
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("北京路步行街");
        place.setAddressLine(0, "广东省广州市越秀区北京路100号");
        place.setLatitude(23.125);
        place.setLongitude(113.269);
        Places.places.add(place);
        edit.findViewById(R.id.shopedit_detailsadress).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        LatAdressActivity lat = Robolectric.buildActivity(LatAdressActivity.class, pick.intent).setup().get();
        type(lat, R.id.latadress_edit, "北京路");
        lat.findViewById(R.id.latadress_seek).performClick();
        ListView found = (ListView) lat.findViewById(R.id.latadress_lv);
        until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(edit).receiveResult(pick.intent, shadowOf(lat).getResultCode(), shadowOf(lat).getResultIntent());
        assertEquals("广东省广州市越秀区北京路100号", text(edit, R.id.shopedit_detailsadress));
        photo(edit, R.id.shopedit_head_image);
        Object saved = row("shops", 3);
        loaded(edit, "logo");

        assertEquals("保存成功", tap(edit.findViewById(R.id.shopedit_sure)));
        assertTrue(edit.isFinishing());
        assertEquals("23.125 113.269 2", get(saved, "latitude") + " " + get(saved, "longitude") + " " + get(saved, "theme"));
        assertTrue(((String) get(saved, "logo")).startsWith("up"));
        MyShopActivity shop = myShop();
        assertEquals("羊城茶行旗舰店 微信：yc888 电话：13800000002 地址：广东省广州市越秀区北京路100号",
                text(shop, R.id.myshop_name) + " " + text(shop, R.id.myshop_weixin) + " " + text(shop, R.id.myshop_tel)
                        + " " + text(shop, R.id.myshop_address));
        assertEquals(Color.parseColor("#1e88e5"), ((TextView) shop.findViewById(R.id.myshop_name)).getCurrentTextColor());
    }

    @Test
    public void addingAndEditingAGoodsPutsItInTheShopWithItsSpecsAndPictures() throws Exception {
        member(2, 3, "440100");
        myShop().findViewById(R.id.myshop_addcommodity).performClick();
        AddCommodityActivity add = next();
        loaded(add, "stringList");
        assertEquals("商品属性不能为空", tap(add.findViewById(R.id.addcommodity_sure)));
        ListView specs = (ListView) add.findViewById(R.id.addcommodity_shuxing);
        specs.getAdapter().getView(0, null, specs).findViewById(R.id.addcommodity_deleshuxing).performClick();
        for (int i = 0; i < 2; i++) {
            View spec = specs.getAdapter().getView(i, null, specs);
            ((TextView) spec.findViewById(R.id.addcommodity_beforeprice)).setText(i == 0 ? "60" : "110");
            ((TextView) spec.findViewById(R.id.addcommodity_price)).setText(i == 0 ? "50" : "95");
            ((TextView) spec.findViewById(R.id.addcommodity_standard)).setText(i == 0 ? "一盒" : "两盒");
            ((TextView) spec.findViewById(R.id.addcommodity_num)).setText("20");
        }
        gallery(add, R.id.addcommodity_gv, 2);
        gallery(add, R.id.addcommodity_image_gv, 1);
        assertEquals("请填写商品名称", tap(add.findViewById(R.id.addcommodity_sure)));
        type(add, R.id.addcommodity_name, "英德红茶");
        type(add, R.id.addcommodity_yunfei, "6");
        type(add, R.id.addcommodity_indroduce, "新茶上市");
        choose(add.findViewById(R.id.addcommodity_classify), R.id.commodityclassify_three, 1, R.id.choose_commodityclassify);
        assertEquals("普洱茶", text(add, R.id.addcommodity_classify));
        assertEquals("添加成功", tap(add.findViewById(R.id.addcommodity_sure)));
        assertTrue(add.isFinishing());

        GridView grid = grid(myShop());
        View goods = goods(grid, "英德红茶");
        assertEquals("￥50-95", text(goods, R.id.commoditymanage_commodityprice));
        int id = 0;
        for (Object g : (List<?>) get(backend.data, "goods")) {
            id = "英德红茶".equals(get(g, "goods_name")) ? (int) get(g, "id") : id;
        }
        Object saved = row("goods", id);
        assertEquals("2 2 1 32", sizes(saved) + " " + get(saved, "cate_id"));

        goods.findViewById(R.id.commoditymanage_editing).performClick();
        AddCommodityActivity edit = next();
        until(() -> text(edit, R.id.addcommodity_name).length() > 0);
        assertEquals("英德红茶 普洱茶 6", text(edit, R.id.addcommodity_name) + " " + text(edit, R.id.addcommodity_classify)
                + " " + text(edit, R.id.addcommodity_yunfei));
        type(edit, R.id.addcommodity_name, "英德红茶(特级)");
        assertEquals("修改成功", tap(edit.findViewById(R.id.addcommodity_sure)));
        assertEquals("英德红茶(特级) 2 2 1", get(saved, "goods_name") + " " + sizes(saved));
    }

    /** Looks the customer up, types the amount and pays with the pay password; the toast. */
    private static String trade(DealActivity deal, String customer, String amount, String password) throws Exception {
        type(deal, R.id.deal_buyernum, customer);
        deal.findViewById(R.id.deal_seek).performClick();
        until(() -> text(deal, R.id.deal_name).length() > 0);
        type(deal, R.id.deal_input, amount);
        deal.findViewById(R.id.deal_sure).performClick();
        Dialog d = dialog(R.id.dialog_passwords_edit);
        ((TextView) d.findViewById(R.id.dialog_passwords_edit)).setText(password);
        return tap(d.findViewById(R.id.dialog_passwords_sure));
    }

    @Test
    public void offlineTradePaysTheCustomerFromTheShopsReservePoints() throws Exception {
        member(2, 3, "440100");
        BigDecimal reserve = balance("shops", 3, "reserve_point"), returns = balance("members", 1, "return_point");
        personalTab().findViewById(R.id.personal_xianxia).performClick();
        DealActivity deal = next();
        type(deal, R.id.deal_buyernum, "2");
        assertEquals("您不能给自己赠送哦", tap(deal.findViewById(R.id.deal_seek)));
        assertEquals("交易成功", trade(deal, "1", "50", "222222"));
        assertEquals("小明", text(deal, R.id.deal_name));
        assertTrue(deal.isFinishing());
        assertEquals(reserve.subtract(new BigDecimal(50)), balance("shops", 3, "reserve_point"));
        assertEquals(returns.add(new BigDecimal(50)), balance("members", 1, "return_point"));
        assertEquals("reserve_point -50 线下交易：赠送会员小明(1)", lastLog("shops", 3));
        assertEquals("return_point 50 线下交易：" + get(row("shops", 3), "name") + "赠送", lastLog("members", 1));
    }

    @Test
    public void offlineTradeRefusesUnknownMembersAWrongPayPasswordAndTooFewReservePoints() throws Exception {
        member(2, 3, "440100");
        BigDecimal reserve = balance("shops", 3, "reserve_point");
        DealActivity deal = AppDriver.launch(DealActivity.class, null);
        assertEquals("请先输入对方会员编号", tap(deal.findViewById(R.id.deal_sure)));
        type(deal, R.id.deal_buyernum, "99");
        assertEquals("会员不存在", tap(deal.findViewById(R.id.deal_seek)));
        assertEquals("支付密码错误", trade(deal, "1", "10", "111111"));
        deal = AppDriver.launch(DealActivity.class, null);
        assertEquals("店铺储备积分不足", trade(deal, "1", reserve.add(BigDecimal.ONE).toPlainString(), "222222"));
        assertEquals(reserve, balance("shops", 3, "reserve_point"));
    }

    @Test
    public void withoutAShopThePersonalCentreRefusesMyShopAndOfflineTradeAndAnOwnersJoinShopIsAtStepFour() throws Exception {
        member(1, 0, "110100");
        HomeActivity home = personalTab();
        home.findViewById(R.id.personal_dianpu).performClick();
        assertEquals("您还没有开通店铺哦~~", AppDriver.toast());
        home.findViewById(R.id.personal_xianxia).performClick();
        assertEquals("提示：线下交易只适用于商家，您不具备线下交易的功能", AppDriver.toast());

        prefs().saveParam("id", 2);
        JoinShopActivity join = AppDriver.launch(JoinShopActivity.class, null);
        until(() -> join.findViewById(R.id.joinshop_four_sure) != null);
        assertEquals("开通店铺", text(join, R.id.joinshop_title));
    }
}
