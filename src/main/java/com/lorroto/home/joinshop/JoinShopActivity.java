/*
 * Guides a member through joining as a shop in four steps, each shown by a title, four indicator
 * images and a fragment in one container. At creation it asks the server which step the member is
 * at, and the fragment, indicator and back button are set up only from that response. The activity
 * serves as the listener for OneFragment and ThreeFragment, whose callbacks replace the
 * container's fragment with the next step. Activity results are passed to an image proxy that is
 * created with the activity and handed to OneFragment.
 */
package com.lorroto.home.joinshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：1.申请入驻
 * 2.签订协议查看
 */
public class JoinShopActivity extends BaseActivity implements ThreeFragment.joinshopThreeListener,OneFragment.joinshopOneListener {

    private ImageButton backbtn;
    private Fragment fragment;
    /**
     * Kept as fields and reused by inView and both step callbacks, with a new transaction begun
     * each time.
     */
    FragmentTransaction fts;
    FragmentManager manager;
    // Made with the activity, so that results reach it in any step and a restored step 1 finds it.
    UploadJoinshopProxy mImageProxy = new UploadJoinshopProxy(this);
    //第一状态栏
    private TextView titletext;
    //第二状态栏
    private ImageView oneimg,twoimg,threeimg,fourimg;
    //1.申请，2.审核，3.签订协议，4.开通店铺
    private int type=0;
    //店铺ID
    private String shop_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinshop);

        backbtn=(ImageButton)findViewById(R.id.joinshop_back);
        titletext=(TextView)findViewById(R.id.joinshop_title);
        oneimg=(ImageView)findViewById(R.id.joinshop_one);
        twoimg=(ImageView)findViewById(R.id.joinshop_two);
        threeimg=(ImageView)findViewById(R.id.joinshop_three);
        fourimg=(ImageView)findViewById(R.id.joinshop_four);

        // The step is known only after the request returns, so fragment setup happens in its
        // callback rather than here.
        getrequestType();
    }
    /**
     * Shows the step indicator and fragment for the current type. If the status matched no branch,
     * fragment stays null and none is added.
     */
    private void inView(){

        // Each branch shows one indicator image in its active form and the other three in their
        // greyed form, then builds the fragment for that step. Step 1 gets the shared image proxy
        // and step 3 gets the shop id from the response.
        if(type==1){
            titletext.setText("提出申请");
            oneimg.setImageResource(R.mipmap.joinshop_one);
            twoimg.setImageResource(R.mipmap.joinshop_twohui);
            threeimg.setImageResource(R.mipmap.joinshop_threehui);
            fourimg.setImageResource(R.mipmap.joinshop_fourhui);

            fragment=new OneFragment(mImageProxy);

        }else if(type==2){
            titletext.setText("审核");
            oneimg.setImageResource(R.mipmap.joinshop_onehui);
            twoimg.setImageResource(R.mipmap.joinshop_two);
            threeimg.setImageResource(R.mipmap.joinshop_threehui);
            fourimg.setImageResource(R.mipmap.joinshop_fourhui);
            fragment=new TwoFragment();
        }else if(type==3){
            titletext.setText("签订协议");
            oneimg.setImageResource(R.mipmap.joinshop_onehui);
            twoimg.setImageResource(R.mipmap.joinshop_twohui);
            threeimg.setImageResource(R.mipmap.joinshop_three);
            fourimg.setImageResource(R.mipmap.joinshop_fourhui);
            fragment=new ThreeFragment(shop_id);
        }else if(type==4){
            titletext.setText("开通店铺");
            oneimg.setImageResource(R.mipmap.joinshop_onehui);
            twoimg.setImageResource(R.mipmap.joinshop_twohui);
            threeimg.setImageResource(R.mipmap.joinshop_threehui);
            fourimg.setImageResource(R.mipmap.joinshop_four);
            fragment=new FourFragment();
        }




        manager=getSupportFragmentManager();
        fts=manager.beginTransaction();
        // Adds only into an empty container: a recreated activity has its step fragment restored.
        if (fragment != null && manager.findFragmentById(R.id.joinshop_fragment) == null) {
            fts.add(R.id.joinshop_fragment,fragment);
        }
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, which can happen when the network response arrives late.
        fts.commitAllowingStateLoss();

        // The back listener is attached only here, so the button has none until a response with
        // code 200 arrives.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(JoinShopActivity.this);

            }
        });
    }
    private void getrequestType(){
        Map<String,String> params = new HashMap<String, String>();

        // member_id is the value of getParam("id", 0), turned into a string.
        params.put("member_id",getParam("id",0)+"");
        VolleyRequestUtil.RequestPost(JoinShopActivity.this, "http://api.shop.example/Api/shop/reg_step", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener)  {
            @Override
            public void onMySuccess(String result) {
                Gson gson=new Gson();
                SucceedResult succeedResult=gson.fromJson(result,SucceedResult.class);
                // Status 0, 1, 3 and 4 map to steps 1 to 4. Any other status, such as 2, leaves
                // type at 0, so inView sets the back button but adds no fragment.
                if(succeedResult.getCode()==200){
                    if(succeedResult.getData().getStatus()==0){
                        type=1;
                    }else if(succeedResult.getData().getStatus()==1){
                        type=2;
                    }else if(succeedResult.getData().getStatus()==3){
                        type=3;
                        // Only at step 3 is the shop id kept, both in this field for ThreeFragment
                        // and through saveParam.
                        shop_id=succeedResult.getData().getId()+"";

                        saveParam("shop_id",succeedResult.getData().getId());
                    }else if(succeedResult.getData().getStatus()==4){
                        type=4;
                    }
                    inView();

                }else{
                    // Any code other than 200 shows the server message and leaves the screen
                    // without a fragment or back listener.
                    MethodUtil.showToast(succeedResult.getMsg(),JoinShopActivity.this);
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                // Network failures show the message that VolleyErrorHelper builds for the error,
                // and the step stays unset.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(volleyError,JoinShopActivity.this),JoinShopActivity.this);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to mImageProxy after the superclass has handled it.
        mImageProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void succeed(boolean issucceed) {
        titletext.setText("开通店铺");
        oneimg.setImageResource(R.mipmap.joinshop_onehui);
        twoimg.setImageResource(R.mipmap.joinshop_twohui);
        threeimg.setImageResource(R.mipmap.joinshop_threehui);
        fourimg.setImageResource(R.mipmap.joinshop_four);
        manager=getSupportFragmentManager();
        fts=manager.beginTransaction();
        fts.replace(R.id.joinshop_fragment,new FourFragment());
        fts.commitAllowingStateLoss();
    }

    @Override
    public void succeedone(boolean issucceed) {
        titletext.setText("审核");
        oneimg.setImageResource(R.mipmap.joinshop_onehui);
        twoimg.setImageResource(R.mipmap.joinshop_two);
        threeimg.setImageResource(R.mipmap.joinshop_threehui);
        fourimg.setImageResource(R.mipmap.joinshop_fourhui);
        manager=getSupportFragmentManager();
        fts=manager.beginTransaction();
        fts.replace(R.id.joinshop_fragment,new TwoFragment());
        fts.commitAllowingStateLoss();
    }
}
