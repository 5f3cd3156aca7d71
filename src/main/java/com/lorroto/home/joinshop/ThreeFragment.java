/*
 * Runs the last step of joining as a shop: the user reveals a name and company form, reads a
 * contract, agrees to it and submits a signing request. The sure button works in two stages
 * tracked by index: the first press reveals the form, and later presses submit only when ischeck
 * is true. The contract link opens a progress dialog and then a dialog whose WebView is filled by
 * an asynchronous GET. The checkbox in that dialog drives the fragment's own checkbox and ischeck.
 * A successful POST is reported to the host activity through joinshopThreeListener.
 */
package com.lorroto.home.joinshop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class ThreeFragment extends Fragment{
    /**
     * Counts presses of the sure button: 1 means the form is still hidden, and any later value
     * means the next press tries to submit.
     */
    private int index = 1;
    private TextView hetong,title;
    private LinearLayout middle;
    private Button surebtn;
    private EditText name,companyname;
    private String shop_id;
    private CheckBox checkBox,dialogcheck;

    /**
     * Agreement flag read before submitting; both the fragment checkbox and the contract dialog
     * checkbox write it.
     */
    private boolean ischeck = false;
    private joinshopThreeListener threeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement joinshopThreeListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        threeListener = (joinshopThreeListener) context;
    }

    public ThreeFragment() {
    }

    /**
     * Also stores shop_id in the arguments, because onCreateView reads it from there and not from
     * the field.
     */
    public ThreeFragment(String shop_id) {
        this.shop_id = shop_id;
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", shop_id);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.joinshopthree_fragment, container,false);
        // Requires arguments carrying shop_id, as the String constructor sets them; the field set
        // in that constructor is overwritten here.
        shop_id = getArguments().getString("shop_id");
        title = (TextView)view.findViewById(R.id.joinshop_three_title);
        hetong = (TextView)view.findViewById(R.id.joinshop_three_hetong);
        middle = (LinearLayout)view.findViewById(R.id.joinshop_three_middle);
        name = (EditText)view.findViewById(R.id.joinshop_three_name);
        companyname =(EditText) view.findViewById(R.id.joinshop_three_companyname);
        checkBox = (CheckBox)view.findViewById(R.id.joinshop_three_check);
        surebtn =(Button)view.findViewById(R.id.joinshop_three_sure);
        inView();
        return view;
    }

    private void inView() {
        hetong.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        // Keeps ischeck equal to the checkbox state whether the user taps it directly or the
        // dialog checkbox sets it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ischeck = true;
                        } else {
                            ischeck = false;
                        }
                    }
                });
    }

    /**
     * One handler serves both the contract link and the sure button and dispatches on the clicked
     * view's id.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.joinshop_three_sure) {
// On the first press, the title is hidden, the form section is shown, the button label changes to
// submit and index moves past 1, so each later press takes the else branch.
if (index == 1){
    title.setVisibility(View.GONE);
    middle.setVisibility(View.VISIBLE);
    surebtn.setText("提交");
    index++;

}else{
    // Without agreement, no request is sent and a toast asks the user to agree to the contract.
    if (ischeck) {
        getrequest();
    }else {
        MethodUtil.showToast("请同意合同",getActivity());
    }
}

            }
            if (v.getId() == R.id.joinshop_three_hetong) {
                // This progress dialog is closed in getrequestcontent's success or error callback,
                // not here.
                DialogUitl.showProgressDialog(getActivity(), "加载中...");
                showContractDialog();
            }


        }
    }


    /**
     * Each call inflates a new dialog and replaces dialogcheck, so agreement is mirrored from
     * whichever dialog was opened last.
     */
    protected void showContractDialog() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dianzihetong, null);
        WebView webView = (WebView) view.findViewById(R.id.joinshop_three_content);
        TextView title = (TextView)view.findViewById(R.id.joinshop_three_title);
         dialogcheck = (CheckBox)view.findViewById(R.id.joinshop_three_agreed);
        Button button = (Button)view.findViewById(R.id.joinshop_three_sure_agreed);
        //设置title
        title.setText("商家加盟合同");
        // The contract request starts before the dialog is shown, and the WebView fills in
        // whenever the response arrives.
        getrequestcontent(webView);
        final Dialog mDialog = new Dialog(getActivity(), R.style.dialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Sizes the dialog to 80% of the screen in each dimension, truncated to int: for a 1920 by
        // 1080 screen this gives 1536 high and 864 wide.
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.8);
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8);
        dialogWindow.setAttributes(layoutParams);
        mDialog.show();

        // Checking the box here also checks the fragment's checkbox, whose own listener sets
        // ischeck again to the same value.
        dialogcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox.setChecked(true);
                    ischeck = true;
                } else {
                    checkBox.setChecked(false);
                    ischeck = false;
                }
            }
        });
        // Closing the dialog leaves the agreement state as it was set.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }



    private void getrequestcontent(final WebView webView) {
        String url = "http://app.mall-service.example/Api/shop/contract";
        String tag = "tag";
        // The listener runs its callbacks after the GET completes, and both paths dismiss the
        // progress dialog opened by the click handler.
        VolleyRequestUtil.RequestGet(getActivity(), url, tag, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ContractContentResult contractContentResult = new Gson().fromJson(result, ContractContentResult.class);
                // Rewrites relative image paths beginning with /uploads/image/ into absolute
                // addresses on the service host, because the HTML is loaded with no base URL and
                // relative images could not resolve.
                String h5data = contractContentResult.getData().getContent().replace("/uploads/image/", "http://app.mall-service.example/uploads/image/");
                webView.loadDataWithBaseURL(null, h5data, "text/html", "UTF-8", null);
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                DialogUitl.dismissProgressDialog();
            }
        });
    }



    /**
     * Sends shop_id with the company and real name exactly as typed, including empty text, as form
     * parameters of a POST.
     */
    private void getrequest() {
        String url = "https://app.mall-service.example/Api/shop/sign_contract";
        String tag = "tag";
        Map<String, String> parmas = new HashMap<>();
        parmas.put("shop_id", shop_id);
        parmas.put("company_name", companyname.getText().toString());
        parmas.put("real_name", name.getText().toString());
        VolleyRequestUtil.RequestPost(getActivity(), url, tag, parmas, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                SucceedResult succeedResult = new Gson().fromJson(result, SucceedResult.class);
                // Only code 200 counts as signed; any other code shows the server's msg as a
                // toast.
                if (succeedResult.getCode() == 200) {
                    threeListener.succeed(true);
                } else {
                    MethodUtil.showToast(succeedResult.getMsg(), getActivity());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });

    }

    /**
     * Implemented by the host activity, which receives true once signing succeeds.
     */
    public interface joinshopThreeListener {
        void succeed(boolean succeed);
    }
}
