/*
 * Renders each favorited-goods cell and handles its cancel button. convert sets the name and
 * price, and loads the thumbnail through VolleyRequestUtil or uses the launcher icon when the
 * thumbnail string is empty. A cancel tap posts the member id and goods id. On code 200 the
 * adapter calls the registered OnCancelComentLister with the cell's position, and the owner drops
 * that row. The owner must register through setCancelComentLister, which the fragment does right
 * after it creates the adapter.
 */
package com.lorroto.personal.collect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityCollectAdapter extends CommonAdapter<CommodityCollectResult.DataBeanX.DataBean> {
    /**
     * The context is kept for image loading, the request and toasts.
     */
    private Context context;


    public CommodityCollectAdapter(Context context, List<CommodityCollectResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder helper, final CommodityCollectResult.DataBeanX.DataBean item,final int position) {
        ImageView ivImage = (ImageView) helper.getView(R.id.commoditycollect_commodityimg);
        helper.setText(R.id.commoditycollect_commodityname,item.getGoods_name());
        // The price HTML entity is swapped for the currency sign. For example, "&yen;99.00"
        // becomes "￥99.00".
        helper.setText(R.id.commoditycollect_commodityprice,item.getPrice().getPrice().replace("&yen;","￥"));
        // An empty thumbnail string falls back to the launcher icon instead of a network load.
        if (!item.getThumb().equals("")){
            VolleyRequestUtil.getImg(context,item.getThumb(),ivImage);
        }else {
            ivImage.setImageResource(R.mipmap.ic_launcher);
        }
        // The click listener is set on every convert, so it captures this call's item and
        // position.
        helper.getView(R.id.commoditycollect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRequestCollect(""+item.getGoods_id(),position);
            }
        });

    }


    @SuppressWarnings("unchecked")
    private void getRequestCollect(String commodity_id, final int position) {
        Map<String,String> params = new HashMap<>();
        // The member id comes from PreferencesUtil under key "id", with 0 as the fallback
        // argument.
        params.put("member_id", "" + PreferencesUtil.getInstance(context).getParam("id", 0));
        params.put("goods_id", commodity_id);
        VolleyRequestUtil.RequestPost(context, "http://app.mallapi.example/Api/goods/collection", "tag",
                params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        // Only code 200 removes the row. The server's msg is shown as a toast
                        // whatever the code.
                        if (codeResult.getCode() == 200) {
                            // The position is the one captured when the cell was bound, and the
                            // owner removes that index from its list.
                            cancelComentLister.cancel(position);
                        }

                        MethodUtil.showToast(codeResult.getMsg(), context);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }
    public void setCancelComentLister(OnCancelComentLister lister) {
        this.cancelComentLister = lister;
    }
    private OnCancelComentLister cancelComentLister;
    /**
     * The owner implements this to remove the row at the given position and refresh.
     */
    public interface OnCancelComentLister{
        void cancel(int position);
    }
}
