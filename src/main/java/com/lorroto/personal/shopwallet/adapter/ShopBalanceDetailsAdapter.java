/*
 * Binds each balance-detail record to a list row, showing its message, formatted creation time and
 * signed amount, with the amount coloured by sign.
 */
package com.lorroto.personal.shopwallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.shopwallet.result.BalanceDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

/**
 * 余额明细
 */
public class ShopBalanceDetailsAdapter extends CommonAdapter<BalanceDetailsResult.DataBeanX.DataBean> {
    
    public ShopBalanceDetailsAdapter(Context context, List<BalanceDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
	super(context, mDatas, itemLayoutId);
	
    }
    
    @Override
    public void convert(ViewHolder helper, BalanceDetailsResult.DataBeanX.DataBean item, int position) {

	// A null item leaves the row's views as they were.
	if (item != null) {
          helper.setText(R.id.balancedetails_type, item.getMessage());
          // create_time must be numeric text, because Long.valueOf throws NumberFormatException
          // otherwise; the long is then formatted by MethodUtil.timeLongToStringhhmmss.
          helper.setText(R.id.balancedetails_time,MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
          TextView money = (TextView) helper.getView(R.id.balancedetails_num);
          // An amount strictly above zero, e.g. "12.5", gets the first colour; "0" and "-3" get
          // the second. Double.valueOf throws on non-numeric text.
          if(Double.valueOf(item.getAmount())>0) {
              money.setTextColor(Color.parseColor("#98de6e"));
          }else {
              money.setTextColor(Color.parseColor("#fe0000"));
          }
          money.setText(item.getAmount());
        }
	
	
	
    }
    
}
