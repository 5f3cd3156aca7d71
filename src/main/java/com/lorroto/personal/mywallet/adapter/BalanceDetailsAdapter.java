/*
 * Binds each balance-change record to one list row: its message, its formatted creation time and
 * its amount, with the amount's text color chosen by the amount's sign.
 */
package com.lorroto.personal.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.BalanceDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class BalanceDetailsAdapter extends CommonAdapter<BalanceDetailsResult.DataBeanX.DataBean> {

    public BalanceDetailsAdapter(Context context, List<BalanceDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, BalanceDetailsResult.DataBeanX.DataBean item, int position) {

        // A null item leaves the row's views untouched, so a reused view keeps whatever the
        // previous item wrote into it.
        if (item != null) {
            helper.setText(R.id.balancedetails_type, item.getMessage());
            helper.setText(R.id.balancedetails_time, MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
            TextView amount = (TextView) helper.getView(R.id.balancedetails_num);
            // The amount string is parsed only to pick the color. "12.5" gets the first color,
            // while "0" and "-3" both get the second. A non-numeric amount makes Double.valueOf
            // throw.
            if (Double.valueOf(item.getAmount()) > 0) {
                amount.setTextColor(Color.parseColor("#98de6e"));
            } else {
                amount.setTextColor(Color.parseColor("#fe0000"));
            }
            amount.setText(item.getAmount());
        }
    }
}
