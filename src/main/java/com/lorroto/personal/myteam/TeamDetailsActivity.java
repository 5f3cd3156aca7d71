/*
 * Shows one team member's details: header info from the same info request MyTeamActivity uses,
 * plus two swipeable pages listing that member's second- and third-level members. The member is
 * chosen by the child_id int extra, read as 0 when absent. The pager and its tab indicator are
 * built only after the info reply has code 200, so on failure the header and pages stay empty and
 * a toast shows the message. Tabs and pages match by position: index 0 is level 2 and index 1 is
 * level 3.
 */
package com.lorroto.personal.myteam;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.indicator.IndicatorAdapter;
import com.lorroto.widget.indicator.LazyViewPager;
import com.lorroto.widget.indicator.ViewPagerIndicator;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述 团队详情
 */
public class TeamDetailsActivity extends BaseActivity {

    private ImageButton backbtn;
    private RoundedImageView shopimg;
    /**
     * Gets its adapter only inside the success callback of the info request.
     */
    private LazyViewPager teamdetails_vp;
    private ViewPagerIndicator teamdetails_vp_ind;

    private TextView tv_nickname, tv_rank,tv_shopteam,tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamdetails);
        backbtn = (ImageButton) findViewById(R.id.teamdetails_back);
        shopimg = (RoundedImageView) findViewById(R.id.teamdetails_img);
        teamdetails_vp = (LazyViewPager) findViewById(R.id.teamdetails_pager);
        teamdetails_vp_ind = (ViewPagerIndicator) findViewById(R.id.teamdetails_pager_indicator);
        tv_nickname = (TextView) findViewById(R.id.teamdetails_name);
        tv_rank = (TextView) findViewById(R.id.teamdetails_rank);
        tv_shopteam = (TextView) findViewById(R.id.teamdetails_shopteam);
        tv_time = (TextView) findViewById(R.id.teamdetails_time);
        inView();
    }

    private void inView() {
        shopimg.setCornerRadius(100);
        shopimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        getrequestInfo();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed through AppManagerUtil by class, whereas MyTeamActivity passes the
                // instance.
                AppManagerUtil.instance().finishActivity(TeamDetailsActivity.class);
            }
        });
    }

    private void initViewPagerIndicator() {
        //设置可见的指示器个数
        teamdetails_vp_ind.setVisibleTabCount(2);
        teamdetails_vp_ind.setAdapter(teamdetails_vp, new IndicatorAdapter<View>() {
            @Override
            public View getTabView(int position) {
                View view = View.inflate(TeamDetailsActivity.this, R.layout.item_shopdetails_vp_int, null);
                TextView indicatorTv = (TextView) view.findViewById(R.id.vo_int_classify);
                // Tab 0 reads "second-level members" and tab 1 reads "third-level members"; any
                // other position keeps the layout's own text.
                if (position == 0) {
                    indicatorTv.setText("二级成员");
                }else if (position == 1) {
                    indicatorTv.setText("三级成员");
                }
                return view;
            }

            @Override
            public void highLightTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                // The selected tab's text turns red, and restoreTabView sets it back to dark grey.
                indicatorTv.setTextColor(Color.parseColor("#c80005"));
            }

            @Override
            public void restoreTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#333333"));
            }

            @Override
            public View getIndexView() {
                View view = new View(TeamDetailsActivity.this);
                // The underline is half the screen wide so it spans one of the two tabs, for
                // example 540 px on a 1080 px screen. It is 3 dp tall, converted to pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 2, MethodUtil.dip2px(TeamDetailsActivity.this, 3));
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.parseColor("#c80005"));
                return view;
            }
        });

    }

    private void getrequestInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        // A missing extra gives 0.
        params.put("child_id", getIntent().getIntExtra("child_id",0) + "");

        VolleyRequestUtil.RequestPost(context, "https://api.mall.example/Api/member/rec_member_info", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                MyTeamInfoResult myTeamInfoResult = new Gson().fromJson(result, MyTeamInfoResult.class);
                if (myTeamInfoResult.getCode() == 200) {
                    tv_nickname.setText(myTeamInfoResult.getData().getUser_name());
                    tv_rank.setText(myTeamInfoResult.getData().getRank_name());
                    // Prefixes "registration time" to the creation time formatted by
                    // timeLongToString.
                    tv_time.setText("注册时间"+MethodUtil.timeLongToString(myTeamInfoResult.getData().getCreate_time()));
                    // Reads "team he promoted: N people", using the level-2 total.
                    tv_shopteam.setText("他推广的团队"+myTeamInfoResult.getData().getTotal().getLevel2()+"人");
                    VolleyRequestUtil.getImg(context, myTeamInfoResult.getData().getFace_path(), shopimg);

                    // A new FragmentPagerAdapter is set on each successful reply.
                    teamdetails_vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int i) {
                            // Index 0 builds a level 2 fragment and any other index a level 3 one;
                            // both get the same child_id.
                            if (i==0){
                                return new TeamDetailsFragment(2,getIntent().getIntExtra("child_id",0));
                            }else {
                                return new TeamDetailsFragment(3,getIntent().getIntExtra("child_id",0));
                            }
                        }
                        @Override
                        public int getCount() {
                            // Two pages, matching the two indicator tabs.
                            return 2;
                        }
                    });
                    // Called after the pager has its adapter, because the indicator is attached to
                    // that pager.
                    initViewPagerIndicator();
                } else {
                    MethodUtil.showToast(myTeamInfoResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }


}
