/*
 * Binds each wallet-detail record to one list row, showing the stored avatar, a fixed balance
 * label and the record's type name, signed point change, running balance and time. CommonAdapter
 * calls convert for every position with the holder's views, and records whose create_time is empty
 * get blank text fields.
 */
package com.lorroto.personal.shopwallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.personal.shopwallet.result.YiFanDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class ShopYiFanDetailsAdapter extends CommonAdapter<YiFanDetailsResult.DataBeanX.DataBean> {

    /**
     * Kept for the image request and the preferences lookup in convert.
     */
    private Context context;

    public ShopYiFanDetailsAdapter(Context context, List<YiFanDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder helper, YiFanDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = helper.getView(R.id.mywalletdetails_time);

        tagtext.setText("元宝余额");
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Every row loads the same "face" preference, so all rows show the current user's avatar;
        // the default is an empty string when none is stored.
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);

        // A non-empty create_time marks a complete record; its value must then parse with
        // Long.valueOf and point with Double.valueOf.
        if (!item.getCreate_time().equals("")){
            // Only strictly positive amounts are green; "0.00" and "-5" both get red.
            if (Double.valueOf(item.getPoint())>0.00){
                namenum.setTextColor(Color.parseColor("#98de6e"));
            }else{
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }

            titletext.setText(item.getType_name());
            namenum.setText(item.getPoint());
            tagnum.setText(item.getBalance_point());
            // The stored value is passed to the formatter as a long, for example a create_time of
            // "1500000000" becomes 1500000000L.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        }else{
            // List rows are recycled, so each text is cleared here; otherwise text from an earlier
            // record bound to the same row would remain.
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            timetext.setText("");
        }
    }
}
