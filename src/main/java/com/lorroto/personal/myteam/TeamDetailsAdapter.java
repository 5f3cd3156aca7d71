/*
 * Fills each row of a team-details list with a member's name, rank, phone, parent member name and
 * number of direct subordinates. It has no images or click handling.
 */
package com.lorroto.personal.myteam;

import android.content.Context;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class TeamDetailsAdapter extends CommonAdapter<TeamDetailsResult.DataBeanX.DataBean> {

    public TeamDetailsAdapter(Context context, List<TeamDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }


    @Override
    public void convert(ViewHolder helper, final TeamDetailsResult.DataBeanX.DataBean item, int position) {
        // Null rows are skipped, leaving the view unchanged.
        if (item != null) {
            helper.setText(R.id.teamdetails_lv_name, item.getUser_name());
            helper.setText(R.id.teamdetails_lv_rank, item.getRank_name());
            helper.setText(R.id.teamdetails_lv_tel, "手机号码：" + item.getMobile());
            // The labels are "phone number:", "parent member" followed by a tab, and "subordinate
            // count:".
            helper.setText(R.id.teamdetails_lv_parent, "上级会员\t" + item.getParent_name());
            helper.setText(R.id.teamdetails_lv_child, "下级人数：" + item.getChild_count());

        }
    }
}
