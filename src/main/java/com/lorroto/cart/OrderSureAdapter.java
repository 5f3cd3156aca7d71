/*
 * Supplies ConversionDetailsResult rows for a list on the order confirmation screen, passing the
 * context, data list and row layout id straight to the CommonAdapter constructor.
 */
package com.lorroto.cart;

import android.content.Context;

import com.lorroto.home.conversionarea.ConversionDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

/**
 * 在确认订单页面的listview的adapter
 */

public class OrderSureAdapter extends CommonAdapter<ConversionDetailsResult> {


    public OrderSureAdapter(Context context, List<ConversionDetailsResult> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ConversionDetailsResult item, int position) {

    }
}
