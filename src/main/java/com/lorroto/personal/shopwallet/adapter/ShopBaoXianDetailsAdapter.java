/*
 * Renders rows of the insurance-quota detail list. Each row shows the current user's avatar, the
 * change in insurance quota, the quota and returned quota after that change, and the time. A
 * record whose create_time is empty gets blank text fields. The Context kept in a field serves the
 * avatar lookup through PreferencesUtil on every row.
 */
package com.lorroto.personal.shopwallet.adapter;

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
import com.lorroto.personal.shopwallet.result.BaoXianDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

/**
 * 网上商城钱包----保险额度详情
 */
public class ShopBaoXianDetailsAdapter extends CommonAdapter<BaoXianDetailsResult.DataBeanX.DataBean> {
    /**
     * Kept because convert needs a Context for PreferencesUtil and the image request.
     */
    private Context context;
    
    public ShopBaoXianDetailsAdapter(Context context, List<BaoXianDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
	super(context, mDatas, itemLayoutId);
	this.context=context;
    }
    
    @Override
    public void convert(ViewHolder helper, BaoXianDetailsResult.DataBeanX.DataBean item, int position) {
	RoundedImageView headimg=(RoundedImageView)helper.getView(R.id.mywalletdetails_headimg);//头像
	TextView titletext=(TextView)helper.getView(R.id.mywalletdetails_name);//详情
	TextView tagtext=(TextView)helper.getView(R.id.mywalletdetails_tag);//标题
	TextView namenum=(TextView)helper.getView(R.id.mywalletdetails_namenum);//改动的数值
	TextView tagnum=(TextView)helper.getView(R.id.mywalletdetails_tagnum);//改动之后的数值
	TextView timetext=(TextView)helper.getView(R.id.mywalletdetails_time);//时间
	TextView return_insurancenum = (TextView)helper.getView(R.id.mywalletdetails_return_insurancenum);//已退额度
        RelativeLayout return_insurancetext = (RelativeLayout)helper.getView(R.id.mywalletdetails_return_insurance);
	
	// The label is the same on every row; only the figures change.
	tagtext.setText("可用额度");
	headimg.setCornerRadius(100);
        // The returned-quota block is shown on every row, including rows with an empty
        // create_time.
        return_insurancetext.setVisibility(View.VISIBLE);
	headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	// Every row loads the same stored "face" URL, so all rows show the current user's avatar
	// rather than one per record.
	VolleyRequestUtil.getImg(context,(String)PreferencesUtil.getInstance(context).getParam("face", ""),headimg);
	// An empty create_time marks a record with nothing to show. Calling equals on it requires it
	// to be non-null.
	if(!item.getCreate_time().equals("")) {
	    // A positive insurance change, e.g. "100", gets the first colour; zero or a negative
	    // value, e.g. "-50", gets the second.
	    if(Double.valueOf(item.getInsurance())>0) {
		namenum.setTextColor(Color.parseColor("#98de6e"));
	    }else {
		namenum.setTextColor(Color.parseColor("#fe0000"));
	    }
	    titletext.setText(item.getMessage());
	    namenum.setText(item.getInsurance());//变动数值
	    tagnum.setText(item.getBalance_insurance());//变动后数值
            return_insurancenum.setText(item.getBalance_return_insurance());//已退可用值
	    timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));//时间格式
	    
	}else {
	    // Blanks every value so an empty record shows no figures.
	    titletext.setText("");
	    namenum.setText("");
	    tagnum.setText("");
	    return_insurancenum.setText("");
	    timetext.setText("");
	}
	
	
	
    }
    
}
