package com.lorroto.home;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.UpdateManager;
import com.lorroto.home.fragment.CartFragment;
import com.lorroto.home.fragment.HomeFregment;
import com.lorroto.home.fragment.MessageFragment;
import com.lorroto.home.fragment.PersonalFragment;
import com.lorroto.start.RegisterActivity;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    private Bundle savedInstanceState;
    HomeFregment homeFragment;
    MessageFragment messageFragment;
    CartFragment cartFragment;
    PersonalFragment personalFragment;
    FragmentTransaction fts;
    FragmentManager manager;
    Fragment mContent;
    String[] tags = {"0", "1", "2", "3"};
    ///底部布局
    RelativeLayout homeTab;
    RelativeLayout messageTab;
    RelativeLayout cartTab;
    RelativeLayout personalTab;
    ImageView homeIcon;
    ImageView messageIcon;
    ImageView cartIcon;
    ImageView personalIcon;
    TextView homeText;
    TextView messageText;
    TextView cartText;
    TextView personalText;
    TextView messagenums;
    /**
     * 广播
     */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private SQLiteDatabase database;
    private Infos shiInfo;
    //获取未读消息数
    protected EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onDisconnected(int error) {
        }

        @Override
        public void onConnected() {
            handler.sendEmptyMessage(0);
        }
    };
    //环信监听
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            for (EMMessage msg : messages) {
                /*
                 * 自定义消息
                 */
                String name = msg.getStringAttribute("name", "");
                String picturl = msg.getStringAttribute("picturl", "");
                String _id = msg.getFrom();
                EaseUser easeUser = new EaseUser(_id);
                easeUser.setAvatar(picturl);
                easeUser.setNick(name);
                shiInfo = new Infos(HomeActivity.this);
                database = shiInfo.getWritableDatabase();
                Cursor cursor = database.query("userProvider", null, "_id>?",
                        new String[]{"0"}, null, null, null);

                boolean issche = false;
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("user_id"));
                    if (_id.equals(uid)) {
                        issche = true;
                        break;

                    }
                }
                cursor.close();
                if (issche) {

                    ContentValues values = new ContentValues();
                    values.put("user_id", _id);
                    values.put("nickname", name);
                    values.put("userpic", picturl);

                    database.update("userProvider", values, "user_id=?",
                            new String[]{_id});

                    System.out.println("更新信息" + _id);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("user_id", _id);
                    values.put("nickname", name);
                    values.put("userpic", picturl);

                    database.insert("userProvider", "", values);


                    System.out.println("插入信息" + _id);
                }

                EaseUI.getInstance().getNotifier().onNewMsg(msg);
            }

            refreshUIWithMessage();

        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> cmdMessages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
    /**
     * 连接状态
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateUnreadLabel();
                    break;
                case 1:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_home);
        //底部导航控件加载
        homeTab = (RelativeLayout) findViewById(R.id.shouye_sy);
        messageTab = (RelativeLayout) findViewById(R.id.shouye_jf);
        cartTab = (RelativeLayout) findViewById(R.id.shouye_bm);
        personalTab = (RelativeLayout) findViewById(R.id.shouye_gr);
        homeIcon = (ImageView) findViewById(R.id.shouye_sy_tp);
        messageIcon = (ImageView) findViewById(R.id.shouye_jf_tp);
        cartIcon = (ImageView) findViewById(R.id.shouye_bm_tp);
        personalIcon = (ImageView) findViewById(R.id.shouye_gr_tp);
        homeText = (TextView) findViewById(R.id.shouye_sy_zt);
        messageText = (TextView) findViewById(R.id.shouye_jf_zt);
        cartText = (TextView) findViewById(R.id.shouye_bm_zt);
        personalText = (TextView) findViewById(R.id.shouye_gr_zt);
        messagenums = (TextView) findViewById(R.id.shouye_msg_number);

        homeTab.setOnClickListener(new MyClick());
        messageTab.setOnClickListener(new MyClick());
        cartTab.setOnClickListener(new MyClick());
        personalTab.setOnClickListener(new MyClick());
        homeFragment = new HomeFregment();
        messageFragment = new MessageFragment();
        cartFragment = new CartFragment();
        personalFragment = new PersonalFragment();
        stateCheck(savedInstanceState);
        getrequest();
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        //注册一个监听连接状态的listener
        EMClient.getInstance().addConnectionListener(connectionListener);
        EaseUI.getInstance().pushActivity(this);
        //环信消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        super.onResume();
    }

    @Override
    protected void onStop() {
        EMClient.getInstance().removeConnectionListener(connectionListener);
        EaseUI.getInstance().popActivity(this);

        EMClient.getInstance().chatManager().removeMessageListener(messageListener);

        super.onStop();
    }

    ///状态检测
    private void stateCheck(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            manager = getSupportFragmentManager();
            fts = manager.beginTransaction();
            mContent = homeFragment;
            fts.add(R.id.sy_sp, homeFragment, tags[0]);
            fts.commit();

        } else {
            manager = getSupportFragmentManager();
            fts = manager.beginTransaction();
            homeFragment = (HomeFregment) manager.findFragmentByTag(tags[0]);
            mContent = homeFragment;
            fts.show(homeFragment);
            // 未打开过的页签没有被恢复的fragment，沿用新建的，第一次点击时再add
            if (manager.findFragmentByTag(tags[1]) != null) {
                messageFragment = (MessageFragment) manager.findFragmentByTag(tags[1]);
                fts.hide(messageFragment);
            }
            if (manager.findFragmentByTag(tags[2]) != null) {
                cartFragment = (CartFragment) manager.findFragmentByTag(tags[2]);
                fts.hide(cartFragment);
            }
            if (manager.findFragmentByTag(tags[3]) != null) {
                personalFragment = (PersonalFragment) manager.findFragmentByTag(tags[3]);
                fts.hide(personalFragment);
            }
            fts.commit();
        }
    }

    public void switchContent(Fragment from, Fragment to, int num) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = manager.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.sy_sp, to, tags[num])
                        .commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to)
                        .commit(); // 隐藏当前的fragment，显示下一个
            }
        }

    }

    private void getrequest() {
        VolleyRequestUtil.RequestGet(context, "https://shop.example/Api/index/version", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Double ver = jsonObject.getJSONObject("data").getDouble("version");
                        if (ver > getAppVersion(BaseActivity.context)) {
                            new UpdateManager(HomeActivity.this).checkUpdateInfo("https://shop.example/Api/index/download",jsonObject.getJSONObject("data").getInt("is_force"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.shouye_sy) {
                switchContent(mContent, homeFragment, 0);
                homeIcon.setBackgroundResource(R.mipmap.shouye);
                messageIcon.setBackgroundResource(R.mipmap.xiaoxi_hui);
                cartIcon.setBackgroundResource(R.mipmap.gouwuche_hui);
                personalIcon.setBackgroundResource(R.mipmap.gerenzx_hui);
                homeText.setTextColor(Color.parseColor("#c40000"));
                messageText.setTextColor(Color.parseColor("#999999"));
                cartText.setTextColor(Color.parseColor("#999999"));
                personalText.setTextColor(Color.parseColor("#999999"));

            }
            if (v.getId() == R.id.shouye_jf) {
                int read = (int) getParam("id", 0);
                if (read == 0) {
                    startActivity(RegisterActivity.class);

                } else {
                    switchContent(mContent, messageFragment, 1);
                    homeIcon.setBackgroundResource(R.mipmap.shouye_hui);
                    messageIcon.setBackgroundResource(R.mipmap.xiaoxi);
                    cartIcon.setBackgroundResource(R.mipmap.gouwuche_hui);
                    personalIcon.setBackgroundResource(R.mipmap.gerenzx_hui);
                    homeText.setTextColor(Color.parseColor("#999999"));
                    messageText.setTextColor(Color.parseColor("#c40000"));
                    cartText.setTextColor(Color.parseColor("#999999"));
                    personalText.setTextColor(Color.parseColor("#999999"));
                }
            }
            if (v.getId() == R.id.shouye_bm) {
                int read = (int) getParam("id", 0);
                if (read == 0) {
                    startActivity(RegisterActivity.class);
                } else {

                    switchContent(mContent, cartFragment, 2);
                    homeIcon.setBackgroundResource(R.mipmap.shouye_hui);
                    messageIcon.setBackgroundResource(R.mipmap.xiaoxi_hui);
                    cartIcon.setBackgroundResource(R.mipmap.gouwuche);
                    personalIcon.setBackgroundResource(R.mipmap.gerenzx_hui);
                    homeText.setTextColor(Color.parseColor("#999999"));
                    messageText.setTextColor(Color.parseColor("#999999"));
                    cartText.setTextColor(Color.parseColor("#c40000"));
                    personalText.setTextColor(Color.parseColor("#999999"));
                }
            }
            if (v.getId() == R.id.shouye_gr) {
                int read = (int) getParam("id", 0);
                if (read == 0) {
                    startActivity(RegisterActivity.class);
                } else {
                    switchContent(mContent, personalFragment, 3);
                    homeIcon.setBackgroundResource(R.mipmap.shouye_hui);
                    messageIcon.setBackgroundResource(R.mipmap.xiaoxi_hui);
                    cartIcon.setBackgroundResource(R.mipmap.gouwuche_hui);
                    personalIcon.setBackgroundResource(R.mipmap.gerenzx);
                    homeText.setTextColor(Color.parseColor("#999999"));
                    messageText.setTextColor(Color.parseColor("#999999"));
                    cartText.setTextColor(Color.parseColor("#999999"));
                    personalText.setTextColor(Color.parseColor("#c40000"));
                }
            }
        }
    }

    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
            }
        });
    }

	
	/*
	 * 获取未读消息数
	 */

    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;

        unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        int chatroomUnreadMsgCount = 0;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
            }

            List<EMMessage> allMessages = conversation.getAllMessages();


            for (EMMessage msg : allMessages) {
                /*
                 * 自定义消息
                 */
                String name = msg.getStringAttribute("name", "");
                String picturl = msg.getStringAttribute("picturl", "");
                String _id = msg.getFrom();
                EaseUser easeUser = new EaseUser(_id);
                easeUser.setAvatar(picturl);
                easeUser.setNick(name);
                shiInfo = new Infos(HomeActivity.this);
                database = shiInfo.getWritableDatabase();
                Cursor cursor = database.query("userProvider", null, "_id>?",
                        new String[]{"0"}, null, null, null);

                boolean issche = false;
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("user_id"));
                    if (_id.equals(uid)) {
                        issche = true;
                        break;

                    }
                }
                cursor.close();
                if (issche) {

                    ContentValues values = new ContentValues();
                    values.put("user_id", _id);
                    values.put("nickname", name);
                    values.put("userpic", picturl);

                    database.update("userProvider", values, "user_id=?",
                            new String[]{_id});

                    System.out.println("更新信息" + _id);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("user_id", _id);
                    values.put("nickname", name);
                    values.put("userpic", picturl);

                    database.insert("userProvider", "", values);


                    System.out.println("插入信息" + _id);
                }
            }
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        if (count > 0) {

            messagenums.setText(String.valueOf(count));
            messagenums.setVisibility(View.VISIBLE);
        } else {
            messagenums.setVisibility(View.GONE);
        }
    }

	/*
	 * 监听事件
	 */

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("refresh_group_money_action");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateUnreadLabel();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();

    }

    public double getAppVersion(Context context) {
        double appVersion = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = Double.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    @Override
    public void onBackPressed() {
        if (DelayedUtil.isSlowClick(2000)) {
            MethodUtil.showToast("再按一次退出", HomeActivity.this);
        } else {

            AppManagerUtil.instance().AppExit(this);
        }
    }
}
