/*
 * Covers chat and notices: chat ids are the MD5 of a member id, and messages move through the
 * EMClient chat manager. logIn clears any chat session before logging in. deliver builds an
 * incoming text with the sender's name and picture. profile reads what the app stored about a
 * sender from its userProvider table. The tests go from goods to the seller's chat and cover the
 * owner's refusal for their own shop, the unread badge, the conversation list, customer service,
 * and notices that open screens by type.
 */
package com.lorroto.message;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lorroto.AppDriver;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.HomeActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.personal.KeFuActivity;
import com.lorroto.personal.order.OrderDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final String LOGO = "http://app.shop.example/uploads/image/shop.png";

    /** 小明 logs in (chat user md5 of his member id). */
    private static HomeActivity home() throws Exception {
        HomeActivity home = logIn("13800000001", "123456");
        // Fails early if logging in to the app did not also log the chat client in as member 1.
        assertEquals(MethodUtil.getMD5String("1"), EMClient.getInstance().getCurrentUser());
        return home;
    }

    /** A log in on a device whose chat client nobody is logged in to (the stand-in lives as long as the test JVM). */
    private static HomeActivity logIn(String mobile, String password) throws Exception {
        AppDriver.backend();
        // The chat client outlives a single test, so an earlier test's session is cleared first
        // and the current user afterwards reflects this login only.
        EMClient.getInstance().logout(true);
        return AppDriver.logIn(mobile, password);
    }

    /** The chat server hands 小明 a message from the member whose id is given, with the sender's name and picture. */
    private static void deliver(String fromMember, String name, String text) throws InterruptedException {
        // The message is made as a send to 小明's chat id and then given the sender's chat id as its
        // from, so it arrives as the peer's message.
        EMMessage message = EMMessage.createTxtSendMessage(text, MethodUtil.getMD5String("1"));
        message.setFrom(MethodUtil.getMD5String(fromMember));
        // The name and picturl attributes are what the app keeps as the sender's profile, as the
        // badge test checks through profile().
        message.setAttribute("name", name);
        message.setAttribute("picturl", LOGO);
        EMClient.getInstance().chatManager().deliver(message);
        // Gives the app's message listener time to update the badge and the stored profile.
        AppDriver.settle(100);
    }

    private static String[] profile(String chatId) {
        Cursor cursor = new Infos(RuntimeEnvironment.getApplication()).getReadableDatabase().query("userProvider",
                new String[]{"nickname", "userpic"}, "user_id=?", new String[]{chatId}, null, null, null);
        // Returns {nickname, userpic} for the first matching row, or null when the chat id has no
        // row; the cursor is closed in both cases.
        String[] user = cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        cursor.close();
        return user;
    }

    /** The messages tab's notices button; the list of the notices screen it opens. */
    private static ListView notices(HomeActivity home) throws InterruptedException {
        // Switches to the messages tab first, because the notice button lives in that tab's view.
        home.findViewById(R.id.shouye_jf).performClick();
        AppDriver.settle(300);
        home.findViewById(R.id.message_notice).performClick();
        MessageListActivity notices = (MessageListActivity) AppDriver.follow(1000);
        AppDriver.settle(800);
        return (ListView) notices.findViewById(R.id.messagelist_lv);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String lines(ListView list) {
        StringBuilder out = new StringBuilder();
        // Writes one line per adapter item from its toString, such as "我：要两盒". An empty adapter
        // gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(list.getAdapter().getItem(i)).append('\n');
        }
        return out.toString();
    }

    private static void send(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_edit)).setText(text);
        chat.findViewById(R.id.message_send).performClick();
    }

    /** 羊城茶行 (shop 3, owned by member 2) opened, and its first goods (凤凰单丛茶) from the shop's goods grid. */
    private static CommodityDtailsActivity goodsOfShop3() throws Exception {
        // Opens shop 3 directly with its shop_id extra instead of going through the home list.
        ShopDetailsActivity shop = AppDriver.launch(ShopDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("shop_id", 3));
        AppDriver.settle(1200);
        GridView grid = (GridView) shop.findViewById(R.id.shopdetails_grid);
        // Position 0 with id 0 on a freshly built cell stands for a tap on the first goods in the
        // grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        CommodityDtailsActivity goods = (CommodityDtailsActivity) AppDriver.follow(1000);
        AppDriver.settle(1200);
        return goods;
    }

    @Test
    public void chatWithTheSellerFromTheGoodsScreen() throws Exception {
        home();
        CommodityDtailsActivity goods = goodsOfShop3();
        goods.findViewById(R.id.commoditydetails_xiaoxi).performClick();
        MessageActivity chat = (MessageActivity) AppDriver.follow(1000);
        String seller = MethodUtil.getMD5String("2");
        // The chat is keyed to the seller's chat id, the MD5 of member 2, and is a one-to-one
        // chat.
        assertEquals(seller, chat.getIntent().getStringExtra("userId"));
        assertEquals(EMMessage.ChatType.Chat, chat.getIntent().getSerializableExtra("chatType"));
        // The seller's shop name and logo are stored under that id before any message is sent,
        // which is why the title already shows 羊城茶行.
        assertEquals("羊城茶行", profile(seller)[0]);
        assertEquals(LOGO, profile(seller)[1]);
        assertEquals("羊城茶行", text(chat, R.id.message_title));
        send(chat, "单丛茶还有货吗");
        // The sent text is the last line, marked 我：, and it is also the seller conversation's last
        // message, tagged with the sender's own name.
        assertTrue(lines((ListView) chat.findViewById(R.id.message_lv)).endsWith("我：单丛茶还有货吗\n"));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(seller).getLastMessage();
        assertEquals("单丛茶还有货吗", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals("小明", sent.getStringAttribute("name", ""));
    }

    @Test
    public void theSellerCannotChatWithTheirOwnShopAndSeesOnlyTheirOwnNotices() throws Exception {
        // Member 2 owns shop 3, so the chat button must only show a toast and start nothing within
        // 300 ms.
        HomeActivity home = logIn("13800000002", "654321");
        assertEquals(MethodUtil.getMD5String("2"), EMClient.getInstance().getCurrentUser());
        CommodityDtailsActivity goods = goodsOfShop3();
        goods.findViewById(R.id.commoditydetails_xiaoxi).performClick();
        assertEquals("您不能与自己的店铺聊天哦", AppDriver.toast());
        assertNull(AppDriver.waitFor(300));

        ListView list = notices(home);
        // The seller sees a single notice where 小明 sees five, so notices are per member.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("加盟介绍", text(list.getAdapter().getView(0, null, list), R.id.messagelist_title));
    }

    @Test
    public void aDeliveredMessageRaisesTheBadgeAndStoresItsSender() throws Exception {
        HomeActivity home = home();
        TextView badge = (TextView) home.findViewById(R.id.shouye_msg_number);
        // Earlier deliveries may still be unread in the shared client, so the count is taken
        // first. Each delivery must then raise the badge by exactly one: with before = 0 it shows
        // 1, then 2.
        int before = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        deliver("2", "羊城茶行", "您好，新茶到了");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
        deliver("2", "羊城茶行", "欢迎来店品尝");
        assertEquals(String.valueOf(before + 2), badge.getText().toString());
        String[] sender = profile(MethodUtil.getMD5String("2"));
        assertEquals("羊城茶行", sender[0]);
        assertEquals(LOGO, sender[1]);
    }

    @Test
    public void theMessagesTabListsConversationsByNameAndReopensTheChat() throws Exception {
        HomeActivity home = home();
        deliver("7", "天河数码城", "手机壳到货了");
        deliver("8", "京味优选超市", "烤鸭礼盒有货");
        home.findViewById(R.id.shouye_jf).performClick();
        AppDriver.settle(300);
        ListView list = (ListView) home.findViewById(R.id.message_lv);
        ListAdapter adapter = list.getAdapter();
        // Conversations may come in any order and may include some from earlier tests, so rows are
        // matched by conversation id. row records where member 8's conversation sits, for the tap
        // below.
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String peer = ((EMConversation) adapter.getItem(i)).conversationId();
            View view = adapter.getView(i, null, list);
            if (peer.equals(MethodUtil.getMD5String("7"))) {
                assertEquals("天河数码城", text(view, R.id.message_name));
                assertEquals("手机壳到货了", text(view, R.id.message_content));
                // The unread cell counts that conversation's unread messages, here the one
                // delivery.
                assertEquals("1", text(view, R.id.message_unread));
            } else if (peer.equals(MethodUtil.getMD5String("8"))) {
                assertEquals("京味优选超市", text(view, R.id.message_name));
                row = i;
            }
        }
        assertTrue(row >= 0 && adapter.getCount() >= 2);

        list.performItemClick(adapter.getView(row, null, list), row, row);
        MessageActivity chat = (MessageActivity) AppDriver.follow(1000);
        assertEquals(MethodUtil.getMD5String("8"), chat.getIntent().getStringExtra("userId"));
        assertEquals("京味优选超市", text(chat, R.id.message_title));
        ListView messages = (ListView) chat.findViewById(R.id.message_lv);
        // Opening the chat lists the earlier incoming message, marked 对方：.
        assertEquals("对方：烤鸭礼盒有货\n", lines(messages));
        send(chat, "要两盒");
        // A send is appended after the existing lines, keeping their order.
        assertEquals("对方：烤鸭礼盒有货\n我：要两盒\n", lines(messages));
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(MethodUtil.getMD5String("8"));
        // Opening the conversation marks it read.
        assertEquals(0, conversation.getUnreadMsgCount());
        assertEquals("要两盒", ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
    }

    @Test
    public void customerServiceFromThePersonalCentre() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.shouye_gr).performClick();
        AppDriver.settle(500);
        home.findViewById(R.id.personal_kefu).performClick();
        KeFuActivity kefu = (KeFuActivity) AppDriver.follow(1000);
        assertEquals("客服", text(kefu, R.id.message_title));
        ListView messages = (ListView) kefu.findViewById(R.id.message_lv);
        // An empty send adds no line and does not even create the kefu conversation.
        send(kefu, "");
        assertEquals("", lines(messages));
        assertNull(EMClient.getInstance().chatManager().getConversation("kefu"));
        send(kefu, "请问怎么退货");
        assertEquals("我：请问怎么退货\n", lines(messages));
        // A successful send clears the input box.
        assertEquals("", ((EditText) kefu.findViewById(R.id.message_edit)).getText().toString());
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("kefu").getLastMessage();
        assertEquals("小明", sent.getStringAttribute("name", ""));
    }

    @Test
    public void noticesFromTheMessagesTabOpenByTheirType() throws Exception {
        HomeActivity home = home();
        ListView list = notices(home);
        MessageListActivity notices = (MessageListActivity) list.getContext();
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("专题活动", text(first, R.id.messagelist_title));
        assertEquals("年货专题火热进行中", text(first, R.id.messagelist_content));
        // The time cell is the notice's timestamp run through MethodUtil.timeLongToString.
        assertEquals(MethodUtil.timeLongToString(1765540000), text(first, R.id.messagelist_time));

        // Row i must open the screen in opens[i][0] with the int extra named opens[i][1] set to
        // opens[i][2]. Each notice's type chooses both the screen and the extra.
        Object[][] opens = {
                {SpecialShopActivity.class, "topic_id", 1},
                {OrderDetailsActivity.class, "order_id", 1},
                {CommodityDtailsActivity.class, "commodity_id", 2},
                {ShopDetailsActivity.class, "shop_id", 1},
                {ArticleActivity.class, "article_id", 3}};
        for (int i = 0; i < opens.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent next = shadowOf(notices).getNextStartedActivity();
            assertEquals(((Class<?>) opens[i][0]).getName(), next.getComponent().getClassName());
            assertEquals(opens[i][2], next.getIntExtra((String) opens[i][1], 0));
        }
        // The third row, the order notice, also passes type 1.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(1, shadowOf(notices).getNextStartedActivity().getIntExtra("type", 0));
    }
}
