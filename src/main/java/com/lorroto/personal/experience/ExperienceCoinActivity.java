/*
 * Shows the current member's experience coin summary and links to related screens. onCreate binds
 * the views and calls inView(), which styles the avatar, sends one request for the member's coin
 * figures, and wires the four clickable views. The request is posted with the stored own id. On a
 * code-200 reply the name, coin figures and avatar are filled in; otherwise the server message is
 * shown as a toast.
 */
package com.lorroto.personal.experience;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.lorroto.home.experience.ConversionRecordActivity;
import com.lorroto.home.experience.ExperienceAreaActivity;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class ExperienceCoinActivity extends BaseActivity {

    private ImageButton backbtn;                //返回键
    private Button surebtn;                     //获得兑换积分按钮
    private RoundedImageView roundedImageView;  //用户头像
    private TextView tv_nickname;               //用户昵称
    private TextView tv_balance;                //账户余额
    private TextView tv_total;                  //经验积分总额
    private TextView tv_canconversion;          //可兑换的经验积分
    private TextView tv_conversion;             //已兑换的经验积分
    private RelativeLayout detailslayout;       //经验积分明细
    private RelativeLayout recordlayout;        //兑换记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);

        backbtn = (ImageButton) findViewById(R.id.experience_back);
        surebtn = (Button) findViewById(R.id.experience_sure);
        roundedImageView = (RoundedImageView) findViewById(R.id.experience_userimg);
        detailslayout = (RelativeLayout) findViewById(R.id.experience_details);
        recordlayout = (RelativeLayout) findViewById(R.id.experience_record);
        tv_nickname = (TextView) findViewById(R.id.experience_username);
        tv_balance = (TextView) findViewById(R.id.experience_yue);
        tv_total = (TextView) findViewById(R.id.experience_all);
        tv_canconversion = (TextView) findViewById(R.id.experience_canconversion);
        tv_conversion = (TextView) findViewById(R.id.experience_conversiontext);
        inView();
    }

    /**
     * Called once from onCreate after every view is bound, so the reply handler can write to the
     * text views and avatar.
     */
    private void inView() {
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        getrequest();

        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        detailslayout.setOnClickListener(new MyClick());
        recordlayout.setOnClickListener(new MyClick());

    }

    /**
     * Shared by all four views; the clicked view's id picks the action. It either closes this
     * screen through AppManagerUtil or opens ExperienceAreaActivity, ExperienceCoinDetailsActivity
     * or ConversionRecordActivity through the base class's startActivity(Class).
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.experience_back) {
                AppManagerUtil.instance().finishActivity(ExperienceCoinActivity.this);
            }
            if (v.getId() == R.id.experience_sure) {
                startActivity(ExperienceAreaActivity.class);
            }
            if (v.getId() == R.id.experience_details) {
                startActivity(ExperienceCoinDetailsActivity.class);
            }
            if (v.getId() == R.id.experience_record) {
                startActivity(ConversionRecordActivity.class);
            }
        }
    }


    private void getrequest() {
        //post请求 请求接口返回JSon格式String
        Map<String, String> params = new HashMap<>();
        // The stored "id" parameter is cast to Integer and turned into text; with the default 0,
        // the request goes out as member_id "0".
        params.put("member_id", (Integer) (getParam("id", 0)) + "");
        VolleyListenerInterface listenerInterface = new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ExperienceCoinResult coinResult = new Gson().fromJson(result, ExperienceCoinResult.class);
                // Only code 200 fills the views; any other code leaves them as laid out and shows
                // the server's message instead.
                if (coinResult.getCode() == 200) {
                    tv_nickname.setText(coinResult.getData().getUser_name());
                    // The balance line and the exchangeable figure both come from exp_coins, so
                    // they always show the same number, while total and used come from their own
                    // fields. For example, exp_coins 30 gives "余额：30币" and "30币".
                    tv_balance.setText("余额：" + coinResult.getData().getExp_coins() + "币");
                    tv_total.setText(coinResult.getData().getTotal_exp_coins() + "币");
                    tv_canconversion.setText(coinResult.getData().getExp_coins() + "币");
                    tv_conversion.setText(coinResult.getData().getUsed_exp_coins() + "币");
                    VolleyRequestUtil.getImg(context, coinResult.getData().getFace_path(), roundedImageView);
                } else {
                    MethodUtil.showToast(coinResult.getMsg(), context);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server errors are turned into a readable message by
                // VolleyErrorHelper, and the views keep their previous content.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        };
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/member/exp_coins", "tag", params,
                listenerInterface);

    }


}
