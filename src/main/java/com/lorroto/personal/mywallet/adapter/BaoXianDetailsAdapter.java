/*
 * Fills each insurance-ledger row from one record: the record's message, its insurance change, the
 * two balances after it and its time, all under a fixed label. Every row also shows the user's own
 * avatar, loaded from the URL stored under the "face" preference, so the image does not change
 * from record to record. This adapter is the one that makes the layout's return-insurance block
 * visible and fills it.
 */
package com.lorroto.personal.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.BaoXianDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class BaoXianDetailsAdapter extends CommonAdapter<BaoXianDetailsResult.DataBeanX.DataBean> {
    /**
     * Held for the image loader, which takes a Context on every call.
     */
    private Context context;

    public BaoXianDetailsAdapter(Context context, List<BaoXianDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, BaoXianDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = (TextView) helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = (TextView) helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = (TextView) helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = (TextView) helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = (TextView) helper.getView(R.id.mywalletdetails_time);
        TextView return_insurancenum = (TextView) helper.getView(R.id.mywalletdetails_return_insurancenum);
        RelativeLayout return_insurancetext = (RelativeLayout) helper.getView(R.id.mywalletdetails_return_insurance);
        // The label, block visibility, corner radius, scale type and avatar are set on every bind,
        // before the empty-record check, so cleared rows still show them.
        tagtext.setText("可用额度");
        return_insurancetext.setVisibility(View.VISIBLE);
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);
        // An empty create_time marks a row with no record data; its text fields are cleared, so a
        // recycled row shows nothing of another record.
        if (!item.getCreate_time().equals("")) {
            // The insurance change sets namenum's color by its sign: "20" gets the first color,
            // while "0" or "-20" gets the second. Only namenum is recolored; the balance fields
            // keep their layout color.
            if (Double.valueOf(item.getInsurance()) > 0) {
                namenum.setTextColor(Color.parseColor("#98de6e"));
            } else {
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }
            titletext.setText(item.getMessage());
            namenum.setText(item.getInsurance());
            tagnum.setText(item.getBalance_insurance());
            return_insurancenum.setText(item.getBalance_return_insurance());
            // create_time is parsed as a long before it is formatted, so it must be a whole-number
            // string; a value such as "1.5e9" makes Long.valueOf throw.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        } else {
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            return_insurancenum.setText("");
            timetext.setText("");
        }

    }
}
