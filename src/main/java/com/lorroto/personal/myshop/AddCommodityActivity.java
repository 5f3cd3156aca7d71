/*
 * Lets a shop owner create an item or, when the intent extra "type" is "2", edit an existing one.
 * On start it loads the shop's category tree; in edit mode it then loads the item's details to
 * fill the text fields, both image grids and the spec rows. The spec rows live in `list`; MyApr
 * displays them and MyTextWatcher writes typed values back into them. On confirm the form is
 * checked, and then postPic walks every image of both grids in turn through mCurrentPosition,
 * uploading local files and reusing server names for images already online. When all images are
 * handled, getrequestupdate sends the whole item. The progress dialog opened before each request
 * chain is dismissed when the chain ends or when any step fails.
 */
package com.lorroto.personal.myshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.start.CodeResult;
import com.lorroto.start.PostPicResult;
import com.lorroto.widget.CLEditText;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加商品
 */
public class AddCommodityActivity extends BaseActivity {
    /**
     * Shows the chosen child category name and opens the category picker when tapped.
     */
    private TextView textView;
    private String cateName;
    /**
     * Server id of the chosen child category, stored as a string. It stays null until it is picked
     * in the dialog or loaded in edit mode, and submit refuses a null value.
     */
    private String cate_id;
    private ImageButton backbtn;
    /**
     * Parsed category tree. The picker listeners use it to rebuild the child names and to map a
     * child name back to its id.
     */
    private CommodityClassifyReuslt classifyReuslt;
    private List<String> cateNames;
    /**
     * Children of the currently selected top-level category. getrequest fills it at first with the
     * children of the first category, to match the wheel's initial index 0.
     */
    private List<String> childCateNames;
    private MyApr myApr;
    private ListView shuxinglv;
    /**
     * Spec rows, seeded with one blank row. They are serialised as JSON into the "spec" field on
     * submit.
     */
    private List<AttributeCommodityParam> list;
    private Button surebtn;
    /**
     * Paths from this grid's proxy end up in pictureNames ("goods_picture"); paths from
     * imageProxytwo end up in imgNames ("goods_img").
     */
    private ShowCommodityImageProxy imageProxy;
    private ShowCommodityImageProxy imageProxytwo;
    private GridView picturesgv, commoditydetailsgv;
    private String childCateName;
    /**
     * "2" selects edit mode; any other value creates a new item.
     */
    private String type;
    private EditText nameedit;
    private EditText wuliuedit;
    private EditText indroduceedit;
    /**
     * Set only in edit mode. postPic uses it to turn already-uploaded image paths back into their
     * server names.
     */
    private CommoidtyDetailsResult detailsResult;
    /**
     * String form of the "commodity_id" int extra, which defaults to 0. It is sent as goods_id
     * when loading and as id when saving.
     */
    private String commodity_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addcommodity);

        backbtn = (ImageButton) findViewById(R.id.addcommodity_back);
        surebtn = (Button) findViewById(R.id.addcommodity_sure);
        nameedit = (EditText) findViewById(R.id.addcommodity_name);
        wuliuedit = (EditText) findViewById(R.id.addcommodity_yunfei);
        indroduceedit = (EditText) findViewById(R.id.addcommodity_indroduce);
        textView = (TextView) findViewById(R.id.addcommodity_classify);
        picturesgv = (GridView) findViewById(R.id.addcommodity_gv);
        commoditydetailsgv = (GridView) findViewById(R.id.addcommodity_image_gv);
        shuxinglv = (ListView) findViewById(R.id.addcommodity_shuxing);

        // Called only after every view field is bound, because it attaches listeners and adapters
        // to them.
        inView();

    }

    private void inView() {
        // inData creates the lists and starts the category request. Its success handler reads
        // `type` and fills these lists.
        inData();

        type = getIntent().getStringExtra("type");

        nameedit.setOnFocusChangeListener(new MethodUtil.editListener());
        wuliuedit.setOnFocusChangeListener(new MethodUtil.editListener());
        MethodUtil.clearFocus(nameedit);
        MethodUtil.clearFocus(wuliuedit);

        // Each proxy manages one grid. onActivityResult routes request codes 11 and 22 to the
        // first proxy and 44 and 55 to the second.
        imageProxy = new ShowCommodityImageProxy(picturesgv, 5, 1);
        imageProxytwo = new ShowCommodityImageProxy(commoditydetailsgv, 8, 2);

        myApr = new MyApr();
        shuxinglv.setAdapter(myApr);

        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        textView.setOnClickListener(new MyClick());
    }

    private void inData() {
        // The single blank row is row 0, whose button adds rows instead of deleting.
        list = new ArrayList<AttributeCommodityParam>();
        AttributeCommodityParam commodityParam = new AttributeCommodityParam("", "", "", "");
        list.add(commodityParam);

        pictureNames = new ArrayList<String>();
        imgNames = new ArrayList<String>();
        cateNames = new ArrayList<String>();
        childCateNames = new ArrayList<String>();
        // The dialog stays open across the category request and, in edit mode, the details
        // request; the last of them to finish dismisses it.
        DialogUitl.showProgressDialog(this, "正在加载...");
        getrequest();
    }

    //上传图片
    private void postPic() {
        // All images are resolved, so the item itself can be sent.
        if (mCurrentPosition == imageProxy.getImagePaths().size() + imageProxytwo.getImagePaths().size()) {
            getrequestupdate();
        } else {
            if (mCurrentPosition < imageProxy.getImagePaths().size()) {
                // An "http:" path came from the server in edit mode. Its stored name is found by
                // matching the path against detailsResult, with no upload.
                if (imageProxy.getImagePaths().get(mCurrentPosition).contains("http:")) {
                    for (int i = 0; i < detailsResult.getData().getPictures().size(); i++) {
                        if (imageProxy.getImagePaths().get(mCurrentPosition).equals(detailsResult.getData().getPictures().get(i).getPic_path())) {
                            pictureNames.add(0, detailsResult.getData().getPictures().get(i).getPic());
                        }
                    }
                    // Advancing and recursing right away handles runs of existing images
                    // synchronously.
                    mCurrentPosition++;
                    postPic();
                } else {
                    // A local file is uploaded, and the upload callback advances mCurrentPosition
                    // and calls back into postPic.
                    getRequestPostpic(new File(imageProxy.getImagePaths().get(mCurrentPosition)));
                }
            } else {

                // Subtracting the first grid's size turns the combined position into an index in
                // the second grid.
                if (imageProxytwo.getImagePaths().get(mCurrentPosition - imageProxy.getImagePaths().size()).contains("http:")) {
                    for (int i = 0; i < detailsResult.getData().getImgs().size(); i++) {
                        if (imageProxytwo.getImagePaths().get(mCurrentPosition - imageProxy.getImagePaths().size()).equals(detailsResult.getData().getImgs().get(i).getPic_path())) {
                            imgNames.add(0, detailsResult.getData().getImgs().get(i).getPic());
                        }
                    }
                    mCurrentPosition++;
                    postPic();
                } else {
                    getRequestPostpic(new File(imageProxytwo.getImagePaths().get(mCurrentPosition - imageProxy.getImagePaths().size())));
                }
            }
        }
    }

    /**
     * Posts the stored shop_id (0 if unset) and parses the category tree. Every top-level name is
     * collected, but only the first category's children, matching the picker's default selection.
     */
    private void getrequest() {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", (int) getParam("shop_id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/goods/goods_cate", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        classifyReuslt = new Gson().fromJson(result, CommodityClassifyReuslt.class);

                        for (int i = 0; i < classifyReuslt.getData().size(); i++) {
                            cateNames.add(classifyReuslt.getData().get(i).getName());

                            if (i == 0) {
                                for (int j = 0; j < classifyReuslt.getData().get(i).getChild().size(); j++) {
                                    childCateNames.add(classifyReuslt.getData().get(i).getChild().get(j).getName());
                                }
                            }

                        }
                        // In edit mode the progress dialog is left open and the details request
                        // continues the chain.
                        if (type.equals("2")) {
                            commodity_id = getIntent().getIntExtra("commodity_id", 0) + "";
                            System.out.println(commodity_id);
                            getrequestdetails();
                        } else {
                            DialogUitl.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,
                                context), context);
                        DialogUitl.dismissProgressDialog();
                    }
                });

    }

    /**
     * Loads one item and copies its fields into the form. The first spec overwrites the blank seed
     * row and every later spec is appended, so three specs give a list of size 3.
     */
    private void getrequestdetails() {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", commodity_id);
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/goods/goods_info", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        detailsResult = new Gson().fromJson(result, CommoidtyDetailsResult.class);

                        // These picture objects give the grids their server paths, which postPic
                        // later matches against getPic_path.
                        imageProxy.setImages(detailsResult.getData().getPictures());
                        imageProxytwo.setImages(detailsResult.getData().getImgs());
                        nameedit.setText(detailsResult.getData().getGoods_name());
                        textView.setText(detailsResult.getData().getCate_name());
                        wuliuedit.setText(detailsResult.getData().getShipping_fee());
                        indroduceedit.setText(detailsResult.getData().getIntro());
                        // Setting cate_id here lets an edited item pass the category check without
                        // reopening the picker.
                        cate_id = detailsResult.getData().getCate_id() + "";

                        // Numeric spec values are turned into strings with + "" because the row
                        // model and its edit fields hold strings.
                        for (int i = 0; i < detailsResult.getData().getSpec().size(); i++) {
                            if (i == 0) {
                                list.get(0).setMarket_price(detailsResult.getData().getSpec().get(i).getMarket_price() + "");
                                list.get(0).setGoods_price(detailsResult.getData().getSpec().get(i).getGoods_price() + "");
                                list.get(0).setGoods_spec(detailsResult.getData().getSpec().get(i).getGoods_spec());
                                list.get(0).setGoods_number(detailsResult.getData().getSpec().get(i).getGoods_number() + "");
                            } else {
                                AttributeCommodityParam commodityParam = new AttributeCommodityParam(detailsResult.getData().getSpec().get(i).getMarket_price() + "", detailsResult.getData().getSpec().get(i).getGoods_price() + "",
                                        detailsResult.getData().getSpec().get(i).getGoods_spec(), detailsResult.getData().getSpec().get(i).getGoods_number() + "");
                                list.add(commodityParam);
                            }

                        }
                        // Redraws the spec list so that rows added by the loop appear.
                        myApr.notifyDataSetChanged();
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,
                                context), context);
                        DialogUitl.dismissProgressDialog();
                    }
                });

    }


    /**
     * Builds the final form from the current field values, the spec rows as JSON and both name
     * lists as JSON arrays. It must run only after postPic has filled the name lists.
     */
    private void getrequestupdate() {
        Map<String, String> params = new HashMap<>();
        // The id is sent only in edit mode; a new item's request carries none.
        if (type.equals("2")) {
            params.put("id", commodity_id);
        }
        // member_id comes from stored preferences, with 0 when absent.
        params.put("member_id", PreferencesUtil.getInstance(context).getParam("id", 0) + "");

        params.put("cate_id", cate_id);
        params.put("goods_name", nameedit.getText().toString());
        params.put("shipping_fee", wuliuedit.getText().toString());
        params.put("intro", indroduceedit.getText().toString());
        params.put("spec", new Gson().toJson(list));
        params.put("goods_picture", new Gson().toJson(pictureNames));
        params.put("goods_img", new Gson().toJson(imgNames));

        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/goods/update_goods", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult succeedResult = new Gson().fromJson(result, CodeResult.class);

                        // Code 200 closes the screen; the server's message is shown as a toast in
                        // either case.
                        if (succeedResult.getCode() == 200) {
                            AppManagerUtil.instance().finishActivity(AddCommodityActivity.this);
                        }

                        MethodUtil.showToast(succeedResult.getMsg(), context);
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,
                                context), context);
                        DialogUitl.dismissProgressDialog();
                    }
                });

    }

    /**
     * Position in the combined image sequence used by postPic. It is advanced only by postPic and
     * the upload success handler.
     */
    private int mCurrentPosition = 0;
    private List<String> pictureNames;
    private List<String> imgNames;

    //上传单张图片
    private void getRequestPostpic(File file) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // A compression exception is swallowed, and the request is still sent.
        try {
            params.put("picture", MethodUtil.compressImages(context, file)); // 上传图片
        } catch (Exception e) {

        }
        client.post("http://app.mall.example/Api/tools/upload_pic", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                PostPicResult picResult = new Gson().fromJson(content, PostPicResult.class);
                if (picResult.getCode() == 200) {
                    // The position is not advanced yet, so it still marks the image that was just
                    // uploaded.
                    if (mCurrentPosition < imageProxy.getImagePaths().size()) {
                        pictureNames.add(0, picResult.getData().getPic());
                    } else {
                        imgNames.add(0, picResult.getData().getPic());
                    }
                    mCurrentPosition++;
                    postPic();
                } else {
                    MethodUtil.showToast("上传图片失败，请重新上传", context);
                    DialogUitl.dismissProgressDialog();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure also ends the chain; no further images are tried.
                MethodUtil.showToast("无法访问网络,请检查网络连接", context);
                DialogUitl.dismissProgressDialog();
                super.onFailure(error, content);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picking results are forwarded by request code; any other code is ignored.
        switch (requestCode) {
            case 11:
            case 22:
                imageProxy.onActivityResult(requestCode, resultCode, data);
                break;
            case 44:
            case 55:
                imageProxytwo.onActivityResult(requestCode, resultCode, data);
                break;
        }

        System.out.println(requestCode);
    }


    /**
     * One listener handles the back, category and confirm views, telling them apart by view id.
     */
    private class MyClick implements View.OnClickListener {


        @Override
        public void onClick(View v) {


            if (v.getId() == R.id.addcommodity_back) {
                AppManagerUtil.instance().finishActivity(AddCommodityActivity.this);
            }

            if (v.getId() == R.id.addcommodity_classify) {

                // Bottom sheet with two wheels: top-level categories on the left and their
                // children on the right.
                final CommonDialog.Builder builder = new CommonDialog.Builder(AddCommodityActivity.this);
                builder.setView(R.layout.dialog_commodityclassify)
                        .fromBottom()
                        .fullWidth().create().show();

                final WheelView mViewPropertytwo = (WheelView) builder.getView(R.id.commodityclassify_two);
                final WheelView mViewPropertythree = (WheelView) builder.getView(R.id.commodityclassify_three);
                mViewPropertytwo.setItems(cateNames);
                mViewPropertytwo.setSeletion(0);
                // Expects the category request to have returned at least one category, since index
                // 0 is read here.
                cateName = cateNames.get(0);
                mViewPropertythree.setItems(childCateNames);
                mViewPropertythree.setSeletion(0);
                // A category with no children leaves childCateName at its previous value.
                if (childCateNames.size() > 0) {
                    childCateName = childCateNames.get(0);
                }
                // Picking a top-level category rebuilds the child names by matching the selected
                // name, resets the child wheel to index 0 and selects its first child.
                mViewPropertytwo.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        cateName = item;
                        childCateNames.clear();
                        for (int i = 0; i < classifyReuslt.getData().size(); i++) {
                            if (classifyReuslt.getData().get(i).getName().equals(cateName)) {
                                for (int j = 0; j < classifyReuslt.getData().get(i).getChild().size(); j++) {
                                    childCateNames.add(classifyReuslt.getData().get(i).getChild().get(j).getName());
                                }
                            }
                        }
                        mViewPropertythree.setItems(childCateNames);
                        mViewPropertythree.setSeletion(0);
                        if (childCateNames.size() > 0) {
                            childCateName = childCateNames.get(0);
                        }

                    }
                });

                mViewPropertythree.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        childCateName = item;

                    }
                });

                // Confirms the pick: shows the child name and searches every child of every
                // category for it. A later duplicate name overwrites an earlier match, and no
                // match leaves cate_id unchanged.
                builder.getView(R.id.choose_commodityclassify).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        textView.setText(childCateName);

                        for (int i = 0; i < classifyReuslt.getData().size(); i++) {
                            for (int j = 0; j < classifyReuslt.getData().get(i).getChild().size(); j++) {
                                if (classifyReuslt.getData().get(i).getChild().get(j).getName().equals(childCateName)) {
                                    cate_id = classifyReuslt.getData().get(i).getChild().get(j).getId() + "";
                                }
                            }
                        }
                    }
                });

            }

            // Checks run in this order: spec rows, carousel count, detail count, name, shipping
            // fee, category. The first failure shows a toast and stops; the introduction is
            // optional.
            if (v.getId() == R.id.addcommodity_sure) {

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getGoods_price().equals("")||
                            list.get(i).getGoods_number().equals("")||
                            list.get(i).getGoods_spec().equals("")||
                            list.get(i).getMarket_price().equals("")
                            ) {
                        MethodUtil.showToast("商品属性不能为空", context);
                        return;
                    }
                }

                if (imageProxy.getImagePaths().size() == 0) {
                    MethodUtil.showToast("轮播图图片至少上传一张", context);
                    return;
                }

                if (imageProxytwo.getImagePaths().size() == 0) {
                    MethodUtil.showToast("商品详情图片至少上传一张", context);
                    return;
                }
                if (nameedit.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写商品名称", context);
                    return;
                }
                if (wuliuedit.getText().toString().equals("")) {
                    MethodUtil.showToast("请填写物流费用", context);
                    return;
                }
                if (cate_id == null) {
                    MethodUtil.showToast("请选择商品类别", context);
                    return;
                }

                // The dialog stays up for the whole upload chain and is closed by its last step or
                // by a failure.
                DialogUitl.showProgressDialog(AddCommodityActivity.this, "上传资料中...");
                postPic();
            }
        }
    }

    /**
     * One row per spec entry with four editable fields and a button that adds a row (row 0) or
     * deletes that row (every other row).
     */
    private class MyApr extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows have their old watchers removed first. Otherwise the setText calls
            // below would fire watchers bound to the row's previous position and overwrite another
            // spec.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_addcommodity_lv, null);

                viewHolder.yuanjiaedit = (CLEditText) convertView.findViewById(R.id.addcommodity_beforeprice);
                viewHolder.priceedit = (CLEditText) convertView.findViewById(R.id.addcommodity_price);
                viewHolder.standardedit = (CLEditText) convertView.findViewById(R.id.addcommodity_standard);
                viewHolder.numedit = (CLEditText) convertView.findViewById(R.id.addcommodity_num);
                viewHolder.button = (ImageButton) convertView.findViewById(R.id.addcommodity_deleshuxing);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.yuanjiaedit.clearTextChangedListeners();
                viewHolder.priceedit.clearTextChangedListeners();
                viewHolder.standardedit.clearTextChangedListeners();
                viewHolder.numedit.clearTextChangedListeners();
            }

            // Text is filled before the new watchers are attached, so filling a row does not write
            // back into the list.
            viewHolder.yuanjiaedit.setText(list.get(position).getMarket_price());
            viewHolder.priceedit.setText(list.get(position).getGoods_price());
            viewHolder.standardedit.setText(list.get(position).getGoods_spec());
            viewHolder.numedit.setText(list.get(position).getGoods_number());

            // 文本变化时更新对应行的规格数据
            viewHolder.yuanjiaedit.addTextChangedListener(new MyTextWatcher(position, 1));
            viewHolder.priceedit.addTextChangedListener(new MyTextWatcher(position, 2));
            viewHolder.standardedit.addTextChangedListener(new MyTextWatcher(position, 3));
            viewHolder.numedit.addTextChangedListener(new MyTextWatcher(position, 4));
            viewHolder.yuanjiaedit.setOnFocusChangeListener(new MethodUtil.editListener());
            viewHolder.priceedit.setOnFocusChangeListener(new MethodUtil.editListener());
            viewHolder.standardedit.setOnFocusChangeListener(new MethodUtil.editListener());
            viewHolder.numedit.setOnFocusChangeListener(new MethodUtil.editListener());
            MethodUtil.clearFocus(viewHolder.yuanjiaedit);
            MethodUtil.clearFocus(viewHolder.priceedit);
            MethodUtil.clearFocus(viewHolder.standardedit);
            MethodUtil.clearFocus(viewHolder.numedit);

            if (position == 0) {
                viewHolder.button.setImageResource(R.mipmap.addcommodity_add);
            } else {
                viewHolder.button.setImageResource(R.mipmap.addcommodity_dele);
            }

            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts a blank row at size-1, just before the current last row. With one
                    // row, the blank goes to index 0 and the existing row moves to index 1.
                    if (position == 0) {
                        AttributeCommodityParam commodityParam = new AttributeCommodityParam("", "", "", "");
                        list.add(list.size() - 1, commodityParam);
                    } else {
                        // remove(Object) drops the first element equal to this row's object.
                        list.remove(list.get(position));
                    }

                    // Every row is redrawn so that each watcher is rebound to its new position.
                    myApr.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Writes one edit field back into the spec row at `position`. Index 1 is market price, 2 is
     * goods price, 3 is spec and 4 is number, matching the order of the edits in getView.
     */
    class MyTextWatcher implements TextWatcher {
        private int position;
        private int index;

        public MyTextWatcher(int position, int index) {
            this.position = position;
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Empty text is ignored, so clearing a field keeps its last non-empty value in the
            // list.
            if (s != null && !"".equals(s.toString())) {
                if (index == 1) {
                    list.get(position).setMarket_price(s.toString());
                } else if (index == 2) {
                    list.get(position).setGoods_price(s.toString());
                } else if (index == 3) {
                    list.get(position).setGoods_spec(s.toString());
                } else if (index == 4) {
                    list.get(position).setGoods_number(s.toString());
                }
            }
        }
    }

    /**
     * Cached on each row view through setTag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private CLEditText yuanjiaedit;
        private CLEditText priceedit;
        private CLEditText standardedit;
        private CLEditText numedit;
        private ImageButton button;

    }

}
