/*
 * Fills one notice row in the message list with the entry's title and content and its update time.
 * The time is formatted to text by MethodUtil.timeLongToString before it is set.
 */
package com.lorroto.message;

import android.content.Context;

import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class MessageListAdapter extends CommonAdapter<MessageListResult.DataBean>{
    public MessageListAdapter(Context context, List<MessageListResult.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MessageListResult.DataBean item,int position) {
        helper.setText(R.id.messagelist_title,item.getTitle());
        helper.setText(R.id.messagelist_content,item.getContent());
        helper.setText(R.id.messagelist_time,MethodUtil.timeLongToString(item.getUpdate_time()));

    }
}
