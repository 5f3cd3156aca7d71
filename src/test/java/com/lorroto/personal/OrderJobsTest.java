/*
 * Drives the order screens under Robolectric against the mall backend, with member id 1 stored in
 * the preferences before each test. Tests open MyOrderActivity, read one tab at a time through its
 * ExpandableListAdapter, tap the buttons built into group views and follow the screens those taps
 * start: payment, logistics, comment, details and refund. Answers arrive asynchronously, so
 * helpers poll: until() for a condition, toastAfter() and nextToast() for a new toast, uploaded()
 * for a stored file. tab() flattens each order into one readable string, so an assertion compares
 * a whole row at once. Some tests stop and restart the backend partway, recreate activities, or
 * post straight to the order API to check what the backend itself refuses.
 */
package com.lorroto.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorroto.AppDriver;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.personal.order.CommentActivity;
import com.lorroto.personal.order.CommentAdapter;
import com.lorroto.personal.order.MyOrderActivity;
import com.lorroto.personal.order.MyOrderFragment;
import com.lorroto.personal.order.OrderDetailsActivity;
import com.lorroto.personal.order.RefundActivity;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.indicator.LazyViewPager;
import com.lorroto.widget.pullableview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: list by state, pay, cancel, confirm receipt, logistics, comment, details, refund with photos. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /** The goods of seeded orders 6 (pending) and 7 (to comment), both of 京味优选超市. */
    private static final String ORDER_6 = "北京烤鸭礼盒 一只装 ￥88.00 x1 | 稻香村糕点 八件套 ￥45.00 x2";
    /**
     * Differs from ORDER_6 only in the pastry count, x1 against x2; tests append either one to the
     * shop header to match a whole row.
     */
    private static final String ORDER_7 = "北京烤鸭礼盒 一只装 ￥88.00 x1 | 稻香村糕点 八件套 ￥45.00 x1";

    /**
     * Stops any backend an earlier test left running or stopped before AppDriver.backend() is
     * asked for one, so each test asks for its backend anew.
     */
    @Before
    public void setUp() throws Exception {
        MallBackend.stop();
        AppDriver.backend();
        // The id preference is the member the order screens load for; one test switches it to 99
        // so the backend refuses the first page, then back to 1.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("id", 1);
    }

    /** Two pictures in the device's gallery, as the photo picker queries them. */
    private static void gallery() throws Exception {
        // Only the DATA column is offered, holding each file's absolute path, and every path names
        // a real PNG in the app's files directory.
        final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String name : new String[]{"box.png", "goods.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 60 by 40 ARGB bitmap compressed as PNG at quality 100 makes each file
                // decodable; try-with-resources closes the stream before the path is added as a
                // row.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.addRow(new Object[]{file.getAbsolutePath()});
        }
        // query ignores the uri, projection, selection and order, so every MediaStore query this
        // provider receives gets these same two rows.
        ContentProvider media = new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                return images;
            }

            @Override
            public Bundle call(String method, String arg, Bundle extras) { // a scanned camera file stays where it is
                // The uri handed back is only the path passed in as arg, wrapped as a file uri
                // under Intent.EXTRA_STREAM.
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            // The other operations do nothing: creation succeeds, and inserts, deletes and updates
            // change no rows.
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        };
        // attachInfo with MediaStore's authority, then registration under that same authority,
        // makes the shadow content resolver route MediaStore uris to this provider.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Lets the network answer until `done` holds (~5 s at most). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 50 rounds of settle(100); the condition is checked before each round, so a
        // condition already true returns at once. A timeout returns silently and leaves the
        // caller's assertion to fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            AppDriver.settle(100);
        }
    }

    /** Taps the view and waits for the toast the app answers with. */
    private static String toastAfter(View view) throws InterruptedException {
        // Counting toasts before the tap keeps an older toast with the same text from passing as
        // the answer. AppDriver.toast() is read even when no new toast came within the wait.
        final int shown = ShadowToast.shownToastCount();
        view.performClick();
        until(() -> ShadowToast.shownToastCount() > shown);
        return AppDriver.toast();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible in that order, so the screen is
     * fully shown when this returns.
     */
    private static ActivityController<MyOrderActivity> myOrders() {
        return Robolectric.buildActivity(MyOrderActivity.class).setup();
    }

    /**
     * The tag follows the pattern FragmentPagerAdapter gives its pages; a page not yet
     * instantiated yields null, so callers select the tab first.
     */
    private static MyOrderFragment fragment(MyOrderActivity orders, int n) {
        return (MyOrderFragment) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.myorder_pager + ":" + n);
    }

    /**
     * The pull-to-refresh container of page n: onRefresh and onLoadMore take it, and footer()
     * reads its last child.
     */
    private static PullToRefreshLayout layout(MyOrderActivity orders, int n) {
        return (PullToRefreshLayout) fragment(orders, n).getView().findViewById(R.id.myorder_layout);
    }

    private static ExpandableListView list(MyOrderActivity orders, int n) {
        return (ExpandableListView) fragment(orders, n).getView().findViewById(R.id.myorder_view);
    }

    /** Tab n's orders as a person reads them ("shop buttons | goods spec ￥price xN | ..."), once `size` are listed. */
    private static List<String> tab(MyOrderActivity orders, int n, final int size) throws InterruptedException {
        ((LazyViewPager) orders.findViewById(R.id.myorder_pager)).setCurrentItem(n, false);
        // rows is rebuilt on every poll, so the list returned is the last snapshot. If the wait
        // ran out, its size differs from `size` and the caller's assertion shows what was seen.
        final List<String> rows = new ArrayList<>();
        until(() -> {
            rows.clear();
            ExpandableListView list = list(orders, n);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // A snapshot holds groups only while an adapter exists and the list's parent is
            // visible; otherwise it is empty, which is how size 0 matches an emptied or hidden
            // tab.
            for (int g = 0; adapter != null && ((View) list.getParent()).getVisibility() == View.VISIBLE
                    && g < adapter.getGroupCount(); g++) {
                // Each group view is built fresh with no convert view and flattened by texts();
                // each goods child follows after " | ", giving for example "shop 付款 取消订单 | goods
                // spec ￥price xN".
                StringBuilder row = new StringBuilder(texts(adapter.getGroupView(g, true, null, list)));
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    row.append(" | ").append(texts(adapter.getChildView(g, c, false, null, list)));
                }
                rows.add(row.toString());
            }
            // Only an exact count ends the wait, so a tab that still holds its old rows, or has
            // not loaded yet, keeps polling.
            return rows.size() == size;
        });
        return rows;
    }

    /** Button `id` of order `g` in the tab shown. */
    private static View button(MyOrderActivity orders, int n, int g, int id) {
        // Builds a fresh group view for order g and returns its button, so each call clicks a
        // newly built view rather than one already on screen.
        ExpandableListView list = list(orders, n);
        // The same two ids serve every tab. In these tests cart_fukuan pays in tab 1 and opens
        // logistics in tab 3, while cart_quxiao cancels in tab 1, confirms receipt in tab 3 and
        // opens the comment screen in tab 4.
        return list.getExpandableListAdapter().getGroupView(g, true, null, list).findViewById(id);
    }

    /**
     * Views that are INVISIBLE or GONE give nothing, so a row reads as only what is visible. A
     * TextView, buttons included, gives its text and stops the descent; groups join their
     * children's non-empty texts with single spaces, depth first.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup, such as an image, fails the
        // instanceof test at once and yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) {
                out.append(out.length() == 0 ? "" : " ").append(t);
            }
        }
        return out.toString();
    }

    @Test
    public void myOrdersFromThePersonalTabListTheOrdersOfEachStateInPages() throws Exception {
        // Reaches the orders the way a user does: log in, tap shouye_gr on the home screen, wait
        // 300 ms, then tap personal_order and follow the activity it starts.
        HomeActivity home = AppDriver.logIn("13800000001", "123456");
        home.findViewById(R.id.shouye_gr).performClick();
        AppDriver.settle(300);
        home.findViewById(R.id.personal_order).performClick();
        MyOrderActivity orders = (MyOrderActivity) AppDriver.follow(2000);
        // Tab 1 holds the two orders awaiting payment, each with its pay and cancel buttons. Tabs
        // 2 to 7 are checked by size or by one known row; the later tests show that 5 holds
        // completed orders, 6 cancelled ones and 7 returns.
        assertEquals(Arrays.asList("京味优选超市 付款 取消订单 | " + ORDER_6,
                "羊城茶行 付款 取消订单 | 凤凰单丛茶 250克 ￥120.00 x1"), tab(orders, 1, 2));
        assertEquals(2, tab(orders, 2, 2).size());
        assertEquals("京味优选超市 查看物流 确认收货 | 北京烤鸭礼盒 两只装 ￥168.00 x1", tab(orders, 3, 2).get(1));
        assertEquals("京味优选超市 去评价 | " + ORDER_7, tab(orders, 4, 2).get(1));
        assertEquals(Arrays.asList("羊城茶行 | 凤凰单丛茶 250克 ￥120.00 x2"), tab(orders, 5, 1));
        assertEquals(Arrays.asList("京味优选超市 | 稻香村糕点 八件套 ￥45.00 x3"), tab(orders, 6, 1));
        assertEquals(Arrays.asList("羊城茶行 | 凤凰单丛茶 250克 ￥120.00 x1"), tab(orders, 7, 1));

        // Tab 0 mixes every state and shows ten orders at first. Loading more appends further
        // orders, so the first order of the next page lands at index 10.
        assertEquals(10, tab(orders, 0, 10).size());
        fragment(orders, 0).onLoadMore(layout(orders, 0)); // pulled up
        assertEquals("京味优选超市 | 北京烤鸭礼盒 两只装 ￥168.00 x1", tab(orders, 0, 11).get(10));
    }

    @Test
    public void payAPendingOrderThenCancelTheOther() throws Exception {
        // The controller is kept so the screen can be paused and resumed after paying, as when
        // returning from the payment screen, before the tabs are read again.
        ActivityController<MyOrderActivity> c = myOrders();
        MyOrderActivity orders = c.get();
        tab(orders, 1, 2);
        button(orders, 1, 0, R.id.cart_fukuan).performClick();
        PaymentActivity pay = (PaymentActivity) AppDriver.follow(1000);
        // The total has to be shown before any password is tried. A wrong password then leaves the
        // payment screen open, and only the accepted one finishes it.
        assertTrue(AppDriver.texts(pay).contains("188.00元"));
        assertEquals("支付密码错误", payWith(pay, "123456"));
        assertFalse(pay.isFinishing());
        assertEquals("支付成功", payWith(pay, "111111"));
        assertTrue(pay.isFinishing());
        // After the pause and resume, the paid order leaves tab 1 and heads tab 2 without buttons,
        // and tab 2 grows from two orders to three.
        c.pause().resume();
        assertEquals(Arrays.asList("羊城茶行 付款 取消订单 | 凤凰单丛茶 250克 ￥120.00 x1"), tab(orders, 1, 1));
        assertEquals("京味优选超市 | " + ORDER_6, tab(orders, 2, 3).get(0));

        // Cancelling needs no confirmation dialog, unlike confirming receipt. It leaves tab 1
        // empty, and the order becomes the second row of tab 6.
        assertEquals("订单已取消", toastAfter(button(orders, 1, 0, R.id.cart_quxiao)));
        assertEquals(0, tab(orders, 1, 0).size());
        assertEquals("羊城茶行 | 凤凰单丛茶 250克 ￥120.00 x1", tab(orders, 6, 2).get(1));
    }

    /**
     * The password dialog is the latest dialog after payment_sure is tapped; the caller tells
     * refusal from success by the toast text alone.
     */
    private static String payWith(PaymentActivity pay, String password) throws InterruptedException {
        pay.findViewById(R.id.payment_sure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_passwords_edit)).setText(password);
        return toastAfter(dialog.findViewById(R.id.dialog_passwords_sure));
    }

    @Test
    public void aShippedOrderShowsItsLogisticsAndConfirmingReceiptMovesItOnToComment() throws Exception {
        // In tab 3, cart_fukuan opens logistics. The regex drops everything before the carrier's
        // name, so only the carrier, the tracking number and the trailing separator are compared.
        MyOrderActivity orders = myOrders().get();
        tab(orders, 3, 2);
        button(orders, 3, 0, R.id.cart_fukuan).performClick();
        Activity logistics = AppDriver.follow(1000);
        assertEquals("顺丰速运 | SF1234567890 |", AppDriver.texts(logistics).replaceAll(".*?(顺丰)", "$1"));

        // Confirming receipt asks first. Cancelling that dialog must leave both shipped orders in
        // place; only the dialog's sure button moves the second order on.
        button(orders, 3, 1, R.id.cart_quxiao).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认收货？", ((TextView) dialog.findViewById(R.id.dialog_delete_text)).getText().toString());
        dialog.findViewById(R.id.dialog_delete_cancel).performClick();
        assertEquals(2, tab(orders, 3, 2).size());
        button(orders, 3, 1, R.id.cart_quxiao).performClick();
        assertEquals("操作成功", toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_sure)));
        assertEquals(Arrays.asList("羊城茶行 查看物流 确认收货 | 凤凰单丛茶 500克 ￥220.00 x1"), tab(orders, 3, 1));
        // Tab 4 is loaded first so it holds its old two rows; after the refresh, the newly
        // received order appears as its third row.
        tab(orders, 4, 2);
        fragment(orders, 4).onRefresh(layout(orders, 4)); // pulled down: the tab loaded beside the last one refreshes
        assertEquals("京味优选超市 去评价 | 北京烤鸭礼盒 两只装 ￥168.00 x1", tab(orders, 4, 3).get(2));
    }

    @Test
    public void commentGivesStarsAndWordsPerGoodsAndCompletesTheOrder() throws Exception {
        ActivityController<MyOrderActivity> c = myOrders();
        MyOrderActivity orders = c.get();
        tab(orders, 4, 2);
        button(orders, 4, 0, R.id.cart_quxiao).performClick();
        CommentActivity comment = (CommentActivity) AppDriver.follow(1000);
        ((EditText) item(comment, 0).findViewById(R.id.comment_content)).setText("还没打分");
        // Words without stars are refused before anything is sent, so the order stays in tab 4
        // with its two rows.
        assertEquals("请为每件商品打分", toastAfter(comment.findViewById(R.id.comment_sure)));
        assertEquals(2, tab(orders, 4, 2).size());

        // The second order in tab 4 has two goods, and each row gets its own stars and words: four
        // stars for the first and five for the second.
        button(orders, 4, 1, R.id.cart_quxiao).performClick();
        comment = (CommentActivity) AppDriver.follow(1000);
        assertTrue(AppDriver.texts(comment).contains("北京烤鸭礼盒 | 一只装 | ￥88.00 | x1"));
        item(comment, 0).findViewById(R.id.comment_four).performClick();
        ((EditText) item(comment, 0).findViewById(R.id.comment_content)).setText("烤鸭很香");
        item(comment, 1).findViewById(R.id.comment_five).performClick();
        ((EditText) item(comment, 1).findViewById(R.id.comment_content)).setText("糕点新鲜");
        assertEquals("评价成功", toastAfter(comment.findViewById(R.id.comment_sure)));
        assertTrue(comment.isFinishing());
        // After the resume, tab 4 drops to one order, and the commented order becomes the second
        // row of tab 5.
        c.pause().resume();
        assertEquals(1, tab(orders, 4, 1).size());
        assertEquals("京味优选超市 | " + ORDER_7, tab(orders, 5, 2).get(1));

        // The comment must also reach the goods page of commodity 1. The pager's third page holds
        // the comment list, and the new comment is expected at index 0, starting with the member's
        // name and ending with the words typed.
        CommodityDtailsActivity goods = AppDriver.launch(CommodityDtailsActivity.class, new Intent().putExtra("commodity_id", 1));
        final ViewPager pager = (ViewPager) goods.findViewById(R.id.commoditydetails_pager);
        until(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2, false);
        final ListView said = (ListView) goods.findViewById(R.id.commoditydetails_comment_lv);
        until(() -> said.getAdapter() != null && !said.getAdapter().isEmpty());
        String newest = texts(said.getAdapter().getView(0, null, said));
        assertTrue(newest, newest.startsWith("小明 ") && newest.endsWith(" 烤鸭很香"));
    }

    /**
     * The short settle lets the ListView lay out its rows. getChildAt counts on-screen children,
     * so i matches the goods index only while the list is unscrolled.
     */
    private static View item(CommentActivity comment, int i) throws InterruptedException {
        AppDriver.settle(100);
        return ((ListView) comment.findViewById(R.id.comment_lv)).getChildAt(i);
    }

    /** Taps the goods of order g in tab n (which holds two orders): the details screen, once its answer is shown. */
    private static OrderDetailsActivity details(MyOrderActivity orders, int n, int g) throws InterruptedException {
        tab(orders, n, 2);
        ExpandableListView list = list(orders, n);
        View child = list.getExpandableListAdapter().getChildView(g, 0, true, null, list);
        // performItemClick takes a flat position, which counts group headers too, so the packed
        // position of child 0 of group g is converted through getFlatListPosition first.
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        final Activity details = AppDriver.follow(1000);
        // The order number filling in shows that the details request has answered; until then the
        // field is empty.
        until(() -> ((TextView) details.findViewById(R.id.orderdetails_ordernums)).length() > 0);
        return (OrderDetailsActivity) details;
    }

    @Test
    public void orderDetailsShowNumberTimeAddressGoodsAndState() throws Exception {
        OrderDetailsActivity details = details(myOrders().get(), 2, 1);
        // The time is formatted with the same MethodUtil.timeLongToString call the screen is
        // expected to use, so the expected text follows the test's own clock settings. Prices here
        // read ￥45.0, with one decimal, unlike the list's ￥45.00.
        assertEquals("待发货 | 等待卖家发货 | 20251212000003 | " + MethodUtil.timeLongToString(1765508400L)
                        + " | 小明 | 13800000001 | 北京市市辖区东城区东长安街1号 | 京味优选超市 | 稻香村糕点 | 八件套 | ￥45.0 | x1 | 退款 |",
                AppDriver.texts(details).replaceAll(".*?(待发货)", "$1"));
    }

    @Test
    public void refundWithPhotosChecksItsFieldsUploadsEachPhotoAndListsTheOrderUnderReturns() throws Exception {
        // gallery() runs before the picker opens, so the picker's query reaches the fake provider.
        gallery();
        OrderDetailsActivity details = details(myOrders().get(), 2, 1);
        details.findViewById(R.id.orderdetails_next).performClick();
        RefundActivity refund = (RefundActivity) AppDriver.follow(1000);
        AppDriver.settle(1000); // the reasons arrive
        View sure = refund.findViewById(R.id.refund_sure);
        // Submitting is checked field by field: first the reason, then that an amount exists, then
        // the amount against the price, then the photos. Each refusal is a toast that can be read
        // right after the tap.
        sure.performClick();
        assertEquals("请选择退货原因", AppDriver.toast());

        refund.findViewById(R.id.refund_cause).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // Dragging up two rows moves the wheel's choice two entries on; the sure button then
        // writes the chosen reason into refund_cause.
        drag((WheelView) wheel.findViewById(R.id.property_choose), 2);
        wheel.findViewById(R.id.property_sure).performClick();
        assertEquals("质量问题", ((TextView) refund.findViewById(R.id.refund_cause)).getText().toString());
        sure.performClick();
        assertEquals("请输入退货金额", AppDriver.toast());
        EditText amount = (EditText) refund.findViewById(R.id.refund_int);
        // 50 is more than the 45.00 the goods cost in the details, so it is refused, while 40
        // passes.
        amount.setText("50");
        sure.performClick();
        assertEquals("输入的金额大于购买的金额哦", AppDriver.toast());
        amount.setText("40");
        ((EditText) refund.findViewById(R.id.refund_intro)).setText("盒子压坏了");
        sure.performClick();
        assertEquals("请至少上传一张图片", AppDriver.toast());

        // The grid starts with only an add cell at the end. Choosing two gallery photos makes
        // three cells, photos first, so cell 1 is the second photo and its viewer reads 2/2.
        GridView photos = (GridView) refund.findViewById(R.id.refund_gv);
        tapCell(photos, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_tv).performClick();
        Activity select = AppDriver.follow(1000);
        GridView grid = (GridView) select.findViewById(R.id.select_photo_grid);
        tapCell(grid, 0);
        tapCell(grid, 1);
        select.findViewById(R.id.select_photo_done).performClick();
        // The refund screen started the picker for a result, and that result is fed back here with
        // RESULT_OK and no data. The chosen photos still arrive, so the screen does not read them
        // from the result intent.
        shadowOf(refund).receiveResult(shadowOf(refund).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(3, photos.getAdapter().getCount());
        tapCell(photos, 1);
        Activity viewer = AppDriver.follow(1000);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.photo_view_index)).getText().toString());

        sure.performClick();
        until(refund::isFinishing); // each photo uploads in turn, then the request goes
        assertEquals("申请成功", AppDriver.toast());
        // A successful refund closes both the refund and the details screens; the order then lists
        // second in tab 7.
        assertTrue(refund.isFinishing() && details.isFinishing());
        assertEquals("京味优选超市 | 稻香村糕点 八件套 ￥45.00 x1", tab(myOrders().get(), 7, 2).get(1));
    }

    @Test
    public void detailsFollowTheStateAndTheBackendRefusesMovesOutOfTurn() throws Exception {
        // Details of a shipped order show the shipped state and end with a 退货 button, where the
        // order awaiting shipment ended with 退款.
        String shipped = AppDriver.texts(details(myOrders().get(), 3, 0));
        assertTrue(shipped, shipped.contains("已发货 | 等待收货 |") && shipped.endsWith("退货 |"));
        int shown = ShadowToast.shownToastCount();
        AppDriver.launch(OrderDetailsActivity.class, new Intent().putExtra("order_id", 12)); // a notice of another's order
        until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("订单不存在", AppDriver.toast());

        // Direct posts check the backend's own rules without the app's field checks in the way;
        // refusal() asserts code 400 for each and returns its message.
        assertEquals("订单不存在", refusal("cancel_order", "12"));
        assertEquals("订单不能取消", refusal("cancel_order", "3"));
        assertEquals("订单未发货", refusal("order_receive", "6"));
        String stars = "[{\"goods_id\":3,\"total_star\":5,\"content\":\"好\"}]";
        assertEquals("订单不能评价", refusal("comment", "5", "comment", stars));
        assertEquals("商品不在订单中", refusal("comment", "7", "comment", stars));
        assertEquals("订单不能退款", refusal("back_order", "9", "back_res", "1", "back_amount", "10", "picture", "[]"));
        // 45.01 is refused because the goods cost 45.00. 45 passes the amount rule and fails only
        // on the picture name, which names no stored upload.
        assertEquals("退款金额不正确", refusal("back_order", "3", "back_res", "1", "back_amount", "45.01", "picture", "[]"));
        assertEquals("图片不存在", refusal("back_order", "3", "back_res", "1", "back_amount", "45", "picture", "[\"up1.jpg\"]"));
        // None of the refused moves changed anything: tab 2 still holds its two orders.
        assertEquals(2, tab(myOrders().get(), 2, 2).size());
    }

    /** Posts member 1's form about an order to /Api/order/<action> as the app does; the message of the refusal. */
    private static String refusal(String action, String orderId, String... form) throws Exception {
        // member_id and order_id go in unescaped; each name/value pair of form follows with its
        // value URL-encoded as UTF-8, so the JSON of stars survives. form needs an even length, or
        // form[i + 1] throws ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("member_id=1&order_id=" + orderId);
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL("http://app.shop.example/Api/order/" + action).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for an HTTP status of 400 or more, so this returns only when the
        // refusal arrives with a lower status and the code 400 inside the JSON body.
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        assertEquals(400, answer.get("code").getAsInt());
        return answer.get("msg").getAsString();
    }

    /** Drags the wheel up by `items` rows, slowly, as a finger would. */
    private static void drag(WheelView wheel, int items) throws InterruptedException {
        // A row is taken as 40 dp times the display density. At density 1, two rows move the
        // finger from y 200 to 120, spread over two seconds of event time so the gesture reads as
        // slow rather than a fling.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 10, 200 - row * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP, 10, 200 - row * items, 0));
        // settle(200) lets any scroll that the release started run before the choice is read.
        AppDriver.settle(200);
    }

    private static void tapCell(GridView grid, int i) {
        // Passing the view built for cell i calls the grid's item click listener as a tap would,
        // with i as both the position and the id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so each one is asked whether it is still
     * showing; a single dialog left open makes this true.
     */
    private static boolean dialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the toast the app answers with, then lets what it queued behind it run. */
    private static void nextToast(int shown) throws InterruptedException {
        until(() -> ShadowToast.shownToastCount() > shown);
        // The extra settle lets whatever the app posted after the toast run before the caller
        // checks dialogs or finishing.
        AppDriver.settle(100);
    }

    @Test
    public void ordersCancelConfirmAndDetailsWorkWhereOnlyHttpsGetsThrough() throws Exception {
        // After closePlainHttp, cancelling, confirming and opening details must give the same
        // toasts and counts as in the other tests.
        AppDriver.backend().closePlainHttp();
        MyOrderActivity orders = myOrders().get();
        tab(orders, 1, 2);
        assertEquals("订单已取消", toastAfter(button(orders, 1, 0, R.id.cart_quxiao)));
        assertEquals(1, tab(orders, 1, 1).size());
        tab(orders, 3, 2);
        button(orders, 3, 1, R.id.cart_quxiao).performClick();
        assertEquals("操作成功", toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_sure)));
        assertEquals(1, tab(orders, 3, 1).size());
        String shown = AppDriver.texts(details(orders, 2, 1));
        assertTrue(shown, shown.contains("待发货 | 等待卖家发货 | 20251212000003"));
    }

    @Test
    public void aRecreatedOrdersScreenShowsTheSameTab() throws Exception {
        ActivityController<MyOrderActivity> c = myOrders();
        List<String> pending = tab(c.get(), 1, 2);
        c.recreate(); // as a rotation does
        // recreate must keep tab 1 selected with the same two rows.
        assertEquals(pending, tab(c.get(), 1, 2));
    }

    /**
     * The footer is the last child of the pull-to-refresh layout; after a failed load it reads
     * 加载失败.
     */
    private static String footer(MyOrderActivity orders, int n) {
        return ((TextView) layout(orders, n).getChildAt(layout(orders, n).getChildCount() - 1)).getText().toString();
    }

    @Test
    public void aFailedOrRefusedListClosesItsDialogAndTheNextLoadShowsItsPage() throws Exception {
        MallBackend.stop();
        final MyOrderActivity orders = myOrders().get();
        // With no backend the opening loads fail with a toast, and no dialog may stay open after
        // that.
        nextToast(0); // offline
        assertFalse(dialogShowing());
        AppDriver.backend();
        fragment(orders, 1).onLoadMore(layout(orders, 1)); // tab 1 pulled up on its empty list, online again
        AppDriver.settle(300);
        assertEquals("加载失败", footer(orders, 1));
        PreferencesUtil.getInstance(orders).saveParam("id", 99); // a member the backend doesn't know: page 1 refused
        fragment(orders, 0).onRefresh(layout(orders, 0));
        // A refused first page hides the whole pull-to-refresh layout, so the wait checks its
        // visibility rather than a toast.
        until(() -> layout(orders, 0).getVisibility() == View.GONE);
        PreferencesUtil.getInstance(orders).saveParam("id", 1);
        fragment(orders, 0).onRefresh(layout(orders, 0));
        assertEquals(10, tab(orders, 0, 10).size());

        // A failed load more must not count as a page: trying again online must fetch page 2,
        // whose first order lands at index 10.
        MallBackend.stop();
        int shown = ShadowToast.shownToastCount();
        fragment(orders, 0).onLoadMore(layout(orders, 0)); // pulled up, offline
        nextToast(shown);
        assertEquals("加载失败", footer(orders, 0));
        AppDriver.backend();
        fragment(orders, 0).onLoadMore(layout(orders, 0)); // and again, online: the same page 2
        assertEquals("京味优选超市 | 北京烤鸭礼盒 两只装 ￥168.00 x1", tab(orders, 0, 11).get(10));
    }

    @Test
    public void anOfflineReturnToTheOrdersEmptiesTheShownListWithoutCrashing() throws Exception {
        ActivityController<MyOrderActivity> c = myOrders();
        assertEquals(10, tab(c.get(), 0, 10).size());
        MallBackend.stop();
        int shown = ShadowToast.shownToastCount();
        // Before the reload the list held ten orders, so what is checked after the failure is that
        // the list shows none of them.
        c.pause().resume(); // the list is emptied for the reload, which fails
        nextToast(shown);
        ExpandableListView list = list(c.get(), 0);
        // Measuring and laying out at 480 by 800 makes the list build its rows from the adapter
        // again; this pass must not throw and must produce no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800); // drawn again
        assertEquals(0, list.getChildCount());
    }

    /** How many of the row's five stars are lit. */
    private static int stars(View row) {
        int lit = 0;
        for (int id : new int[]{R.id.comment_one, R.id.comment_two, R.id.comment_three, R.id.comment_four, R.id.comment_five}) {
            lit += shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.xingji_hong ? 1 : 0;
        }
        return lit;
    }

    @Test
    public void aReusedCommentRowShowsTheStarsAndWordsOfItsOwnGoods() throws Exception {
        MyOrderActivity orders = myOrders().get();
        tab(orders, 4, 2);
        button(orders, 4, 1, R.id.cart_quxiao).performClick();
        CommentActivity comment = (CommentActivity) AppDriver.follow(1000);
        ListView list = (ListView) comment.findViewById(R.id.comment_lv);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        // Building row 0 with no convert view and then passing the same view back for position 1
        // does what ListView does when a row scrolls out and is reused.
        View row = adapter.getView(0, null, list);
        EditText words = (EditText) row.findViewById(R.id.comment_content);
        row.findViewById(R.id.comment_four).performClick();
        words.setText("烤鸭很香");
        assertSame(row, adapter.getView(1, row, list)); // scrolled: the row now shows the second goods
        // The reused row must show the second goods' own state, no stars and no words, not the
        // four stars and words typed for the first.
        assertEquals("0 ", stars(row) + " " + words.getText());
        row.findViewById(R.id.comment_five).performClick();
        words.setText("糕点新鲜");
        // Binding the row back to position 0 must restore four stars and the first goods' words.
        adapter.getView(0, row, list);
        assertEquals("4 烤鸭很香", stars(row) + " " + words.getText());
        // Clearing the text while the row shows goods 1 changes goods 1's words. getComment then
        // lists goods 1 with 4 stars and empty content, and goods 2 with 5 stars and its words.
        words.setText(""); // the words taken back
        assertEquals("[{\"goods_id\":1,\"total_star\":4,\"content\":\"\"},{\"goods_id\":2,\"total_star\":5,\"content\":\"糕点新鲜\"}]",
                new Gson().toJson(adapter.getComment()));
    }

    /** Waits, without running the main thread, until the backend holds the uploaded file `name`. */
    private static void uploaded(String name) throws Exception {
        // Up to 50 plain GET requests 100 ms apart, so about 5 seconds; a 200 answer means the
        // file is stored. A timeout returns silently, and the caller's later assertions then fail.
        for (int i = 0; i < 50; i++) {
            if (((HttpURLConnection) new URL(MallBackend.IMAGE_URL + name).openConnection()).getResponseCode() == 200) {
                return;
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void refundClosesItsDialogWhenTheNetworkFailsAndTakesOnlyANumberAsAmount() throws Exception {
        gallery();
        OrderDetailsActivity details = details(myOrders().get(), 2, 1);
        // The backend stops after the details have loaded, so the refund screen opens but its
        // request for reasons fails.
        MallBackend.stop();
        int shown = ShadowToast.shownToastCount();
        details.findViewById(R.id.orderdetails_next).performClick();
        RefundActivity refund = (RefundActivity) AppDriver.follow(1000);
        nextToast(shown); // the reasons don't come
        assertFalse(dialogShowing());
        refund.findViewById(R.id.refund_cause).performClick(); // nothing to choose from
        assertFalse(dialogShowing());

        AppDriver.backend();
        details.findViewById(R.id.orderdetails_next).performClick();
        refund = (RefundActivity) AppDriver.follow(1000);
        // Online again, the second refund screen gets its reasons and its dialog closes. Pressing
        // sure without dragging keeps the wheel's default, which passes the reason check, since
        // the next refusal is about the amount.
        until(() -> !dialogShowing());
        refund.findViewById(R.id.refund_cause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.property_sure).performClick();
        View sure = refund.findViewById(R.id.refund_sure);
        ((EditText) refund.findViewById(R.id.refund_int)).setText(".");
        // A lone "." is not a number and is refused as if no amount had been entered.
        sure.performClick();
        assertEquals("请输入退货金额", AppDriver.toast());
        ((EditText) refund.findViewById(R.id.refund_int)).setText("40");
        tapCell((GridView) refund.findViewById(R.id.refund_gv), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_tv).performClick();
        Activity select = AppDriver.follow(1000);
        tapCell((GridView) select.findViewById(R.id.select_photo_grid), 0);
        select.findViewById(R.id.select_photo_done).performClick();
        shadowOf(refund).receiveResult(shadowOf(refund).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        shown = ShadowToast.shownToastCount();
        sure.performClick();
        // The first photo's upload finishes before the backend stops, so only the requests after
        // it fail; the refund screen must stay open without a dialog.
        uploaded("up1.jpg");
        MallBackend.stop(); // the network goes before the refund request
        nextToast(shown);
        assertFalse(refund.isFinishing());
        assertFalse(dialogShowing());
    }

    @Test
    public void refundPhotosChosenWhileTheScreenIsRecreatedStillArrive() throws Exception {
        gallery();
        details(myOrders().get(), 2, 1).findViewById(R.id.orderdetails_next).performClick();
        // Building the refund screen with its own controller from the intent AppDriver.waitFor
        // returns lets the test recreate it later.
        ActivityController<RefundActivity> c = Robolectric.buildActivity(RefundActivity.class, AppDriver.waitFor(1000)).setup();
        AppDriver.settle(300);
        tapCell((GridView) c.get().findViewById(R.id.refund_gv), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_tv).performClick();
        Activity select = AppDriver.follow(1000);
        tapCell((GridView) select.findViewById(R.id.select_photo_grid), 0);
        select.findViewById(R.id.select_photo_done).performClick();
        // The pick intent is taken before recreate, because the result must reach the new instance
        // with that same intent.
        Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate(); // rotated while the gallery was open
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, null);
        GridView photos = (GridView) c.get().findViewById(R.id.refund_gv);
        // The photo chosen before the rotation still arrives: one photo plus the add cell makes 2
        // cells.
        assertEquals(2, photos.getAdapter().getCount());

        tapCell(photos, 1);
        // Cell 1 is now the add cell, behind the one photo, and camera_tv in its dialog starts the
        // camera for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
        Intent shot = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate(); // and while the camera was open: the new screen doesn't know the file the camera wrote
        shadowOf(c.get()).receiveResult(shot, Activity.RESULT_OK, null); // nor keeps the photo picked before
        // Only the add cell is left, so the count is 1.
        assertEquals(1, ((GridView) c.get().findViewById(R.id.refund_gv)).getAdapter().getCount());
    }
}
