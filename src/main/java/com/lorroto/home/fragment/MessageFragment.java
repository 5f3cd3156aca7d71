/*
 * Lists the conversations held by the chat client, showing for each a nickname and avatar from the
 * local userProvider table, the last message text and the unread count. initData builds the list,
 * the users map and the adapter once; onResume refills both collections and refreshes the adapter,
 * so it depends on initData having run first. Tapping a row opens a one-to-one chat with that
 * conversation's id, and the notice view opens the system message list.
 */
package com.lorroto.home.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lorroto.BaseFragment;
import com.lorroto.Infos;
import com.lorroto.R;
import com.lorroto.message.MessageActivity;
import com.lorroto.message.MessageListActivity;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息：系统通知入口和聊天会话列表
 */
public class MessageFragment extends BaseFragment {
    private TextView noticetext;
    private ListView listView;
    /**
     * Same instance for the adapter and the click listener; onResume only clears and refills it.
     */
    private List<EMConversation> list;
    //会话id -> {昵称, 头像}
    private Map<String, String[]> users;
    private CommonAdapter<EMConversation> adapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_message_fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        noticetext = (TextView) view.findViewById(R.id.message_notice);
        listView = (ListView) view.findViewById(R.id.message_lv);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        users = new HashMap<>();
        adapter = new CommonAdapter<EMConversation>(getActivity(), list, R.layout.item_message_lv) {
            @Override
            public void convert(ViewHolder helper, EMConversation item, int position) {
                // user is null when the conversation id has no userProvider row; the name then
                // falls back to the id and no avatar is loaded.
                String[] user = users.get(item.conversationId());
                EMMessage message = item.getLastMessage();
                helper.setText(R.id.message_name, user != null ? user[0] : item.conversationId());
                // Empty when the conversation has no last message; otherwise the body is read as a
                // text body.
                helper.setText(R.id.message_content, message != null ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
                // Zero unread shows as blank instead of 0; for example, 3 unread shows 3.
                helper.setText(R.id.message_unread, item.getUnreadMsgCount() > 0 ? item.getUnreadMsgCount() + "" : "");
                ImageView imageView = helper.getView(R.id.message_img);
                // Reset to the launcher icon before any load, so a reused row without a profile
                // does not keep an earlier avatar.
                imageView.setImageResource(R.mipmap.ic_launcher);
                if (user != null) {
                    VolleyRequestUtil.getImg(getActivity(), user[1], imageView);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                // The conversation id serves as the chat partner's user id.
                intent.putExtra("userId", list.get(i).conversationId());
                // Opened as a one-to-one chat whatever the conversation's own type.
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                startActivity(intent);
            }
        });
        noticetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageListActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so that returning from a chat shows fresh last messages and
        // unread counts; clearing users also drops names of conversations that are gone.
        list.clear();
        users.clear();
        // Order follows the values view of the returned map; no sorting is applied here.
        list.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        SQLiteDatabase database = new Infos(getActivity()).getReadableDatabase();
        for (EMConversation conversation : list) {
            // One query per conversation; only the first matching row is used, and a conversation
            // without a row gets no users entry.
            Cursor cursor = database.query("userProvider", new String[]{"nickname", "userpic"}, "user_id=?",
                    new String[]{conversation.conversationId()}, null, null, null);
            if (cursor.moveToFirst()) {
                users.put(conversation.conversationId(), new String[]{cursor.getString(0), cursor.getString(1)});
            }
            cursor.close();
        }
        // One refresh after both collections are filled, so convert sees the names and the list
        // together.
        adapter.notifyDataSetChanged();
    }
}
