/*
 * Binds each collected-shop entry to a list row showing its name, intro and logo, and lets the
 * user cancel the collection from a button in that row. The button posts the member id from
 * preferences and the row's shop id. When the server answers with code 200, the row position goes
 * to the host's OnCancelComentLister, which removes the row. The server message is toasted
 * whatever the code.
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

public class ShopCollectAdapter extends CommonAdapter<ShopCollectResult.DataBeanX.DataBean> {
    private Context context;
    /**
     * Receives the row position after a successful cancel; onMySuccess calls it without a null
     * check, so the host must register it through the setter before any cancel button is pressed.
     */
    private OnCancelComentLister cancelComentLister;

    public void setCancelComentLister(OnCancelComentLister cancelComentLister) {
        this.cancelComentLister = cancelComentLister;
    }

    public ShopCollectAdapter(Context context, List<ShopCollectResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    /**
     * The item and position are captured as finals so the click handler reports the index this row
     * was bound at, not a later one.
     */
    @Override
    public void convert(ViewHolder helper, final ShopCollectResult.DataBeanX.DataBean item,final int position) {
            ImageView imageView = helper.getView(R.id.seekscreen_shopimg);
            helper.setText(R.id.seekscreen_shopname, item.getName());
            helper.setText(R.id.seekscreen_shopintroduce, item.getIntro());
            // A null logo shows the launcher icon instead; any non-null value, even an empty
            // string, is handed to the image loader.
            if (item.getLogo() != null) {
                VolleyRequestUtil.getImg(context, item.getLogo(), imageView);
            } else {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
        helper.getView(R.id.seekscreen_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequestCollect(item.getShop_id()+"",position);
            }
        });
    }


    /**
     * 收藏
     */
    private void getRequestCollect(String shop_id, final int position) {
        Map<String, String> params = new HashMap<>();
        // The member id is read from the preference key "id" with default 0 and turned into a
        // string, so a missing id is sent as "0".
        params.put("member_id", PreferencesUtil.getInstance(context).getParam("id", 0) + "");
        params.put("shop_id", shop_id);
        VolleyRequestUtil.RequestPost(context,
                "http://api.shop.example/Api/shop/collection", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        // Only code 200 removes the row; for other codes the row stays and only
                        // the toast below is shown.
                        if (codeResult.getCode() == 200) {
                            cancelComentLister.cancel(position);
                        }
                        MethodUtil.showToast(codeResult.getMsg(), context);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
                    }
                });
    }
    /**
     * Implemented by the host list so it can drop the entry at the reported position and refresh
     * the adapter.
     */
    public interface OnCancelComentLister {
        void cancel(int position);
    }
}
