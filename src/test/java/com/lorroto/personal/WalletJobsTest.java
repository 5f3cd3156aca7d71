/*
 * Drives the member and shop wallet screens under Robolectric, against the backend that AppDriver
 * supplies, and checks what each screen shows and which toast it raises. Most tests pick an
 * account with as(), open or tap into a screen, type into it with fill() or submit(), and answer
 * the pay-password dialog with password(). They then reopen a screen to read the stored result.
 * Steps that may start a Volley request are followed by quiet(), which runs the main looper until
 * Volley's in-flight set empties, so assertions read answered state. Member and shop screens are
 * twins that share view ids, and several tests check that an action on one leaves the other
 * account's figures unchanged.
 */
package com.lorroto.personal;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.lorroto.AppDriver;
import com.lorroto.Infos;
import com.lorroto.LIMSApplication;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.home.HomeActivity;
import com.lorroto.personal.mywallet.*;
import com.lorroto.personal.mywallet.adapter.*;
import com.lorroto.personal.mywallet.result.BalanceDetailsResult;
import com.lorroto.personal.shopwallet.*;
import com.lorroto.personal.shopwallet.adapter.*;
import com.lorroto.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static com.lorroto.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The member's and the shop's wallet jobs (twin screens against one backend rule each). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * The backend instance that newestOrderStatus() reads and that the https tests switch with
     * closePlainHttp().
     */
    private MallBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
    }

    /** The status of the backend's newest order (1 待付款). */
    private int newestOrderStatus() throws Exception {
        // Reads the private orders list of backend.data by reflection and takes the last entry as
        // the newest. An empty list makes get(-1) throw IndexOutOfBoundsException instead of
        // returning a status.
        Field f = MallBackend.Data.class.getDeclaredField("orders");
        f.setAccessible(true);
        List<?> orders = (List<?>) f.get(backend.data);
        // The element's class is looked up at run time, so any element type with an int field
        // named status works; getInt throws on a field of another type.
        Field status = orders.get(orders.size() - 1).getClass().getDeclaredField("status");
        status.setAccessible(true);
        return status.getInt(orders.get(orders.size() - 1));
    }

    /** Runs the main thread until the app's network calls have all been answered (at most 3 s). */
    private static void quiet() throws Exception {
        // Reading the field returns the live set rather than a copy, so the loop below sees it
        // shrink as requests finish.
        Field f = RequestQueue.class.getDeclaredField("mCurrentRequests"); // Volley's calls in flight
        f.setAccessible(true);
        Set<?> calls = (Set<?>) f.get(LIMSApplication.volleyQueue);
        // The 3000 ms deadline bounds the wait. A request that never answers ends the loop after
        // about 3 s instead of hanging, and the test then asserts on whatever state was reached.
        long end = System.currentTimeMillis() + 3000;
        // The do-while runs at least one idle pass even when nothing is in flight, so callbacks
        // already posted still run. The 20 ms sleep gives Volley's worker threads time to hand
        // responses to the main looper between passes.
        do {
            AppDriver.idle();
            Thread.sleep(20);
        } while (!calls.isEmpty() && System.currentTimeMillis() < end);
        // A last idle pass runs work posted by the final response, such as a toast or a finish().
        AppDriver.idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the ids the screens read from PreferencesUtil. The tests use a shop id of 0 for a
     * member who has no shop.
     */
    private static void as(int member, int shop) {
        PreferencesUtil.getInstance(app()).saveParam("id", member);
        PreferencesUtil.getInstance(app()).saveParam("shop_id", shop);
    }

    private static <T extends Activity> T open(Class<T> cls, String type) throws Exception {
        // The type extra is always put, possibly as null. DetailsActivity and TianExchangeActivity
        // choose their content by it, for example "daifan" or "mywallet".
        T a = AppDriver.launch(cls, new Intent(app(), cls).putExtra("type", type));
        quiet();
        return a;
    }

    /**
     * Hands back the activity that AppDriver.follow reports as started by the click; quiet() then
     * lets the new screen's first requests answer.
     */
    private static Activity tap(Activity a, int id) throws Exception {
        click(a, id);
        Activity next = AppDriver.follow(1500);
        quiet();
        return next;
    }

    /**
     * performClick runs the listener at once and does not wait for the network. Callers add
     * quiet() or AppDriver.idle() when the listener starts a request.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The texts of the views, joined by " | ". */
    private static String text(Activity a, int... ids) {
        // Looks views up from the decor view, so any id in the window is found; each id must name
        // a TextView or the cast in the View overload throws.
        return text(a.getWindow().getDecorView(), ids);
    }

    private static void fill(Activity a, Object... idText) {
        // Arguments come as id, text pairs, so the loop steps by two. An odd count makes idText[i
        // + 1] throw, and an id that is not an Integer or a text that is not a String fails its
        // cast.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /** Types the amount, confirms, and (when the code lets it) gives the pay password. */
    private static void submit(Activity a, int field, String amount, int sure, String password) throws Exception {
        fill(a, field, amount);
        a.findViewById(sure).performClick();
        // Passing a null password means the screen should reject the input before any password
        // dialog opens, as with an amount of 150. Passing a password in that case would type into
        // whichever older dialog is the latest.
        if (password != null) {
            password(password);
        }
    }

    private static void password(String password) throws Exception {
        // getLatestDialog returns the most recently shown dialog, so the password dialog must be
        // the newest one when this runs.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_passwords_edit)).setText(password);
        // quiet() lets the request sent on confirm answer before callers read the toast.
        d.findViewById(R.id.dialog_passwords_sure).performClick();
        quiet();
    }

    /** The list's rows as its adapter binds them. */
    private static View row(Activity a, int list, int i) {
        // Rows come from the adapter rather than from the ListView's children, so they exist
        // without any layout pass. A list with headers is wrapped in a HeaderViewListAdapter;
        // unwrapping it keeps index 0 on the first data row.
        ListView lv = (ListView) a.findViewById(list);
        Adapter ad = lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        // An index past the last row yields null instead of throwing, which lets tests assert
        // where a list ends. A null convertView asks the adapter for a fresh row on every call.
        return i < ad.getCount() ? ad.getView(i, null, lv) : null;
    }

    private static String text(View v, int... ids) {
        StringBuilder out = new StringBuilder();
        // " | " is placed only before the second and later texts, so one id gives its bare text
        // and three ids give "a | b | c".
        for (int id : ids) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v.findViewById(id)).getText());
        }
        return out.toString();
    }

    @Test
    public void walletsShowTheMembersAndTheShopsBalances() throws Exception {
        as(2, 3); // as the log in leaves it
        Activity home = AppDriver.launch(HomeActivity.class, null);
        quiet();
        // The personal tab is clicked before the wallet entry is tapped.
        click(home, R.id.shouye_gr);
        quiet();
        Activity wallet = tap(home, R.id.personal_wallet);
        // The four figures are read in the order balance, daifan, yifan and insurance, as the view
        // ids name them.
        assertEquals("88.50元 | 100 | 0 | 0.00元", text(wallet, R.id.mywallet_yuetext, R.id.mywallet_daifantext,
                R.id.mywallet_yifantext, R.id.mywallet_baoxiantext));
        // Tapping the daifan figure opens the shared DetailsActivity log.
        assertTrue(tap(wallet, R.id.mywallet_daifan) instanceof DetailsActivity);

        Activity shop = tap(wallet, R.id.mywallet_shopwallet);
        // Shop 3's balance, daifan, yifan and chubei figures. The exchange and reserve-buying
        // tests change these later.
        assertEquals("5000.00元 | 20000 | 1000 | 800", text(shop, R.id.shopwallet_yuetext, R.id.shopwallet_daifantext,
                R.id.shopwallet_yifantext, R.id.shopwallet_chubeitext));
        assertTrue(tap(shop, R.id.shopwallet_chubei) instanceof ShopWalletDetailsActivity);

        // Accounts are switched while the wallet screen stays open, so the shop-wallet tap has to
        // read the shop id at click time for the refusal to appear.
        as(1, 0); // a member without a shop
        click(wallet, R.id.mywallet_shopwallet);
        // waitFor(300) returning null shows that no screen opened; the refusal appears as a toast.
        assertNull(AppDriver.waitFor(300));
        assertEquals("您还不是商家哦~~", toast());
    }

    @Test
    public void withdrawMovesTheSumFromTheBalanceToBeingPaidOut() throws Exception {
        as(1, 0);
        Activity w = open(WithdrawCashActivity.class, null);
        assertEquals("1000.00元", text(w, R.id.withdrawcash_ketitext));
        // Three inputs are refused in turn: 150 before any password dialog, 2000 for exceeding the
        // 1000.00 available, and 200 for a wrong password. None of them touches the balance, as
        // the 800.00 read later shows.
        submit(w, R.id.withdrawcash_jine, "150", R.id.withdrawcash_sure, null);
        assertEquals("请输入100的整数倍", toast());
        submit(w, R.id.withdrawcash_jine, "2000", R.id.withdrawcash_sure, "111111");
        assertEquals("可提现余额不足", toast());
        submit(w, R.id.withdrawcash_jine, "200", R.id.withdrawcash_sure, "000000");
        assertEquals("支付密码错误", toast());
        submit(w, R.id.withdrawcash_jine, "200", R.id.withdrawcash_sure, "111111");
        // After the successful withdrawal the screen finishes. Reopening it shows 1000 - 200 =
        // 800.00 left and 200 recorded as being paid out.
        assertTrue(w.isFinishing());
        w = open(WithdrawCashActivity.class, null);
        assertEquals("800.00元 | 200元", text(w, R.id.withdrawcash_ketitext, R.id.withdrawcash_tixianztext));

        as(2, 3); // the shop's twin draws on the shop's account
        w = open(ShopWithdrawCashActivity.class, null);
        // Shop 3's password is 222222. Its balance goes from 5000 to 5000 - 300 = 4700 while
        // member 2 keeps 88.50, so the twin screen draws only on the shop account.
        submit(w, R.id.withdrawcash_jine, "300", R.id.withdrawcash_sure, "222222");
        assertTrue(w.isFinishing());
        w = open(ShopWithdrawCashActivity.class, null);
        assertEquals("4700.00元 | 300元", text(w, R.id.withdrawcash_ketitext, R.id.withdrawcash_tixianztext));
        assertEquals("88.50元", text(open(WithdrawCashActivity.class, null), R.id.withdrawcash_ketitext));
    }

    @Test
    public void logsListEachBalancesChangesSignedAndColoured() throws Exception {
        as(1, 0);
        // Row 0 is the newest entry, a 300 payment shown with a minus sign. Row 1 is a 300 top-up
        // without a sign. The colours asserted below follow whether the amount was spent or
        // received.
        Activity log = open(BalancedetailsActivity.class, null);
        TextView newest = (TextView) row(log, R.id.balancedetails_lv, 0).findViewById(R.id.balancedetails_num);
        TextView older = (TextView) row(log, R.id.balancedetails_lv, 1).findViewById(R.id.balancedetails_num);
        assertEquals("订单支付 | -300.00", text(row(log, R.id.balancedetails_lv, 0), R.id.balancedetails_type, R.id.balancedetails_num));
        assertEquals("余额充值 | 300.00", text(row(log, R.id.balancedetails_lv, 1), R.id.balancedetails_type, R.id.balancedetails_num));
        assertEquals(Color.parseColor("#fe0000"), newest.getCurrentTextColor()); // spent: red
        assertEquals(Color.parseColor("#98de6e"), older.getCurrentTextColor()); // received: green

        // The type extra picks which log DetailsActivity shows. "daifan" rows show whole counts,
        // and "baoxian" rows show amounts with two decimals.
        log = open(DetailsActivity.class, "daifan");
        assertEquals("天元宝记录", text(log, R.id.mywalletdetails_title));
        View r = row(log, R.id.mywalletdetails_lv, 0);
        assertEquals("消费返天元宝 | 18000 | 20000", text(r, R.id.mywalletdetails_name, R.id.mywalletdetails_namenum, R.id.mywalletdetails_tagnum));
        r = row(open(DetailsActivity.class, "baoxian"), R.id.mywalletdetails_lv, 0);
        assertEquals("保险理财返还 | 480.00 | 500.00", text(r, R.id.mywalletdetails_name, R.id.mywalletdetails_namenum, R.id.mywalletdetails_tagnum));

        as(2, 3); // the shop's own log
        // The shop's own log lists a refund and a settlement, and row(…, 2) returning null shows
        // it holds no third entry.
        log = open(ShopBalancedetailsActivity.class, null);
        assertEquals("订单退款", text(row(log, R.id.balancedetails_lv, 0), R.id.balancedetails_type));
        assertEquals("货款结算", text(row(log, R.id.balancedetails_lv, 1), R.id.balancedetails_type));
        assertNull(row(log, R.id.balancedetails_lv, 2));
    }

    /** Binds a card through the screens: the code's checks, a bank from the wheel, a region; returns the card screen. */
    private static Activity bindCard(Class<? extends Activity> cards) throws Exception {
        // The entry point is the card screen's add button, so that screen must have no card bound
        // when this helper runs.
        Activity bind = tap(open(cards, null), R.id.bankcard_addbankcard);
        // Confirming with every field empty is refused on the name. Once the text fields are
        // filled, the bank is the next item refused, so the name check comes before the bank
        // check.
        click(bind, R.id.bandingcard_sure);
        assertEquals("请输入您的真实姓名", toast());
        fill(bind, R.id.bandingcard_name, "小红", R.id.bandingcard_phonenum, "13800000002", R.id.bandingcard_banknum,
                "6222020200112233", R.id.bandingcard_detailsadress, "芳村支行", R.id.bandingcard_usernum, "440103199001011234");
        click(bind, R.id.bandingcard_sure);
        assertEquals("请选择银行卡所属银行", toast());
        click(bind, R.id.bandingcard_bankname);
        // The bank picker is a WheelView in the newest dialog. setSeletion(1) picks its second
        // entry, and idle() runs work posted by the selection before confirm reads it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.property_choose)).setSeletion(1);
        AppDriver.idle();
        d.findViewById(R.id.property_sure).performClick();
        click(bind, R.id.bandingcard_adress);
        // The region dialog is confirmed with its default choice, which depends on the rows
        // regions() inserted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // With every field set, confirm sends the bind request; quiet() waits for its answer
        // before the toast is read.
        click(bind, R.id.bandingcard_sure);
        quiet();
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        Activity shown = open(cards, null);
        // The card number is masked to its last four digits, so 6222020200112233 is shown as ****
        // **** **** 2233.
        assertEquals("中国建设银行 | **** **** **** 2233", text(shown, R.id.bankcard_name, R.id.bankcard_num));
        return shown;
    }

    private static void unbind(Activity cards, String password) throws Exception {
        // Manage opens a dialog whose unbind button then opens the pay-password dialog that
        // password() answers.
        click(cards, R.id.bankcard_manage);
        ShadowDialog.getLatestDialog().findViewById(R.id.mywallet_jiebang).performClick();
        password(password);
    }

    private static boolean noCard(Class<? extends Activity> cards) throws Exception {
        // Tests treat a visible add button as the sign that the screen has no bound card.
        return open(cards, null).findViewById(R.id.bankcard_addbankcard).getVisibility() == View.VISIBLE;
    }

    /** The regions as a first run leaves them. */
    private static void regions() {
        // Inserts three linked rows into the local chengshiinfo table: a province row, a city row
        // that carries the same province code, and a district row that carries the city code. This
        // gives the region dialog one choice at each level. The values are bound as arguments, so
        // the names need no SQL quoting.
        SQLiteDatabase db = new Infos(app()).getWritableDatabase();
        for (String[] r : new String[][]{{"440000", "0", "0", "广东省"}, {"440000", "440100", "0", "广州市"}, {"0", "440100", "440103", "荔湾区"}}) {
            db.execSQL("insert into chengshiinfo(weaidsheng, weaidshi, weaidxian, citynm) values (?, ?, ?, ?)", r);
        }
    }

    @Test
    public void bankCardsAreBoundAndUnbound() throws Exception {
        as(2, 3);
        regions();
        Activity cards = bindCard(BankCardActivity.class);
        // A wrong password leaves the manage button visible, meaning the card is still bound.
        unbind(cards, "000000");
        assertEquals("支付密码错误", toast());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.bankcard_manage).getVisibility());
        unbind(cards, "222222");
        assertEquals("解绑成功", toast());
        assertTrue(noCard(BankCardActivity.class));

        cards = bindCard(ShopBankCardActivity.class); // the shop's card is its own
        // Right after a card is bound on the shop screen, the member screen still has none, so the
        // two cards are stored apart. Below, an empty password is refused like a wrong one.
        assertTrue(noCard(BankCardActivity.class));
        unbind(cards, "");
        assertEquals("支付密码错误", toast());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.bankcard_manage).getVisibility());
        unbind(cards, "222222");
        assertEquals("解绑成功", toast());
        assertTrue(noCard(ShopBankCardActivity.class));
    }

    @Test
    public void exchangesMovePointsIntoTheBalance() throws Exception {
        as(1, 0);
        open(MyWalletActivity.class, null); // caches the balances the exchange screens show
        Activity x = open(CreditsExchangeActivity.class, null);
        assertEquals("地元宝余额：500", text(x, R.id.creditsexchange_yue));
        assertTrue(text(x, R.id.creditsexchange_intro).startsWith("地元宝100个兑换1元"));
        // 150 is refused before a password is asked, and 600 exceeds the 500 held. 300 converts at
        // the stated 100 per yuan to 300 / 100 = 3, which numyuan shows before the screen
        // finishes.
        submit(x, R.id.creditsexchange_int, "150", R.id.creditsexchange_sure, null);
        assertEquals("请输入100的整数倍", toast());
        submit(x, R.id.creditsexchange_int, "600", R.id.creditsexchange_sure, "111111");
        assertEquals("地元宝余额不足", toast());
        submit(x, R.id.creditsexchange_int, "300", R.id.creditsexchange_sure, "111111");
        assertEquals("3", text(x, R.id.creditsexchange_numyuan));
        assertTrue(x.isFinishing());
        // The "mywallet" extra makes TianExchangeActivity draw on the member account; "shopwallet"
        // below makes it draw on the shop account.
        x = open(TianExchangeActivity.class, "mywallet");
        submit(x, R.id.tianexchange_int, "10000", R.id.tianexchange_sure, "111111");
        assertTrue(x.isFinishing());
        x = open(ExchangeInsuranceAcitivity.class, null);
        submit(x, R.id.exchangeinsurance_int, "200", R.id.exchangeinsurance_sure, "111111");
        assertTrue(x.isFinishing());
        Activity wallet = open(MyWalletActivity.class, null);
        assertEquals("1027.00元", text(wallet, R.id.mywallet_yuetext)); // 1000 + 3 + 8 + 16
        // Yifan shows 500 - 300 = 200 and insurance 500.00 - 200 = 300.00, so each exchange screen
        // drew only on its own figure.
        assertEquals("200 | 10000 | 300.00元", text(wallet, R.id.mywallet_yifantext, R.id.mywallet_daifantext, R.id.mywallet_baoxiantext));

        as(2, 3); // the shop's twins
        // As on the member side, the shop wallet is opened first so the shop exchange screens have
        // its balances.
        open(ShopWalletActivity.class, null);
        x = open(ShopCreditsExchangeActivity.class, null);
        submit(x, R.id.creditsexchange_int, "1000", R.id.creditsexchange_sure, "222222");
        x = open(TianExchangeActivity.class, "shopwallet");
        assertEquals("天元宝余额：20000", text(x, R.id.tianexchange_yue));
        submit(x, R.id.tianexchange_int, "20000", R.id.tianexchange_sure, "222222");
        assertTrue(x.isFinishing());
        Activity shop = open(ShopWalletActivity.class, null);
        // The shop exchanged all of its 1000 yifan and 20000 daifan, so both read 0 and the
        // balance rose to 5026.00. Member 2's balance stays at 88.50.
        assertEquals("5026.00元 | 0 | 0", text(shop, R.id.shopwallet_yuetext, R.id.shopwallet_yifantext, R.id.shopwallet_daifantext));
        assertEquals("88.50元", text(open(MyWalletActivity.class, null), R.id.mywallet_yuetext));
    }

    private static void insured(Activity data, int sex) {
        // Fills in the insured person's name, phone and ID number, then clicks the given sex
        // button (insurancedata_male or insurancedata_female).
        fill(data, R.id.insurancedata_name, "小明", R.id.insurancedata_tel, "13800000001", R.id.insurancedata_IDnum, "110101199001011234");
        data.findViewById(sex).performClick();
    }

    private static void draw(View v) {
        // Sends one down, move and up sequence that shares downTime t, running from (10,10) to
        // (60,40) over 90 ms, so the signature view receives a stroke. Without it the pad's
        // confirm is refused, as the test shows.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void insuranceIsSignedForPaidAndShownAsMyPolicy() throws Exception {
        as(1, 0);
        Activity list = tap(open(MyWalletActivity.class, null), R.id.mywalle_buyinsurance);
        AdapterView<?> products = (AdapterView<?>) list.findViewById(R.id.insurance_vp_lv);
        assertEquals("住院医疗保险", text(row(list, R.id.insurance_vp_lv, 1), R.id.insurance_lv_name));
        // performItemClick with a null view runs the list's item listener for the first product,
        // with no laid-out row needed.
        products.performItemClick(null, 0, 0);
        Activity details = AppDriver.follow(1500);
        quiet();
        assertEquals("100.00元", text(details, R.id.insurancedetails_price));
        // Confirm is refused until the agreement box is checked. After that it opens the signature
        // dialog, which still refuses while the pad is empty.
        click(details, R.id.insurancedetails_sure);
        assertEquals("请同意委托协议哦", toast());
        ((CheckBox) details.findViewById(R.id.insurancedetails_check)).setChecked(true);
        click(details, R.id.insurancedetails_sure);
        AppDriver.idle();
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.qianzi_sure).performClick();
        assertEquals("您还没有签字哦~~", toast());
        draw(sign.findViewById(R.id.qianzi_view));
        sign.findViewById(R.id.qianzi_sure).performClick();
        Activity data = AppDriver.follow(5000);
        click(data, R.id.insurancedata_sure);
        assertEquals("请填写姓名", toast());
        insured(data, R.id.insurancedata_male);
        Activity pay = tap(data, R.id.insurancedata_sure);
        assertEquals("100.00元", text(pay, R.id.insurancepayment_int));
        click(pay, R.id.insurancepayment_sure); // insurance points, the default
        password("111111");
        // Paying 100.00 with insurance points takes the insurance figure from 500.00 to 400.00,
        // and both the payment screen and the data screen finish.
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing() && data.isFinishing());
        assertEquals("400.00元", text(open(MyWalletActivity.class, null), R.id.mywallet_baoxiantext));

        // a second policy paid from the balance
        Intent second = new Intent(app(), InsuranceDataActivity.class)
                .putExtra("sign", data.getIntent().getStringExtra("sign")).putExtra("goods_id", "2").putExtra("price", "200.00");
        // Opens the data screen directly and passes on the sign extra from the first signing, with
        // goods 2 priced at 200.00. Paying from the balance then takes 1000.00 down to 800.00.
        data = AppDriver.launch(InsuranceDataActivity.class, second);
        insured(data, R.id.insurancedata_female);
        pay = tap(data, R.id.insurancedata_sure);
        click(pay, R.id.insurancepayment_balance);
        click(pay, R.id.insurancepayment_sure);
        password("111111");
        assertTrue(pay.isFinishing());
        assertEquals("800.00元", text(open(MyWalletActivity.class, null), R.id.mywallet_yuetext));

        // a third tried with WeChat (not installed) and Alipay (cancelled) stays unpaid
        data = AppDriver.launch(InsuranceDataActivity.class, second);
        insured(data, R.id.insurancedata_female);
        pay = tap(data, R.id.insurancedata_sure);
        click(pay, R.id.insurancepayment_weixin);
        click(pay, R.id.insurancepayment_sure);
        quiet();
        // The newest order stays at status 1 and the payment screen stays open, so another method
        // can be tried on the same order.
        assertTrue(!pay.isFinishing() && newestOrderStatus() == 1);
        click(pay, R.id.insurancepayment_zhifubao);
        click(pay, R.id.insurancepayment_sure);
        quiet();
        AppDriver.waitFor(500); // Alipay answers from its own thread
        assertEquals("支付取消", toast());
        assertTrue(!pay.isFinishing() && newestOrderStatus() == 1);

        // setCurrentItem(1, false) jumps to the second tab without animation, and quiet() lets its
        // list load.
        BuyInsuranceActivity mine = open(BuyInsuranceActivity.class, null);
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.insurance_pager)).setCurrentItem(1, false);
        quiet();
        // Fragment index 1 is the my-policies tab. Its list is wrapped for headers, so rows are
        // read through the wrapped adapter: the unpaid policy at index 0 and the paid one at index
        // 1.
        ListView policies = (ListView) mine.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.insurance_vp_lv);
        Adapter rows = ((HeaderViewListAdapter) policies.getAdapter()).getWrappedAdapter();
        assertEquals("住院医疗保险 | 待支付", text(rows.getView(0, null, policies), R.id.insurance_lv_name, R.id.insurance_lv_status));
        assertEquals("住院医疗保险 | 已生效", text(rows.getView(1, null, policies), R.id.insurance_lv_name, R.id.insurance_lv_status));
        // Unlike the wrapped adapter's indexes above, a ListView position counts any header rows.
        // The policy that opens is the male insured person from the first purchase, shown as in
        // effect.
        policies.performItemClick(null, 2, 2);
        Activity policy = AppDriver.follow(1500);
        quiet();
        assertEquals("小明 | 男 | 13800000001 | 已生效", text(policy, R.id.insuranceorder_name, R.id.insuranceorder_sex, R.id.insuranceorder_tel, R.id.insuranceorder_order));
    }

    @Test
    public void aShopBuysReservePointsWithItsBalance() throws Exception {
        as(2, 3);
        Activity buy = tap(open(ShopWalletActivity.class, null), R.id.shopwallet_buycredits);
        assertEquals("账户余额：5000.00元", text(buy, R.id.buycredits_yue));
        // The rules text has to mention the rate 2, which matches 500 yuan buying 1000 reserve
        // points below.
        assertTrue(text(buy, R.id.buycredits_guize).contains("2"));
        click(buy, R.id.buycredits_sure); // no amount, no package
        quiet();
        assertEquals("请输入购买金额", toast());
        ((AdapterView<?>) buy.findViewById(R.id.buycredits_gv)).performItemClick(null, 1, 1); // 500 yuan
        Activity pay = tap(buy, R.id.buycredits_sure);
        // The purchase goes through the shared cart PaymentActivity rather than a wallet screen of
        // its own.
        assertTrue(pay instanceof PaymentActivity);
        assertEquals("500元", text(pay, R.id.payment_int));
        click(pay, R.id.payment_sure);
        password("222222");
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing() && buy.isFinishing());
        Activity shop = open(ShopWalletActivity.class, null);
        // The balance falls to 5000 - 500 = 4500.00 and reserve rises to 800 + 1000 = 1800. The
        // chubei log's newest row shows the 1000 added and the 1800 reached.
        assertEquals("4500.00元 | 1800", text(shop, R.id.shopwallet_yuetext, R.id.shopwallet_chubeitext));
        View r = row(open(ShopWalletDetailsActivity.class, "chubei"), R.id.mywalletdetails_lv, 0);
        assertEquals("1000 | 1800", text(r, R.id.mywalletdetails_namenum, R.id.mywalletdetails_tagnum));
        assertEquals("88.50元", text(open(MyWalletActivity.class, null), R.id.mywallet_yuetext));
    }

    @Test
    public void aShopSeesTheInsuranceItWasGiven() throws Exception {
        as(2, 3);
        Activity gift = tap(open(ShopWalletActivity.class, null), R.id.shopwallet_baoxian);
        // Shop 3 has a gifted policy to show. Member 1 with shop 0 gets the no-gift toast instead.
        assertEquals("平安财产保险 | 小红 | 50000元 | 2026-01-01至2026-12-31", text(gift, R.id.giveinsure_company, R.id.giveinsure_name, R.id.giveinsure_amount, R.id.giveinsure_qixian));
        as(1, 0);
        open(GiveInsureActivity.class, null);
        assertEquals("暂无赠送的保险", toast());
    }

    @Test
    public void moneyStepsGoThroughWhereOnlyHttpsDoes() throws Exception {
        backend.closePlainHttp(); // a network that lets only https through
        as(1, 0);
        // The same withdraw and exchange steps used elsewhere must all succeed with plain HTTP
        // closed. The log rows read at the end show the backend recorded each step, not just that
        // the screens finished.
        Activity w = open(WithdrawCashActivity.class, null);
        assertEquals("1000.00元", text(w, R.id.withdrawcash_ketitext));
        submit(w, R.id.withdrawcash_jine, "200", R.id.withdrawcash_sure, "111111");
        assertTrue(w.isFinishing());
        Activity x = open(ExchangeInsuranceAcitivity.class, null);
        submit(x, R.id.exchangeinsurance_int, "200", R.id.exchangeinsurance_sure, "111111");
        assertTrue(x.isFinishing());
        x = open(CreditsExchangeActivity.class, null);
        submit(x, R.id.creditsexchange_int, "300", R.id.creditsexchange_sure, "111111");
        assertTrue(x.isFinishing());
        x = open(TianExchangeActivity.class, "mywallet");
        submit(x, R.id.tianexchange_int, "10000", R.id.tianexchange_sure, "111111");
        assertTrue(x.isFinishing());
        assertEquals("保险理财兑换余额", text(row(open(DetailsActivity.class, "baoxian"), R.id.mywalletdetails_lv, 0), R.id.mywalletdetails_name));
        assertEquals("天元宝兑换余额", text(row(open(BalancedetailsActivity.class, null), R.id.balancedetails_lv, 0), R.id.balancedetails_type));

        as(2, 3);
        w = open(ShopWithdrawCashActivity.class, null);
        submit(w, R.id.withdrawcash_jine, "300", R.id.withdrawcash_sure, "222222");
        assertTrue(w.isFinishing());
        x = open(ShopCreditsExchangeActivity.class, null);
        submit(x, R.id.creditsexchange_int, "1000", R.id.creditsexchange_sure, "222222");
        assertTrue(x.isFinishing());
        // The shop's yifan log records -1000 for the 1000 it exchanged.
        assertEquals("-1000", text(row(open(ShopWalletDetailsActivity.class, "yifan"), R.id.mywalletdetails_lv, 0), R.id.mywalletdetails_namenum));
        assertEquals("地元宝兑换余额", text(row(open(ShopBalancedetailsActivity.class, null), R.id.balancedetails_lv, 0), R.id.balancedetails_type));
    }

    @Test
    public void cardsAndPoliciesGoThroughWhereOnlyHttpsDoes() throws Exception {
        backend.closePlainHttp(); // a network that lets only https through
        as(2, 3);
        regions();
        // Binding and unbinding both go end to end over https, on both card screens.
        unbind(bindCard(BankCardActivity.class), "222222");
        assertEquals("解绑成功", toast());
        unbind(bindCard(ShopBankCardActivity.class), "222222");
        assertEquals("解绑成功", toast());

        as(1, 0); // signed and ordered: the payment screen opens
        // Opens the details screen for goods 1 directly, without going through the product list.
        Activity details = AppDriver.launch(BuyInsuranceDetailsActivity.class, new Intent(app(), BuyInsuranceDetailsActivity.class).putExtra("goods_id", 1));
        quiet();
        ((CheckBox) details.findViewById(R.id.insurancedetails_check)).setChecked(true);
        click(details, R.id.insurancedetails_sure);
        AppDriver.idle();
        Dialog sign = ShadowDialog.getLatestDialog();
        draw(sign.findViewById(R.id.qianzi_view));
        sign.findViewById(R.id.qianzi_sure).performClick();
        Activity data = AppDriver.follow(5000);
        insured(data, R.id.insurancedata_male);
        Activity pay = tap(data, R.id.insurancedata_sure);
        assertTrue(pay instanceof InsurancePaymentActivity);
        click(pay, R.id.insurancepayment_sure); // with the pay password
        password("111111");
        assertEquals("支付成功", toast());
    }

    @Test
    public void pickersAndLinksWaitForTheirLists() throws Exception {
        MallBackend.stop(); // the bank list and the insurance details never come
        as(1, 0);
        // With no bank list loaded, confirming the empty picker on either bind screen must leave
        // the bank label at its placeholder text.
        for (Class<? extends Activity> cls : Arrays.asList(BandingBankCardActivity.class, ShopBandingBankCardActivity.class)) {
            Activity bind = open(cls, null);
            click(bind, R.id.bandingcard_bankname);
            ShadowDialog.getLatestDialog().findViewById(R.id.property_sure).performClick();
            assertEquals("请点击选择所属银行", text(bind, R.id.bandingcard_bankname));
        }
        Activity details = AppDriver.launch(BuyInsuranceDetailsActivity.class, new Intent(app(), BuyInsuranceDetailsActivity.class).putExtra("goods_id", 1));
        quiet();
        // The dialog showing after launch is remembered. Clicking the contract link and then
        // confirming must open no newer dialog while the details never arrive.
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView contract = (TextView) details.findViewById(R.id.insurancedetails_contract);
        ((Spanned) contract.getText()).getSpans(0, contract.length(), ClickableSpan.class)[0].onClick(contract);
        ((CheckBox) details.findViewById(R.id.insurancedetails_check)).setChecked(true);
        click(details, R.id.insurancedetails_sure);
        assertSame(shown, ShadowDialog.getLatestDialog()); // neither the agreement nor the signature pad
    }

    @Test
    public void insuranceTabsKeepTheirListsWhenRecreated() throws Exception {
        as(1, 0); // no policies yet
        // setup() takes the activity through create, start and resume, and quiet() lets the tab
        // lists load before recreation.
        ActivityController<BuyInsuranceActivity> c = Robolectric.buildActivity(BuyInsuranceActivity.class, new Intent(app(), BuyInsuranceActivity.class)).setup();
        quiet();
        c.recreate(); // as a rotation does
        quiet();
        List<Fragment> tabs = c.get().getSupportFragmentManager().getFragments();
        // Exactly two tab fragments exist after recreation, so restoring does not add duplicates.
        assertEquals(2, tabs.size());
        for (Fragment tab : tabs) {
            // The count includes any header rows. The type 0 tab must hold more than one row for
            // its products, and any other tab at most one, since member 1 has no policies.
            int rows = ((ListView) tab.getView().findViewById(R.id.insurance_vp_lv)).getAdapter().getCount();
            assertEquals(tab.getArguments().getInt("type") == 0, rows > 1); // the products, or my (no) policies
        }
    }

    @Test
    public void amountsTooLongForAnIntAreCheckedNotCrashed() throws Exception {
        as(1, 0);
        Activity w = open(WithdrawCashActivity.class, null);
        // 12345678901 exceeds Integer.MAX_VALUE (2147483647), and 150.5 is not a whole number.
        // Both must produce the multiple-of-100 toast rather than a parse exception.
        submit(w, R.id.withdrawcash_jine, "12345678901", R.id.withdrawcash_sure, null);
        assertEquals("请输入100的整数倍", toast());
        submit(w, R.id.withdrawcash_jine, "150.5", R.id.withdrawcash_sure, null);
        assertEquals("请输入100的整数倍", toast());
        as(2, 3);
        Activity x = open(ShopCreditsExchangeActivity.class, null);
        // Typing alone updates the yuan preview. 123456789000 lies beyond the int range, yet
        // 123456789000 / 100 = 1234567890 is shown, so the amount is computed without int
        // overflow.
        fill(x, R.id.creditsexchange_int, "123456789000");
        assertEquals("1234567890", text(x, R.id.creditsexchange_numyuan));
    }

    @Test
    public void recycledDetailRowsShowOnlyTheirOwnRecord() throws Exception {
        // Every field that the twelve adapters may read is set to '5', while the second item below
        // has only an empty create_time. Gson's fromJson(String) parses leniently, so the unquoted
        // names and single quotes are accepted.
        String full = "{create_time: '1700000000', message: 'm', type_name: 'm', insurance: '5', balance_insurance: '5', balance_return_insurance: '5',"
                + " reserve_point: '5', balance_reserve_point: '5', return_point: '5', balance_return_point: '5', stock: '5', balance_stock: '5',"
                + " love_fund: '5', balance_love_fund: '5', point: '5', balance_point: '5'}";
        ListView parent = new ListView(app());
        for (Class<?> cls : Arrays.asList(BaoXianDetailsAdapter.class, ChuBeiDetailsAdapter.class, DaiFanDetailsAdapter.class, GuQuanDetailsAdapter.class,
                JiJinDetailsAdapter.class, YiFanDetailsAdapter.class, ShopBaoXianDetailsAdapter.class, ShopChuBeiDetailsAdapter.class,
                ShopDaiFanDetailsAdapter.class, ShopGuQuanDetailsAdapter.class, ShopJiJinDetailsAdapter.class, ShopYiFanDetailsAdapter.class)) {
            // The bean class is taken from the first type argument of each adapter's generic
            // superclass; a raw superclass would fail this cast.
            Class<?> bean = (Class<?>) ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
            List<Object> items = Arrays.asList(new Gson().fromJson(full, bean), new Gson().fromJson("{create_time: ''}", bean));
            Adapter a = (Adapter) cls.getConstructor(Context.class, List.class, int.class).newInstance(app(), items, R.layout.item_mywalletdetails);
            // Row 0 is bound fully, and that view is then passed as convertView for the sparse row
            // 1. All four texts must come back empty, so each adapter has to reset every text it
            // binds even when the record lacks the field. The class name is the assertion message.
            View reused = a.getView(1, a.getView(0, null, parent), parent);
            assertEquals(cls.getSimpleName(), "", text(reused, R.id.mywalletdetails_name, R.id.mywalletdetails_namenum,
                    R.id.mywalletdetails_tagnum, R.id.mywalletdetails_time));
        }
    }

    /** The title colour of package i as the grid binds it (again), into the given row or a new one. */
    private static int colour(GridView grid, int i, View row) {
        // The row argument is passed as convertView, so a non-null row checks rebinding into a
        // reused view.
        return ((TextView) grid.getAdapter().getView(i, row, grid).findViewById(R.id.buycredits_gv_title)).getCurrentTextColor();
    }

    @Test
    public void aChosenPackageStaysHighlightedAndNoOtherIs() throws Exception {
        as(2, 3);
        GridView grid = (GridView) open(ShopBuyCreditsActivity.class, null).findViewById(R.id.buycredits_gv);
        // Item clicks with a null view run the grid's listener, and choosing 0 then 1 moves the
        // choice to 1.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1); // the choice moves to 500 yuan
        AppDriver.idle();
        // #c40002 marks the chosen package and #333333 any other. Binding 1 twice must not toggle
        // it, and binding 0 into a view last bound as row 1 must reset it to grey.
        assertEquals(Color.parseColor("#c40002"), colour(grid, 1, null));
        assertEquals(Color.parseColor("#c40002"), colour(grid, 1, null)); // bound again
        assertEquals(Color.parseColor("#333333"), colour(grid, 0, grid.getAdapter().getView(1, null, grid)));

        GridView mine = new GridView(app()); // the member wallet's twin of the grid
        List<BalanceDetailsResult.DataBeanX.DataBean> items = Arrays.asList(new BalanceDetailsResult.DataBeanX.DataBean(),
                new BalanceDetailsResult.DataBeanX.DataBean());
        // The InformationLostTag constructor must set the grid's adapter, since mine.getAdapter()
        // relies on that below. Adding item 1 to isSele marks it chosen without a click.
        new InformationLostTag(mine, items).isSele.add(items.get(1));
        assertEquals(Color.parseColor("#c40002"), colour(mine, 1, null));
        assertEquals(Color.parseColor("#c40002"), colour(mine, 1, null));
        assertEquals(Color.parseColor("#333333"), colour(mine, 0, mine.getAdapter().getView(1, null, mine)));
    }
}
