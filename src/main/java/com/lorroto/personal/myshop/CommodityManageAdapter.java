/*
 * Binds a shop owner's commodity rows: thumbnail, name, price and a listing-status button. Taps on
 * a row open the detail page, toggle the listing status on the server, or open the edit screen.
 * The status toggle posts the goods id and member id. Only after the server answers with code 200
 * does it flip the item's status field and swap the button icon, so the row and the data object
 * stay in step.
 */
package com.lorroto.personal.myshop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.listview_adapter.Adapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityManageAdapter extends Adapter<CommodityInfoResult.DataBeanX.DataBean> {
    /**
     * Kept separately so the click handlers can start activities and show toasts with it.
     */
    private Context context;

    public CommodityManageAdapter(Context context, List<CommodityInfoResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, final CommodityInfoResult.DataBeanX.DataBean item, int position) {
        System.out.println("adapter11111111111111111111111111111111111111111111111111111111111");
        ImageView imageView = helper.getView(R.id.commoditymanage_commodityimg);
        // Thumb is a relative name appended to the server's upload folder path before the image is
        // loaded into the row.
        VolleyRequestUtil.getImg(context, "http://app.mall.example/uploads/image/" + item.getThumb(), imageView);
        helper.setText(R.id.commoditymanage_commodityname, item.getGoods_name());
        // Price text arrives with an HTML yen entity, so "&yen;25.00" is shown as "￥25.00".
        helper.setText(R.id.commoditymanage_commodityprice, item.getPrice().getPrice().replace("&yen;", "￥"));
        // Final so the toggle request's callback can change this row's icon after the response
        // arrives.
        final ImageButton imageButton = helper.getView(R.id.commoditymanage_shangxiajia);
        if (item.getStatus() == 0) {//已上架
            imageButton.setImageResource(R.mipmap.shangjia);
        } else {
            imageButton.setImageResource(R.mipmap.xiajia);
        }
        helper.getView(R.id.commoditymanage_commodityimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到商品详情页
                Intent intent = new Intent(context, CommodityDtailsActivity.class);
                intent.putExtra("commodity_id", item.getId());
                // Here "type" is the int 2, while the edit screen below receives the String "2",
                // so each receiver has to read it with the matching getter type.
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });
        helper.getView(R.id.commoditymanage_shangxiajia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getrequest(item, imageButton);
            }
        });
        helper.getView(R.id.commoditymanage_editing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddCommodityActivity.class);
                intent.putExtra("commodity_id",item.getId());
                intent.putExtra("type", "2");
                context.startActivity(intent);
            }
        });
    }

    private void getrequest(final CommodityInfoResult.DataBeanX.DataBean item, final ImageButton imageButton) {
        Map<String, String> map = new HashMap<>();
        // Ids are sent as strings; a missing stored member id becomes "0".
        map.put("goods_id", item.getId() + "");
        map.put("member_id", PreferencesUtil.getInstance(context).getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/goods/set_goods_status", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult commodityData = new Gson().fromJson(result, CodeResult.class);
                // On any other code the item and icon are left untouched, but the server message
                // is still shown below.
                if (commodityData.getCode() == 200) {
                    // Status 0 switches to 1 with the xiajia icon, and any other status switches
                    // to 0 with shangjia, matching the icon choice made in convert.
                    if (item.getStatus() == 0) {
                        imageButton.setImageResource(R.mipmap.xiajia);
                        item.setStatus(1);
                    } else {
                        imageButton.setImageResource(R.mipmap.shangjia);
                        item.setStatus(0);
                    }
                }
                MethodUtil.showToast(commodityData.getMsg(), context);
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server failures only show a message; status and icon keep their
                // current values.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }
}
