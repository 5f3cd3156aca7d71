/*
 * Shows a one-to-one chat with the account named by the userId extra and sends text to it through
 * the Hyphenate client. onCreate looks up a nickname for the title, binds an ArrayAdapter to a
 * list of display strings, and wires the back and send buttons. showMessages rebuilds that list
 * from the SDK conversation, once at start and again after every send, and marks the conversation
 * as read.
 */
package com.lorroto.message;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面，extra userId 为对方的聊天账号
 */
public class MessageActivity extends BaseActivity {
    private ImageButton backbtn;
    /**
     * Protected so that a subclass can replace the title after onCreate has set it.
     */
    protected TextView titletext;
    private ListView listView;
    private EditText editText;
    private Button sendbtn;
    /**
     * This is the same list object the adapter was built on; it is cleared and refilled in place
     * and never replaced.
     */
    private List<String> list;
    private ArrayAdapter<String> adapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        backbtn = (ImageButton) findViewById(R.id.message_back);
        titletext = (TextView) findViewById(R.id.message_title);
        listView = (ListView) findViewById(R.id.message_lv);
        editText = (EditText) findViewById(R.id.message_edit);
        sendbtn = (Button) findViewById(R.id.message_send);
        userId = getIntent().getStringExtra("userId");
        // Uses the local userProvider table to map the chat account to a nickname; when no row
        // matches, the title falls back to the raw userId.
        Cursor cursor = new Infos(this).getReadableDatabase().query("userProvider", new String[]{"nickname"}, "user_id=?",
                new String[]{userId}, null, null, null);
        titletext.setText(cursor.moveToFirst() ? cursor.getString(0) : userId);
        cursor.close();
        list = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(MessageActivity.this);
            }
        });
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // The check runs on the untrimmed text, so input made only of spaces is still
                // sent.
                if (text.length() > 0) {
                    EMMessage message = EMMessage.createTxtSendMessage(text, userId);
                    //对方由这两个属性得到我的昵称和头像
                    message.setAttribute("name", (String) getParam("username", ""));
                    message.setAttribute("picturl", (String) getParam("face", ""));
                    EMClient.getInstance().chatManager().sendMessage(message);
                    editText.setText("");
                    showMessages();
                }
            }
        });
        showMessages();
    }

    private void showMessages() {
        // Cleared first so that each refresh rebuilds the whole history instead of appending
        // duplicates.
        list.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                // Example: with userId "kefu", a message from "kefu" saying "hi" becomes "对方：hi";
                // any other sender is labelled 我.
                String who = userId.equals(message.getFrom()) ? "对方" : "我";
                list.add(who + "：" + ((EMTextMessageBody) message.getBody()).getMessage());
            }
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(list.size() - 1);
    }
}
