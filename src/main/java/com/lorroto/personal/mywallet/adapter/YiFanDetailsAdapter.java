/*
 * Fills each point ledger row from one record: the type name, the signed point change, the point
 * balance after it and the time, all under a fixed balance label. All rows load the same avatar,
 * from the URL saved under the "face" preference.
 */
package com.lorroto.personal.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.YiFanDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class YiFanDetailsAdapter extends CommonAdapter<YiFanDetailsResult.DataBeanX.DataBean> {
    /**
     * Kept for the image loader; the Context is passed to getImg on each bind.
     */
    private Context context;

    public YiFanDetailsAdapter(Context context, List<YiFanDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, YiFanDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = (TextView) helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = (TextView) helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = (TextView) helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = (TextView) helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = (TextView) helper.getView(R.id.mywalletdetails_time);

        // Runs for every item, including those whose fields are cleared below, so each row keeps
        // the label and avatar.
        tagtext.setText("元宝余额");
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);
        // Only rows with a non-empty create_time are filled; the others are cleared, so they keep no
        // text from a recycled view.
        if (!item.getCreate_time().equals("")) {
            // The point change is parsed only to choose a color: "15" is positive and gets the
            // first, while "0" or "-15" gets the second.
            if (Double.valueOf(item.getPoint()) > 0) {
                namenum.setTextColor(Color.parseColor("#98de6e"));
            } else {
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }
            titletext.setText(item.getType_name());
            namenum.setText(item.getPoint());
            tagnum.setText(item.getBalance_point());
            // create_time must read as a whole number for Long.valueOf; the check above has
            // already excluded the empty string.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        } else {
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            timetext.setText("");
        }

    }
}
