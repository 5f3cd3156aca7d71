/*
 * Fills each stock ledger row from one record: the type name, the signed stock change, the stock
 * balance after it and the time, all under a fixed total label. Each row's avatar is the user's
 * own, loaded from the URL saved in the "face" preference, and nothing in the record changes it.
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
import com.lorroto.personal.mywallet.result.GuQuanDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class GuQuanDetailsAdapter extends CommonAdapter<GuQuanDetailsResult.DataBeanX.DataBean> {
    /**
     * Needed by the image loader, which is called once per bind.
     */
    private Context context;

    public GuQuanDetailsAdapter(Context context, List<GuQuanDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, GuQuanDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = (TextView) helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = (TextView) helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = (TextView) helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = (TextView) helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = (TextView) helper.getView(R.id.mywalletdetails_time);

        // Setup that does not depend on the item comes first, so it also runs for rows that are
        // cleared below.
        tagtext.setText("账户总额");
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);
        // Rows with an empty create_time are cleared, not filled, so no text stays from a reused view.
        if (!item.getCreate_time().equals("")) {
            // The stock change decides namenum's color: "100" is above zero and takes the first
            // color, while "0" or "-100" takes the second.
            if (Double.valueOf(item.getStock()) > 0) {
                namenum.setTextColor(Color.parseColor("#98de6e"));
            } else {
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }
            titletext.setText(item.getType_name());
            namenum.setText(item.getStock());
            tagnum.setText(item.getBalance_stock());
            // This line is reached only with a non-empty create_time, which Long.valueOf must
            // still be able to read as a whole number.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        } else {
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            timetext.setText("");
        }

    }
}
