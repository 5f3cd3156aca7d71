/*
 * Fills each return-point ledger row from one record: the type name, the signed return-point
 * change, the balance after it and the time, all under a fixed balance label. The avatar on every
 * row comes from the "face" preference, so it is the user's own image and is not tied to the
 * record.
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
import com.lorroto.personal.mywallet.result.DaiFanDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class DaiFanDetailsAdapter extends CommonAdapter<DaiFanDetailsResult.DataBeanX.DataBean> {
    /**
     * Stored because VolleyRequestUtil.getImg takes a Context on each call.
     */
    private Context context;

    public DaiFanDetailsAdapter(Context context, List<DaiFanDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, DaiFanDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = (TextView) helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = (TextView) helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = (TextView) helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = (TextView) helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = (TextView) helper.getView(R.id.mywalletdetails_time);

        // These settings do not depend on the item and are applied again on every bind, so rows
        // with an empty create_time keep the label and avatar.
        tagtext.setText("元宝余额");
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);
        // An empty create_time means the record fields are cleared, so no stale text stays from a
        // recycled row.
        if (!item.getCreate_time().equals("")) {
            // The sign check runs on the parsed change: "3.5" gets the first color, while "0" and
            // "-3.5" get the second. A non-numeric string makes Double.valueOf throw.
            if (Double.valueOf(item.getReturn_point()) > 0) {
                namenum.setTextColor(Color.parseColor("#98de6e"));
            } else {
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }
            titletext.setText(item.getType_name());
            namenum.setText(item.getReturn_point());
            tagnum.setText(item.getBalance_return_point());
            // Long.valueOf needs create_time to be a whole-number string; this line is reached
            // only after the empty case has been ruled out.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        } else {
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            timetext.setText("");
        }

    }
}
