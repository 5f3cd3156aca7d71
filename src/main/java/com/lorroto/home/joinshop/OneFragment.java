/*
 * Collects a shop-registration form and submits it as one multipart post. The fields are typed
 * text, an area chosen through AdressChoose, three wheel pickers and five document pictures. On
 * creation two GET requests run in a chain behind one progress dialog; they fill the
 * company-nature and industry-category picker lists. Picture taps set the shared index and then
 * open the proxy's image dialog; the proxy later calls upload(), which stores the file in the slot
 * that index names. The submit button checks the fields in a fixed order and posts them; when the
 * server answers code 200, the host activity is told through joinshopOneListener.
 */
package com.lorroto.home.joinshop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.AdressChoose;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the image proxy's listener, so picked pictures come back through upload(), and as the
 * area dialog's listener, so choices come back through choose().
 */
public class OneFragment extends Fragment implements UploadJoinshopProxy.UploadImageListener,
        AdressChoose.OnChooseListener {
    private RelativeLayout adresslayout;
    private Button surebtn;
    private TextView provincetext, citytext, areatext, companyclassifytext, shopclassifytext, shopcateclassifytext;
    private EditText companyname, name, tel, detailsadress, companyscale, email, reg_fund, shehuidaima;
    private ImageView zuzhiimg, nashuiimg, zhizhaoimg, zhengimg, fanimg;
    private AdressChoose adressChoose;

    /**
     * Fixed shop-type labels; the first entry maps to type "1" and any other to "2".
     */
    private List<String> shopclassifylist;
    private List<String> companyclassifylist;
    /**
     * Server rows for the company-nature picker; companyclassifylist holds their property texts in
     * the same order.
     */
    private List<CompanyClassifyResult.DataBean> companyBeanList;
    private List<String> shopcateclassifylist;
    /**
     * Server rows for the industry picker; shopcateclassifylist holds their names in the same
     * order.
     */
    private List<CateClassifyResult.DataBean> dataBeanList;
    private String companyclassify;
    /**
     * Stays null until a company nature is confirmed, and submitting is refused while it is null.
     */
    private String companyclassifyid;
    private String shopclassify;
    /**
     * Type code sent to the server, "1" or "2", set only when the shop-type dialog is confirmed.
     */
    private String shoptype;
    private String shopcateclassify;
    private String shopcateclassifyid;
    /**
     * Id passed back by the area dialog; submitting is refused while it is null.
     */
    private String areaid;
    /**
     * Picture slot that the next upload() call fills: 1 to 5 for the five images, while 0 or any
     * other value fills nothing.
     */
    private int index = 0;

    /**
     * Each picture stays null until one is picked, and submitting requires all five.
     */
    private File org_code_pic = null;
    private File tax_certificate_pic = null;
    private File business_license_pic = null;
    private File idcard_front_pic = null;
    private File idcard_back_pic = null;

    private joinshopOneListener oneListener;

    /**
     * Created once in inView and filled only when the form is submitted.
     */
    private RequestParams params;

    private UploadJoinshopProxy mImageProxy;

    /**
     * Used when the framework recreates the fragment; onAttach then takes the proxy from the
     * activity.
     */
    public OneFragment() {
    }

    public OneFragment(UploadJoinshopProxy mImageProxy) {
        this.mImageProxy = mImageProxy;
    }

    public interface joinshopOneListener {
        void succeedone(boolean succeed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement joinshopOneListener, or this cast throws ClassCastException.
        oneListener = (joinshopOneListener) context;
        if (mImageProxy == null) {
            // restored after recreation: takes the proxy that its activity passes results to
            mImageProxy = ((JoinShopActivity) context).mImageProxy;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.joinshopone_fragment, container, false);
        adresslayout = (RelativeLayout) view.findViewById(R.id.joinshop_adress);
        surebtn = (Button) view.findViewById(R.id.joinshop_suer);
        provincetext = (TextView) view.findViewById(R.id.joinshop_province);
        citytext = (TextView) view.findViewById(R.id.joinshop_city);
        areatext = (TextView) view.findViewById(R.id.joinshop_area);
        companyclassifytext = (TextView) view.findViewById(R.id.joinshop_companyclassify);
        shopclassifytext = (TextView) view.findViewById(R.id.joinshop_shopclassify);
        shopcateclassifytext = (TextView) view.findViewById(R.id.joinshop_shopcateclassify);
        companyname = (EditText) view.findViewById(R.id.joinshop_companyname);
        name = (EditText) view.findViewById(R.id.joinshop_name);
        tel = (EditText) view.findViewById(R.id.joinshop_tel);
        detailsadress = (EditText) view.findViewById(R.id.joinshop_detailsadress);
        companyscale = (EditText) view.findViewById(R.id.joinshop_companyscale);
        reg_fund = (EditText) view.findViewById(R.id.joinshop_reg_fund);
        email = (EditText) view.findViewById(R.id.joinshop_email);
        shehuidaima = (EditText) view.findViewById(R.id.joinshop_shehuidaima);
        zuzhiimg = (ImageView) view.findViewById(R.id.joinshop_zhuzhi_image);
        nashuiimg = (ImageView) view.findViewById(R.id.joinshop_nashui_image);
        zhizhaoimg = (ImageView) view.findViewById(R.id.joinshop_zhizhao_image);
        zhengimg = (ImageView) view.findViewById(R.id.joinshop_zhengmian_image);
        fanimg = (ImageView) view.findViewById(R.id.joinshop_fanmian_image);
        // Runs after onAttach, so mImageProxy is already set when inView registers this fragment
        // on it.
        inView();
        // Restored after inView, so a camera or gallery result that arrives after recreation finds
        // the right slot and temp file.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index");
            mImageProxy.mTempFile = (File) savedInstanceState.getSerializable("temp");
        }
        return view;
    }

    // Kept when the screen is recreated while the camera or gallery is open, so its result fills the picture tapped.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putSerializable("temp", mImageProxy.mTempFile);
    }


    private void inView() {
        inData();
        // Reused for each submit; getrequestregister fills it just before posting.
        params = new RequestParams();
        adressChoose = new AdressChoose(getActivity());
        adressChoose.setOnChooseListener(this);
        // The proxy keeps one listener, so this fragment receives every file the proxy produces
        // while it is attached.
        mImageProxy.setOnUploadImageListener(this);
        adresslayout.setOnClickListener(new MyClick());
        companyclassifytext.setOnClickListener(new MyClick());
        shopclassifytext.setOnClickListener(new MyClick());
        shopcateclassifytext.setOnClickListener(new MyClick());
        zuzhiimg.setOnClickListener(new MyClick());
        nashuiimg.setOnClickListener(new MyClick());
        zhizhaoimg.setOnClickListener(new MyClick());
        zhengimg.setOnClickListener(new MyClick());
        fanimg.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
    }

    private void inData() {
        shopclassifylist = new ArrayList<String>();
        // The order matters: the pickers preselect item 0, and the confirm handler compares the
        // label with this first entry.
        shopclassifylist.add("加盟商");
        shopclassifylist.add("供应商");

        companyclassifylist = new ArrayList<String>();
        companyBeanList = new ArrayList<CompanyClassifyResult.DataBean>();

        shopcateclassifylist = new ArrayList<String>();
        dataBeanList = new ArrayList<CateClassifyResult.DataBean>();

        // Only the second request of the chain, or an error in either request, dismisses this
        // dialog.
        DialogUitl.showProgressDialog(getActivity(), "拼命加载中...");
        getrequestshopcalssify();

    }

    //查询店铺分类
    private void getrequestshopcalssify() {
        // 实例化VolleyRequestUtil对象
        VolleyRequestUtil.RequestGet(getActivity(), "http://app.joinshop-service.example/Api/shop/shop_cate", "tag",
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    // Runs on success: it parses the categories, appends their names in server
                    // order so the wheel positions match dataBeanList, and only then starts the
                    // company-nature request.
                    @Override
                    public void onMySuccess(String result) {
                        Gson gson = new Gson();
                        CateClassifyResult cateClassifyResult = gson.fromJson(result, CateClassifyResult.class);
                        dataBeanList = cateClassifyResult.getData();
                        for (int i = 0; i < dataBeanList.size(); i++) {
                            shopcateclassifylist.add(dataBeanList.get(i).getName());
                        }
                        // Chaining the calls keeps one progress dialog over both loads; if the
                        // first request fails, the second one never runs.
                        getrequestcompanyclassify();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Shows the error text from VolleyErrorHelper, and the category list stays
                        // empty, so the industry picker will not open.
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,
                                getActivity()), getActivity());
                        DialogUitl.dismissProgressDialog();
                    }
                });
    }


    private void getrequestcompanyclassify() {
        // 实例化VolleyRequestUtil对象
        VolleyRequestUtil.RequestGet(getActivity(), "http://app.joinshop-service.example/Api/shop/company_nature", "tag",
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    // Fills the company-nature labels from each row's property, then closes the
                    // dialog that inData opened.
                    @Override
                    public void onMySuccess(String result) {
                        Gson gson = new Gson();
                        CompanyClassifyResult companyClassifyResult = gson.fromJson(result, CompanyClassifyResult.class);
                        companyBeanList = companyClassifyResult.getData();
                        for (int i = 0; i < companyBeanList.size(); i++) {
                            companyclassifylist.add(companyBeanList.get(i).getProperty());
                        }
                        // Last step of the loading chain, so both picker lists are ready once the
                        // dialog closes.
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,
                                getActivity()), getActivity());
                        DialogUitl.dismissProgressDialog();
                    }
                });
    }

    //上传入驻资料
    private void getrequestregister() {
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // The stored member id defaults to 0 and is turned into a string, so a missing id is
            // sent as "0".
            params.put("member_id", PreferencesUtil.getInstance(getActivity()).getParam("id", 0) + "");
            params.put("cate_id", shopcateclassifyid);
            params.put("company_name", companyname.getText().toString());
            params.put("type", shoptype);
            params.put("contact_name", name.getText().toString());
            params.put("contact_tel", tel.getText().toString());
            params.put("area", areaid);
            params.put("address", detailsadress.getText().toString());
            params.put("company_nature", companyclassifyid);
            params.put("staff_num", companyscale.getText().toString());
            params.put("reg_fund", reg_fund.getText().toString());
            params.put("email", MethodUtil.removeAllSpace(email.getText().toString()));
            params.put("social_credit_code", shehuidaima.getText().toString());
            // Each picture is compressed before it is attached; if any put throws, the rest are
            // skipped, the exception is ignored, and the post below still goes out with what was
            // already added.
            params.put("org_code_pic", MethodUtil.compressImages(getActivity(), org_code_pic));
            params.put("tax_certificate_pic", MethodUtil.compressImages(getActivity(), tax_certificate_pic));
            params.put("business_license_pic", MethodUtil.compressImages(getActivity(), business_license_pic));
            params.put("idcard_front_pic", MethodUtil.compressImages(getActivity(), idcard_front_pic));
            params.put("idcard_back_pic", MethodUtil.compressImages(getActivity(), idcard_back_pic));
        } catch (Exception e) {
        }
        client.post("https://app.joinshop-service.example/Api/shop/register", params, new AsyncHttpResponseHandler() {
            // Parses the reply as CodeResult. Only code 200 counts as accepted and tells the host;
            // any other code shows the server's msg, and the progress dialog closes in both cases.
            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                CodeResult succeedResult = gson.fromJson(content, CodeResult.class);
                if (succeedResult.getCode() == 200) {
                    MethodUtil.showToast("提交成功", getActivity());
                    oneListener.succeedone(true);
                } else {
                    MethodUtil.showToast(succeedResult.getMsg(), getActivity());
                }
                DialogUitl.dismissProgressDialog();
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                MethodUtil.showToast("无法访问网络,请检查网络连接", getActivity());
                DialogUitl.dismissProgressDialog();
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 地区选择回调
     */
    @Override
    public void choose(String province, String city, String area, String id) {
        provincetext.setText(province);
        citytext.setText(city);
        areatext.setText(area);
        areaid = id;
    }

    //通过回调获取图片file对象
    @Override
    public void upload(File file) {
        // Chooses the slot by index, which the picture tap set before opening the proxy dialog.
        // For example, tapping the tax picture sets index 2, so the returned file becomes
        // tax_certificate_pic and is shown in nashuiimg at up to 400 by 400.
        if (index == 1) {
            org_code_pic = file;
            MethodUtil.loadImage(getActivity(), file.getAbsolutePath(), zuzhiimg, 400, 400);
        } else if (index == 2) {
            tax_certificate_pic = file;
            MethodUtil.loadImage(getActivity(), file.getAbsolutePath(), nashuiimg, 400, 400);
        } else if (index == 3) {
            business_license_pic = file;
            MethodUtil.loadImage(getActivity(), file.getAbsolutePath(), zhizhaoimg, 400, 400);
        } else if (index == 4) {
            idcard_front_pic = file;
            MethodUtil.loadImage(getActivity(), file.getAbsolutePath(), zhengimg, 400, 400);
        } else if (index == 5) {
            idcard_back_pic = file;
            MethodUtil.loadImage(getActivity(), file.getAbsolutePath(), fanimg, 400, 400);
        }
    }

    private class MyClick implements View.OnClickListener {
        public void onClick(View v) {
            if (v.getId() == R.id.joinshop_adress) {
                // While the province still shows its placeholder prompt, nothing has been chosen,
                // so the dialog opens without a preset; otherwise it reopens on the last choice.
                if (!provincetext.getText().toString().trim().equals("请点击选择地区")) {
                    adressChoose.setArea(areatext.getText().toString());
                    adressChoose.setCity(citytext.getText().toString());
                    adressChoose.setProvince(provincetext.getText().toString());
                }
                adressChoose.showDialog();
            }

            // The size check stops a tap before loading finishes, or after it fails, from calling
            // get(0) on an empty list.
            if (v.getId() == R.id.joinshop_companyclassify && companyclassifylist.size() > 0) {
                // 从底部弹出全屏宽度的选择弹窗
                final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                builder.setView(R.layout.dialog_commodity_property).fromBottom().fullWidth().create().show();
                final WheelView mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(companyclassifylist);
                // Preselects item 0 and stores it, so confirming without scrolling picks the first
                // entry.
                mViewProperty.setSeletion(0);
                companyclassify = companyclassifylist.get(0);
                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        companyclassify = item;
                    }
                });
                // 为弹窗内id为property_sure的控件设置点击事件监听器
                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        companyclassifytext.setText(companyclassify);
                        // Turns the confirmed label back into its id by matching the property
                        // text; with duplicate texts the last match wins. For example, confirming
                        // the second row's text sets companyclassifyid to that row's getId() as a
                        // string.
                        for (int i = 0; i < companyBeanList.size(); i++) {
                            if (companyBeanList.get(i).getProperty().equals(companyclassify)) {
                                companyclassifyid = companyBeanList.get(i).getId() + "";
                            }
                        }
                    }
                });
            }

            // No size guard is needed, because shopclassifylist is filled locally in inData.
            if (v.getId() == R.id.joinshop_shopclassify) {
                // 从底部弹出全屏宽度的选择弹窗
                final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                builder.setView(R.layout.dialog_commodity_property).fromBottom().fullWidth().create().show();
                final WheelView mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(shopclassifylist);
                mViewProperty.setSeletion(0);
                shopclassify = shopclassifylist.get(0);
                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        shopclassify = item;
                    }
                });
                // 为弹窗内id为property_sure的控件设置点击事件监听器
                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        shopclassifytext.setText(shopclassify);
                        // Example: confirming "加盟商" sends type "1"; the other entry sends "2".
                        if (shopclassify.equals("加盟商")) {
                            shoptype = "1";
                        } else {
                            shoptype = "2";
                        }
                    }
                });
            }

            // Same guard as the company picker: the list stays empty until the category request
            // succeeds.
            if (v.getId() == R.id.joinshop_shopcateclassify && shopcateclassifylist.size() > 0) {
                // 从底部弹出全屏宽度的选择弹窗
                final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                builder.setView(R.layout.dialog_commodity_property).fromBottom().fullWidth().create().show();
                final WheelView mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(shopcateclassifylist);
                mViewProperty.setSeletion(0);
                shopcateclassify = shopcateclassifylist.get(0);
                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        shopcateclassify = item;
                    }
                });
                // 为弹窗内id为property_sure的控件设置点击事件监听器
                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        shopcateclassifytext.setText(shopcateclassify);
                        // Maps the confirmed name back to its category id, the same way the
                        // company picker maps its label.
                        for (int i = 0; i < dataBeanList.size(); i++) {
                            if (dataBeanList.get(i).getName().equals(shopcateclassify)) {
                                shopcateclassifyid = dataBeanList.get(i).getId() + "";
                            }
                        }
                    }
                });
            }

            // Each picture tap records its slot before opening the dialog, because upload() reads
            // index when the file comes back.
            if (v.getId() == R.id.joinshop_zhuzhi_image) {
                index = 1;
                mImageProxy.showDialog();
            }

            if (v.getId() == R.id.joinshop_nashui_image) {
                index = 2;
                mImageProxy.showDialog();
            }

            if (v.getId() == R.id.joinshop_zhizhao_image) {
                index = 3;
                mImageProxy.showDialog();
            }

            if (v.getId() == R.id.joinshop_zhengmian_image) {
                index = 4;
                mImageProxy.showDialog();
            }

            if (v.getId() == R.id.joinshop_fanmian_image) {
                index = 5;
                mImageProxy.showDialog();
            }

            if (v.getId() == R.id.joinshop_suer) {
                // Checks run top to bottom, and the first failure shows its message and stops.
                // Only when every check passes does the progress dialog open and the upload begin.
                if (companyname.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写公司名称", getActivity());
                } else if (name.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写您的真实姓名", getActivity());
                } else if (!MethodUtil.judgePhoneQual(tel.getText().toString()) && !MethodUtil.isPhone(tel.getText().toString())) {
                    MethodUtil.showToast("请填写正确的联系电话", getActivity());
                } else if (detailsadress.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写公司详细地址", getActivity());
                } else if (areaid == null) {
                    MethodUtil.showToast("请选择公司地区", getActivity());
                } else if (companyclassifyid == null) {
                    MethodUtil.showToast("请选择公司类型", getActivity());
                } else if (companyscale.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写公司规模", getActivity());
                } else if (reg_fund.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写公司注册资金", getActivity());
                } else if (email.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写联系邮箱", getActivity());
                } else if (shoptype == null) {
                    MethodUtil.showToast("请选择店铺类型", getActivity());
                } else if (shopcateclassifyid == null) {
                    MethodUtil.showToast("请选择行业分类", getActivity());
                } else if (shehuidaima.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写社会信用代码", getActivity());
                } else if (org_code_pic == null) {
                    MethodUtil.showToast("请上传组织机构代码截图", getActivity());
                } else if (tax_certificate_pic == null) {
                    MethodUtil.showToast("请上传一般纳税人证明截图", getActivity());
                } else if (business_license_pic == null) {
                    MethodUtil.showToast("请上传营业执照截图", getActivity());
                } else if (idcard_front_pic == null) {
                    MethodUtil.showToast("请上传身份证正面照", getActivity());
                } else if (idcard_back_pic == null) {
                    MethodUtil.showToast("请上传身份证反面照", getActivity());
                } else {
                    // This dialog is closed by the register response handler, whether the request
                    // succeeds or fails.
                    DialogUitl.showProgressDialog(getActivity(), "资料上传中...");
                    getrequestregister();
                }
            }

        }
    }

}
