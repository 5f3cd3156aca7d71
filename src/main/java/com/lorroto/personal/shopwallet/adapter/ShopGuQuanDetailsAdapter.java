/*
 * Renders rows of the stock detail list. Each row shows the current user's avatar, the type name,
 * the change in stock, the stock balance after that change and the time. A record with an empty
 * create_time gets blank text. A Context field lets each row fetch the avatar URL from
 * PreferencesUtil.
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
import com.lorroto.personal.shopwallet.result.GuQuanDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

/**
 * 网上商城钱包----账户股权详情
 */
public class ShopGuQuanDetailsAdapter extends CommonAdapter<GuQuanDetailsResult.DataBeanX.DataBean> {

    /**
     * Kept so convert can reach PreferencesUtil and the image loader.
     */
    private Context context;
    public ShopGuQuanDetailsAdapter(Context context, List<GuQuanDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
	super(context, mDatas, itemLayoutId);
	this.context=context;
    }

    @Override
    public void convert(ViewHolder helper, GuQuanDetailsResult.DataBeanX.DataBean item, int position) {
 	RoundedImageView headimg=(RoundedImageView)helper.getView(R.id.mywalletdetails_headimg);//头像
	TextView titletext=(TextView)helper.getView(R.id.mywalletdetails_name);//详情
	TextView tagtext=(TextView)helper.getView(R.id.mywalletdetails_tag);//标题
	TextView namenum=(TextView)helper.getView(R.id.mywalletdetails_namenum);//改动的数值
	TextView tagnum=(TextView)helper.getView(R.id.mywalletdetails_tagnum);//改动之后的数值
	TextView timetext=(TextView)helper.getView(R.id.mywalletdetails_time);//时间

	tagtext.setText("账户总额");
	headimg.setCornerRadius(100);
	headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	// Every row loads the same stored "face" URL.
	VolleyRequestUtil.getImg(context,(String) PreferencesUtil.getInstance(context).getParam("face", ""),headimg);
	// An empty create_time marks a record without data; equals requires it to be non-null.
	if(!item.getCreate_time().equals("")) {
	    // A stock change above zero, e.g. "3", gets the first colour; "0" or "-3" gets the second.
	    // Double.valueOf throws on non-numeric text.
	    if(Double.valueOf(item.getStock())>0) {
		namenum.setTextColor(Color.parseColor("#98de6e"));
	    }else {
		namenum.setTextColor(Color.parseColor("#fe0000"));
	    }
	    titletext.setText(item.getType_name());
	    namenum.setText(item.getStock());//变动数值
	    tagnum.setText(item.getBalance_stock());//变动后数值
	    // create_time must be numeric text for Long.valueOf before formatting.
	    timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));//时间格式
	}else {
	    // Blanks all figures so an empty record shows nothing.
	    titletext.setText("");
	    namenum.setText("");
	    tagnum.setText("");
	    timetext.setText("");
	}

    }

}
