/*
 * Binds one team member to each list row: a rounded avatar, name, rank, phone, and first- and
 * second-level member counts. It also wires a details button that opens TeamDetailsActivity for
 * that member's id.
 */
package com.lorroto.personal.myteam;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class MyTeamAdapter extends CommonAdapter<MyTeamResult.DataBeanX.DataBean> {

    /**
     * Kept for loading images and starting the details screen.
     */
    private Context context;

    public MyTeamAdapter(Context context, List<MyTeamResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }


    @Override
    public void convert(ViewHolder helper, final MyTeamResult.DataBeanX.DataBean item, int position) {
        // Null rows are left unchanged.
        if (item != null) {
            RoundedImageView roundedImageView = helper.getView(R.id.myteam_lv_userimg);
            roundedImageView.setCornerRadius(100);
            roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // An empty face path shows the launcher icon instead of loading a network image.
            if (!item.getFace_path().equals("")) {
                VolleyRequestUtil.getImg(context, item.getFace_path(), roundedImageView);
            } else {
                roundedImageView.setImageResource(R.mipmap.ic_launcher);
            }

            helper.setText(R.id.myteam_lv_name, item.getUser_name());
            helper.setText(R.id.myteam_lv_rank, item.getRank_name());
            // The labels read "phone number:", "has N first-level members" and "has N second-level
            // members:" around the values.
            helper.setText(R.id.myteam_lv_tel, "手机号码：" + item.getMobile());
            helper.setText(R.id.myteam_lv_one, "拥有一级成员" + item.getChild_count() + "人");
            helper.setText(R.id.myteam_lv_two, "拥有二级成员：" + item.getGrandson_count() + "人");

            helper.getView(R.id.myteam_lv_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,TeamDetailsActivity.class);
                    // NEW_TASK lets startActivity work from a context that may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The member's id becomes child_id, which TeamDetailsActivity sends with its
                    // info request and passes to both of its pages.
                    intent.putExtra("child_id",item.getId());
                    context.startActivity(intent);
                }
            });


        }
    }
}
