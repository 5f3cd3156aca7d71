/*
 * Builds a GridView of purchasable point packages and highlights the ones held in a selection
 * list. The constructor stores the grid and data, creates an empty selection and immediately
 * builds and attaches the adapter. Each cell is first reset to the plain style and then restyled
 * if its item is in isSele. Code outside this class changes isSele, so a cell's look follows that
 * list whenever the grid redraws it.
 */
package com.lorroto.personal.shopwallet.adapter;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorroto.R;
import com.lorroto.personal.shopwallet.result.ShopBuyCreditsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买积分标签列表控制器
 */
public class ShopInformationLostTag{
	private CommonAdapter<ShopBuyCreditsResult.DataBean.ListsBean> commonAdapter;
	private GridView mProxyView;
	private List<ShopBuyCreditsResult.DataBean.ListsBean> mDatas;
	/**
	 * Public selection list that outside code changes. Membership is tested with contains, so it
	 * relies on the bean's equals.
	 */
	public List<ShopBuyCreditsResult.DataBean.ListsBean> isSele;
	public ShopInformationLostTag(GridView proxyView, List<ShopBuyCreditsResult.DataBean.ListsBean> mDatas) {
		mProxyView = proxyView;
		this.mDatas = mDatas;
		isSele = new ArrayList<ShopBuyCreditsResult.DataBean.ListsBean>();
		// Runs last, so the grid gets its adapter as soon as the controller exists.
		startLoadData();
	}

	public void startLoadData() {
		commonAdapter = new CommonAdapter<ShopBuyCreditsResult.DataBean.ListsBean>(mProxyView.getContext(), mDatas, R.layout.item_buycredits_gv) {
			@Override
			public void convert(final ViewHolder holder, final ShopBuyCreditsResult.DataBean.ListsBean t, int position) {
				LinearLayout label_background = (LinearLayout) holder.getView(R.id.buycredits_gv_background);
				TextView label_title = (TextView) holder.getView(R.id.buycredits_gv_title);
				TextView label_money = (TextView) holder.getView(R.id.buycredits_gv_money);
				label_title.setText(t.getPoint_name());
				label_money.setText("售价" +t.getAmount() + "元");
				// Every cell is reset to no background and the plain colour first, so an item no
				// longer in isSele loses the highlight.
				label_background.setBackgroundResource(0);
				label_title.setTextColor(Color.parseColor("#333333"));
				label_money.setTextColor(Color.parseColor("#333333"));
				// An empty selection leaves the plain style; otherwise a contained item gets the
				// selected drawable and highlight colour on both texts.
				if(isSele.size()==0){

				} else if (isSele.contains(t)) {
					label_background.setBackgroundResource(R.drawable.label_selected_bg);
					label_title.setTextColor(Color.parseColor("#c40002"));
					label_money.setTextColor(Color.parseColor("#c40002"));
				}
			}
		};
		// The adapter is replaced on each call to startLoadData, reusing the same data list and
		// selection.
		mProxyView.setAdapter(commonAdapter);
	}

	
}
