/*
 * Binds one shop row per data item: name, intro and distance as text, a logo fetched over the
 * network or a launcher-icon fallback, and a go button that opens DaoHangActivity. The user's
 * coordinates are fixed at construction and paired with each shop's own coordinates in that
 * Intent.
 */
package com.lorroto.home.nearbyshop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class NearByShopAdapter extends CommonAdapter<NearByShopResult.DataBeanX.DataBean> {

    private Context context;
    /**
     * Origin coordinates, passed unchanged as "lat" and "lon" to every navigation Intent.
     */
    private String latitude;
    private String longitude;

    public NearByShopAdapter(Context context, List<NearByShopResult.DataBeanX.DataBean> mDatas, int itemLayoutId, String latitude, String longitude) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void convert(ViewHolder helper, final NearByShopResult.DataBeanX.DataBean item, int position) {
        ImageView imageView = (ImageView) helper.getView(R.id.nearbyshop_img);
        helper.setText(R.id.nearbyshop_name, item.getName());
        helper.setText(R.id.nearbyshop_introduce, item.getIntro());
        helper.setText(R.id.nearbyshop_juli, item.getDistance());
        //是否有照片
        if (item.getLogo() != null) {
            VolleyRequestUtil.getImg(context, "http://app.example/uploads/image/" + item.getLogo(), imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }

        // The listener is reattached on every bind and captures the final item, so a recycled row
        // navigates to the shop it now shows.
        helper.getView(R.id.nearbysho_go).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DaoHangActivity.class);
                // Starting an activity from a context that is not an Activity requires a new task;
                // this flag covers that case.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("mudd", item.getName());
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                intent.putExtra("lat2", item.getLatitude());
                intent.putExtra("lon2", item.getLongitude());
                context.startActivity(intent);
            }
        });
    }
}
