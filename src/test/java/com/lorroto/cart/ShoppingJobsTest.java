package com.lorroto.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorroto.AppDriver;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Shopping: cart, cart checkout, buy now, delivery address, pay with the balance, WeChat and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {

    private MallBackend backend;

    @Before
    public void freshBackend() throws Exception {
        backend = AppDriver.backend();
    }

    /** Member 1's cart as seeded: 天河数码城 (supplier) 快充数据线 25.00 x1; 京味优选超市 北京烤鸭礼盒 88.00 x1, 稻香村糕点 45.00 x2. */
    @Test
    public void cartChecksShopsAndItemsTotalsThemAndDeletesInEditMode() throws Exception {
        HomeActivity home = cartTab();
        ExpandableListAdapter cart = ((ExpandableListView) home.findViewById(R.id.cart_list)).getExpandableListAdapter();
        assertEquals(2, cart.getGroupCount());
        assertEquals("天河数码城", ((TextView) group(home, 0).findViewById(R.id.cart_shopname)).getText().toString());
        assertEquals("京味优选超市", ((TextView) group(home, 1).findViewById(R.id.cart_shopname)).getText().toString());
        home.findViewById(R.id.cart_jiesuan).performClick();
        assertEquals("您没有选中任何商品", AppDriver.toast());

        View duck = child(home, 1, 0);
        duck.findViewById(R.id.cart_goods_check).performClick();
        assertEquals("￥88.00\t(不含运费)", total(home));
        duck.findViewById(R.id.cart_goods_jia).performClick();
        assertEquals("2", ((TextView) duck.findViewById(R.id.cart_goods_num)).getText().toString());
        assertEquals("￥176.00\t(不含运费)", total(home));
        duck.findViewById(R.id.cart_goods_jian).performClick();
        duck.findViewById(R.id.cart_goods_jian).performClick();
        assertEquals("1", ((TextView) duck.findViewById(R.id.cart_goods_num)).getText().toString());
        assertEquals("￥88.00\t(不含运费)", total(home));
        group(home, 0).findViewById(R.id.cart_shopqx).performClick();
        assertEquals("￥113.00\t(不含运费)", total(home));
        home.findViewById(R.id.cart_all).performClick();
        assertEquals("￥203.00\t(不含运费)", total(home));
        home.findViewById(R.id.cart_all).performClick();
        assertEquals("￥0.00\t(不含运费)", total(home));

        child(home, 1, 1).findViewById(R.id.cart_goods_check).performClick();
        TextView edit = (TextView) home.findViewById(R.id.cart_edit);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cart_goodsedit_background).getVisibility());
        home.findViewById(R.id.cart_edit_dele).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_sure).performClick();
        AppDriver.settle(800);
        assertEquals("删除成功", AppDriver.toast());
        cart = ((ExpandableListView) home.findViewById(R.id.cart_list)).getExpandableListAdapter();
        assertEquals(1, cart.getChildrenCount(1));
        assertEquals("[快充数据线 1米 x1, 北京烤鸭礼盒 一只装 x1]", cartNames(1));
    }

    @Test
    public void cartTotalOfGoodsPricedInCentsIsAMoneyAmount() throws Exception {
        post("/Api/goods/update_goods", "member_id", "8", "id", "2", "cate_id", "12", "goods_name", "稻香村糕点", "intro", "八件套",
                "shipping_fee", "0.00", "spec", "[{\"goods_spec\":\"八件套\",\"goods_price\":\"19.90\",\"market_price\":\"50.00\","
                        + "\"goods_number\":\"100\"}]", "goods_picture", "[\"shop.png\"]", "goods_img", "[\"shop.png\"]");
        HomeActivity home = cartTab();
        View cakes = child(home, 1, 1);
        cakes.findViewById(R.id.cart_goods_check).performClick();
        cakes.findViewById(R.id.cart_goods_jia).performClick();
        assertEquals("￥59.70\t(不含运费)", total(home));
    }

    @Test
    public void addToCartSendsTheChosenSpecAndQuantityAndShowsTheBackendsMessage() throws Exception {
        AppDriver.logIn("13800000001", "123456");
        Activity details = goodsDetails(3, 1, 1);
        details.findViewById(R.id.commoditydetails_jrgwc).performClick();
        AppDriver.settle(500);
        assertEquals("加入购物车成功", AppDriver.toast());
        assertEquals("[快充数据线 1米 x1, 北京烤鸭礼盒 一只装 x1, 稻香村糕点 八件套 x2, 凤凰单丛茶 500克 x2]", cartNames(1));
        for (int i = 0; i < 8; i++) {
            details.findViewById(R.id.commoditydetails_jia).performClick();
        }
        details.findViewById(R.id.commoditydetails_jrgwc).performClick();
        AppDriver.settle(500);
        assertEquals("库存不足", AppDriver.toast());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void cartCheckoutPlacesAnOrderPerShopRemovesThemFromTheCartAndOpensPayment() throws Exception {
        HomeActivity home = cartTab();
        group(home, 0).findViewById(R.id.cart_shopqx).performClick();
        child(home, 1, 0).findViewById(R.id.cart_goods_check).performClick();
        home.findViewById(R.id.cart_jiesuan).performClick();
        Activity sure = next().get();
        assertTrue(sure instanceof CartSureOrderActivity);
        AppDriver.settle(800);
        String shown = AppDriver.texts(sure);
        assertTrue(shown, shown.contains("小明 | 13800000001 | 北京市市辖区东城区东长安街1号"));
        assertTrue(shown, shown.contains("天河数码城 | 快充数据线 | 1米 | ￥25.00 | x1 | 商品价格：￥25.00 | 运费：￥5.00"));
        assertTrue(shown, shown.contains("京味优选超市 | 北京烤鸭礼盒 | 一只装 | ￥88.00 | x1 | 商品价格：￥88.00 | 运费：￥10.00"));
        assertTrue(shown, shown.contains("商品总价：￥113.00 | 商品运费：￥15.00 | 订单总价：￥128.00"));

        sure.findViewById(R.id.cartordersure_sure).performClick();
        Activity pay = next().get();
        assertTrue(pay instanceof PaymentActivity);
        AppDriver.settle(500);
        assertEquals("删除成功", AppDriver.toast());
        assertEquals("128.00元", ((TextView) pay.findViewById(R.id.payment_int)).getText().toString());
        String[] ids = pay.getIntent().getStringExtra("order_id").split(",");
        assertEquals(2, ids.length);
        assertEquals("[稻香村糕点 八件套 x2]", cartNames(1));
        for (String id : ids) {
            assertEquals(200, post("/Api/order/pay_config", "member_id", "1", "order_id", id, "payment", "alipay", "type", "order").get("code").getAsInt());
        }
    }

    @Test
    public void cartCheckoutGoesOverHttpsAndAsksForAnAddressBeforePlacingTheOrder() throws Exception {
        AppDriver.backend().closePlainHttp();
        loggedIn(2);
        ActivityController<CartSureOrderActivity> sure = confirm("[{\"goods_id\":\"1\",\"goods_spec\":\"一只装\",\"nums\":\"1\"}]");
        sure.get().findViewById(R.id.cartordersure_sure).performClick();
        assertNull(AppDriver.waitFor(500));
        assertEquals("请先填写收货地址", AppDriver.toast());
        loggedIn(1);
        sure.pause().resume();
        AppDriver.settle(500);
        assertEquals("北京市市辖区东城区东长安街1号", ((TextView) sure.get().findViewById(R.id.cartordersure_adress)).getText().toString());
        sure.get().findViewById(R.id.cartordersure_sure).performClick();
        assertTrue(next().get() instanceof PaymentActivity);
        AppDriver.settle(500);
        assertEquals("[快充数据线 1米 x1, 稻香村糕点 八件套 x2]", cartNames(1));
    }

    @Test
    public void payWithTheBalanceAsksThePayPasswordLowersTheAmountAndClosesTheOrderScreens() throws Exception {
        loggedIn(1);
        ActivityController<CartSureOrderActivity> sure = confirm("[{\"goods_id\":\"1\",\"goods_spec\":\"一只装\",\"nums\":\"1\"},"
                + "{\"goods_id\":\"3\",\"goods_spec\":\"250克\",\"nums\":\"1\"}]");
        sure.get().findViewById(R.id.cartordersure_sure).performClick();
        Activity pay = next().get();
        assertEquals("226.00元", ((TextView) pay.findViewById(R.id.payment_int)).getText().toString());
        String ids = pay.getIntent().getStringExtra("order_id");

        backend.closePlainHttp(); // the pay password goes only over https
        payWithPassword(pay, "123456");
        assertEquals("支付密码错误", AppDriver.toast());
        assertEquals("1000.00", amount("1"));
        payWithPassword(pay, "111111");
        assertEquals("支付成功", AppDriver.toast());
        assertTrue(pay.isFinishing());
        assertTrue(sure.get().isFinishing());
        assertEquals("774.00", amount("1"));
        assertEquals("订单已支付", post("/Api/order/pay_config", "member_id", "1", "order_id", ids, "payment", "alipay", "type", "order").get("msg").getAsString());
    }

    @Test
    public void buyNowNeedsADeliveryAddressThenPlacesTheOrderAndOpensPayment() throws Exception {
        AppDriver.logIn("13800000002", "654321");
        Activity details = goodsDetails(1, 1, 1);
        details.findViewById(R.id.commoditydetails_goumai).performClick();
        ActivityController<? extends Activity> order = next();
        AppDriver.settle(500);
        String shown = AppDriver.texts(order.get());
        assertTrue(shown, shown.contains("北京烤鸭礼盒 | 两只装 | 168.00元 | x2"));
        assertTrue(shown, shown.contains("10.00元"));
        order.get().findViewById(R.id.ordersure_sure).performClick();
        assertEquals("请先填写收货地址", AppDriver.toast());

        order.get().findViewById(R.id.ordersure_next).performClick();
        Activity address = next().get();
        enterAddress(address, "小红", "020123", "芳村大道1号");
        assertEquals("手机号码输入有误", AppDriver.toast());
        enterAddress(address, "小红", "13800000002", "芳村大道1号");
        assertTrue(address.isFinishing());
        assertEquals("保存成功", AppDriver.toast());
        order.pause().resume();
        AppDriver.settle(500);
        assertEquals("小红", ((TextView) order.get().findViewById(R.id.ordersure_nickname)).getText().toString());
        assertTrue(((TextView) order.get().findViewById(R.id.ordersure_adress)).getText().toString().endsWith("芳村大道1号"));

        order.get().findViewById(R.id.ordersure_sure).performClick();
        Activity pay = next().get();
        assertTrue(pay instanceof PaymentActivity);
        assertEquals("346.00元", ((TextView) pay.findViewById(R.id.payment_int)).getText().toString());
    }

    @Test
    public void theAddressScreenChangesTheDefaultAddressShownOnTheCartCheckout() throws Exception {
        AppDriver.logIn("13800000001", "123456");
        ActivityController<CartSureOrderActivity> sure = confirm("[{\"goods_id\":\"2\",\"goods_spec\":\"八件套\",\"nums\":\"1\"}]");
        sure.get().findViewById(R.id.cartordersure_next).performClick();
        Activity address = next().get();
        AppDriver.settle(500);
        assertEquals("北京市市辖区东城区", ((TextView) address.findViewById(R.id.adressmanage_area)).getText().toString());
        ((EditText) address.findViewById(R.id.adressmanage_adress)).setText("西长安街2号");
        address.findViewById(R.id.adressmanage_sure).performClick();
        AppDriver.settle(500);
        assertEquals("保存成功", AppDriver.toast());
        sure.pause().resume();
        AppDriver.settle(500);
        assertEquals("北京市市辖区东城区西长安街2号", ((TextView) sure.get().findViewById(R.id.cartordersure_adress)).getText().toString());
    }

    @Test
    public void weChatAndAlipayGetThePayRequestButThePayAppsLeaveTheOrderUnpaid() throws Exception {
        loggedIn(1);
        JsonObject placed = post("/Api/order/add_to_order", "member_id", "1", "address_id", "1",
                "goods", "[{\"goods_id\":\"2\",\"goods_spec\":\"八件套\",\"nums\":\"1\"}]").getAsJsonObject("data");
        String id = placed.get("order_id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("order_id", id).putExtra("price", placed.get("order_amount").getAsString()).putExtra("type", 0);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        pay.findViewById(R.id.payment_weixin).performClick();
        pay.findViewById(R.id.payment_sure).performClick();
        AppDriver.settle(500);
        assertEquals("待付款", post("/Api/order/order_info", "member_id", "1", "order_id", id).getAsJsonObject("data")
                .get("status_name").getAsString());
        pay.findViewById(R.id.payment_zhifubao).performClick();
        pay.findViewById(R.id.payment_sure).performClick();
        AppDriver.settle(800);
        assertEquals("支付取消", AppDriver.toast());
        assertTrue(!pay.isFinishing());
        assertEquals("1000.00", amount("1"));
        JsonObject wx = post("/Api/order/pay_config", "member_id", "1", "order_id", id, "payment", "wxpay", "type", "order");
        assertEquals("Sign=WXPay", wx.getAsJsonObject("data").get("package").getAsString());
    }

    /** The one pay rule: wrong kind, too little balance (for several orders at once), paid twice; refusals change nothing. */
    @Test
    public void thePayCallsRefuseWithoutChangingAnything() throws Exception {
        String two = post("/Api/order/add_to_order", "member_id", "1", "address_id", "1", "goods",
                "[{\"goods_id\":\"1\",\"goods_spec\":\"两只装\",\"nums\":\"5\"},{\"goods_id\":\"3\",\"goods_spec\":\"500克\",\"nums\":\"1\"}]")
                .getAsJsonObject("data").get("order_id").getAsString();
        assertEquals("订单不存在", payMsg("point_account_pay", two, "111111"));
        assertEquals("订单不存在", payMsg("rank_account_pay", two, "111111"));
        assertEquals("余额不足", payMsg("account_pay", two, "111111"));
        assertEquals("1000.00", amount("1"));
        String first = two.split(",")[0];
        assertEquals("支付成功", payMsg("account_pay", two.split(",")[1], "111111"));
        assertEquals("772.00", amount("1"));
        assertEquals("订单已支付", payMsg("account_pay", two, "111111"));
        assertEquals("订单不存在", post("/Api/order/pay_config", "member_id", "1", "order_id", first, "payment", "alipay", "type", "rank").get("msg").getAsString());
        assertEquals("请先填写收货地址", post("/Api/order/add_to_order", "member_id", "2", "address_id", "2", "goods",
                "[{\"goods_id\":\"1\",\"goods_spec\":\"一只装\",\"nums\":\"1\"}]").get("msg").getAsString());
        assertEquals("商品已下架", post("/Api/order/add_to_cart", "member_id", "1", "goods_id", "4", "goods_spec", "一饼", "nums", "1").get("msg").getAsString());
        assertEquals("库存不足", post("/Api/order/order_confirm", "member_id", "1", "goods",
                "[{\"goods_id\":\"3\",\"goods_spec\":\"500克\",\"nums\":\"10\"}]").get("msg").getAsString());
    }

    // ---- helpers

    /** The member's id saved as the login screen saves it (for screens that need no city list). */
    private static void loggedIn(int member) {
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("id", member);
    }

    /** The goods details screen as a goods list opens it, with spec number `spec` chosen and `more` taps on +. */
    private static Activity goodsDetails(int goods, int spec, int more) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDtailsActivity.class)
                .putExtra("type", 1).putExtra("commodity_id", goods);
        Activity details = Robolectric.buildActivity(CommodityDtailsActivity.class, intent).setup().get();
        AppDriver.settle(800);
        details.findViewById(R.id.commoditydetails_property).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.property_choose)).setSeletion(spec);
        AppDriver.idle();
        wheel.findViewById(R.id.property_sure).performClick();
        for (int i = 0; i < more; i++) {
            details.findViewById(R.id.commoditydetails_jia).performClick();
        }
        return details;
    }

    private HomeActivity cartTab() throws Exception {
        HomeActivity home = AppDriver.logIn("13800000001", "123456");
        home.findViewById(R.id.shouye_bm).performClick();
        AppDriver.settle(800);
        return home;
    }

    private static View group(Activity home, int g) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.cart_list);
        return list.getExpandableListAdapter().getGroupView(g, true, null, list);
    }

    private static View child(Activity home, int g, int c) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.cart_list);
        return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
    }

    private static String total(Activity home) {
        return ((TextView) home.findViewById(R.id.cart_hj)).getText().toString();
    }

    /** The goods names of the member's cart, as the backend keeps it. */
    private static String cartNames(int member) throws Exception {
        JsonObject data = post("/Api/order/cart_goods", "member_id", "" + member).getAsJsonObject("data");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String kind : new String[]{"supplier", "shop"}) {
            data.getAsJsonArray(kind).forEach(s -> s.getAsJsonObject().getAsJsonArray("goods")
                    .forEach(g -> names.add(g.getAsJsonObject().get("goods_name").getAsString() + " "
                            + g.getAsJsonObject().get("goods_spec").getAsString() + " x" + g.getAsJsonObject().get("nums").getAsInt())));
        }
        return names.toString();
    }

    /** The cart checkout screen as the cart opens it for these goods. */
    private static ActivityController<CartSureOrderActivity> confirm(String goods) throws Exception {
        BuyNowResult info = new Gson().fromJson(post("/Api/order/order_confirm", "member_id", "1", "goods", goods), BuyNowResult.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartSureOrderActivity.class)
                .putExtra("info", info).putExtra("goods", goods).putExtra("cart_id", "[\"1\"]");
        ActivityController<CartSureOrderActivity> c = Robolectric.buildActivity(CartSureOrderActivity.class, intent).setup();
        AppDriver.settle(500);
        return c;
    }

    private static void payWithPassword(Activity pay, String password) throws Exception {
        pay.findViewById(R.id.payment_sure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_passwords_edit)).setText(password);
        dialog.findViewById(R.id.dialog_passwords_sure).performClick();
        AppDriver.settle(800);
    }

    private static void enterAddress(Activity screen, String name, String tel, String address) throws Exception {
        AppDriver.settle(300);
        ((EditText) screen.findViewById(R.id.adressmanage_name)).setText(name);
        ((EditText) screen.findViewById(R.id.adressmanage_tel)).setText(tel);
        ((EditText) screen.findViewById(R.id.adressmanage_adress)).setText(address);
        screen.findViewById(R.id.adressmanage_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        screen.findViewById(R.id.adressmanage_sure).performClick();
        AppDriver.settle(500);
    }

    /** Starts the screen the app asked for, keeping its controller (to pause and resume the screen under it). */
    private static ActivityController<? extends Activity> next() throws Exception {
        Intent intent = AppDriver.waitFor(5000);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String amount(String member) throws Exception {
        return post("/Api/member/member_account", "member_id", member).getAsJsonObject("data").get("amount").getAsString();
    }

    private static String payMsg(String call, String orderId, String password) throws Exception {
        return post("/Api/order/" + call, "member_id", "1", "order_id", orderId,
                "paypassword", com.lorroto.MethodUtil.getMD5String(password)).get("msg").getAsString();
    }

    /** A form POST to the backend, as the app's requests reach it. */
    private static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }
}
