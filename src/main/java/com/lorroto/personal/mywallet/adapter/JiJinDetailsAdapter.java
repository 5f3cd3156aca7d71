/*
 * Fills each love_fund ledger row from one record: the type name, the signed love_fund change, the
 * balance after it and the time, all under a fixed total label. The avatar shown on each row is
 * read from the "face" preference, so all rows share the same image.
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
import com.lorroto.personal.mywallet.result.JiJinDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class JiJinDetailsAdapter extends CommonAdapter<JiJinDetailsResult.DataBeanX.DataBean> {
    /**
     * Passed to VolleyRequestUtil.getImg on every bind.
     */
    private Context context;

    public JiJinDetailsAdapter(Context context, List<JiJinDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, JiJinDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = (TextView) helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = (TextView) helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = (TextView) helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = (TextView) helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = (TextView) helper.getView(R.id.mywalletdetails_time);

        // Applied before the empty-record branch, so the label and avatar appear on every row,
        // whether or not its fields are cleared.
        tagtext.setText("账户总额");
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);
        // Rows with an empty create_time are cleared, so they show no stale values from a recycled
        // row.
        if (!item.getCreate_time().equals("")) {
            // The sign of the change picks the color: "0.5" takes the first, while "0" and "-0.5"
            // take the second. Only the change view is recolored.
            if (Double.valueOf(item.getLove_fund()) > 0) {
                namenum.setTextColor(Color.parseColor("#98de6e"));
            } else {
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }
            titletext.setText(item.getType_name());
            namenum.setText(item.getLove_fund());
            tagnum.setText(item.getBalance_love_fund());
            // Long.valueOf parses create_time here, so a string with a decimal point or letters
            // makes it throw.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        } else {
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            timetext.setText("");
        }

    }
}
