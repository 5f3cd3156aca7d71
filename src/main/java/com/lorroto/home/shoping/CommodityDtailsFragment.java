/*
 * Shows one commodity in one of three tab layouts chosen by index: 0 fills a summary view from an
 * already parsed detail result, 1 renders its HTML description in a WebView, and any other value
 * pages through comments fetched from the server. The detail result, index and type travel through
 * the fragment arguments and are read back in onCreate before the view is built. The host activity
 * must implement detailsLister and CheckMoreLister. The summary tab reports the chosen quantity
 * and spec through the first and asks for the comment tab through the second. The comment tab's
 * refresh, load-more and request callback share page and commentlist.
 */
package com.lorroto.home.shoping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.myshop.CommoidtyDetailsResult;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the refresh and load-more callbacks itself so the comment tab's swipe layout and list
 * report straight to onRefresh and loadMore.
 */
public class CommodityDtailsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    /**
     * Only the group of views for the current index is bound in initViewsAndEvents, so the fields
     * of the other tabs stay null.
     */
    private TextView propertytext, goodsname, goodsprice, goodsmarkprice, goodszhekou, goodsfukuan, goodskucun, goodsnum, goodswuliu,
            morebtn, commentnum, commenttime, commentname, commentcontent, shopname, shopweixin;
    private ImageView jia, jian, fenxiang, shopimg;
    private ImageButton joinshop;
    private AdBannerRollPagerView mBannerView;
    private RelativeLayout commentlayout, shopinfo;


    private WebView webView;
    /**
     * index selects the layout and its setup; type 2 hides the shop block on the summary tab.
     */
    private int index, type;
    private CommoidtyDetailsResult detailsResult;
    /**
     * Name of the spec currently chosen; it starts as the first spec and is reported to the host
     * together with num.
     */
    private String property;
    private List<CommoidtyDetailsResult.DataBean.SpecBean> list;
    private List<String> propertylist;
    private List<CommoidtyDetailsResult.DataBean.PicturesBean> lunbolist;
    /**
     * Purchase quantity; the minus button keeps it at 1 or more.
     */
    private int num = 1;
    /**
     * Comment page to request next; reset to 1 on refresh and raised by one on each load-more.
     */
    private int page = 1;
    private detailsLister lister;
    private CheckMoreLister moreLister;

    private LoadMoreListView comment_lv;
    private CommentAdapter commentAdapter;
    private List<CommodityCommentResult.DataBeanX.DataBean> commentlist;
    private SwipeRefreshLayout swip;

    public CommodityDtailsFragment() {
    }

    /**
     * The tab index, the already parsed detail result and type are kept in the arguments, so a
     * recreated fragment has them too, and read back in onCreate; nothing is fetched here except
     * the comment pages.
     */
    public CommodityDtailsFragment(int index, CommoidtyDetailsResult detailsResult, int type) {
        this.index = index;
        this.detailsResult = detailsResult;
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("codeResult", new Gson().toJson(detailsResult));
        bundle.putInt("type", type);
        setArguments(bundle);
    }

    public static CommodityDtailsFragment newInstance(int index, CommoidtyDetailsResult detailsResult, int type) {
        return new CommodityDtailsFragment(index, detailsResult, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set by the constructor are overwritten from the arguments, so after onCreate
        // detailsResult is the object parsed back from JSON.
        index = getArguments().getInt("index");
        detailsResult = new Gson().fromJson(getArguments().getString("codeResult"), CommoidtyDetailsResult.class);
        type = getArguments().getInt("type");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host context implements both interfaces,
        // so this fragment can only attach to such an activity.
        lister = (detailsLister) context;
        moreLister = (CheckMoreLister) context;
    }

    @Override
    protected int getContentViewLayoutID() {
        // Must stay in step with the branches of initViewsAndEvents: any index other than 0 or 1
        // gets the comment layout and the comment setup.
        return index == 0 ? R.layout.item_commoditydetails_commodity_fragment :
                index == 1 ? R.layout.item_commoditydetails_details_fragment :
                        R.layout.item_commoditydetails_comment_fragment;
    }

    @Override
    protected void initViewsAndEvents(View lay) {
        if (index == 0) {
            propertytext = (TextView) lay.findViewById(R.id.commoditydetails_property);
            goodsname = (TextView) lay.findViewById(R.id.commoditydetails_commodityname);
            goodsprice = (TextView) lay.findViewById(R.id.commoditydetails_commodityprice);
            goodsmarkprice = (TextView) lay.findViewById(R.id.commoditydetails_yuanjia);
            goodszhekou = (TextView) lay.findViewById(R.id.commoditydetails_zhekou);
            goodsfukuan = (TextView) lay.findViewById(R.id.commoditydetails_fukuannum);
            goodskucun = (TextView) lay.findViewById(R.id.commoditydetails_kucunnum);
            goodsnum = (TextView) lay.findViewById(R.id.commoditydetails_commoditynum);
            goodswuliu = (TextView) lay.findViewById(R.id.commoditydetails_wuliu);
            morebtn = (TextView) lay.findViewById(R.id.commoditydetails_commentmore);
            commentnum = (TextView) lay.findViewById(R.id.commoditydetails_commentnum);
            commenttime = (TextView) lay.findViewById(R.id.commoditydetails_commenttime);
            commentname = (TextView) lay.findViewById(R.id.commoditydetails_commentname);
            commentcontent = (TextView) lay.findViewById(R.id.commoditydetails_commentcontent);
            shopname = (TextView) lay.findViewById(R.id.commoditydetails_shopname);
            shopweixin = (TextView) lay.findViewById(R.id.commoditydetails_shopweixin);

            fenxiang = (ImageView) lay.findViewById(R.id.commoditydetails_commodityfenxiang);
            jia = (ImageView) lay.findViewById(R.id.commoditydetails_jia);
            jian = (ImageView) lay.findViewById(R.id.commoditydetails_jian);
            shopimg = (ImageView) lay.findViewById(R.id.commoditydetails_shopimg);

            joinshop = (ImageButton) lay.findViewById(R.id.commoditydetails_joinshop);

            mBannerView = (AdBannerRollPagerView) lay.findViewById(R.id.commoditydetails_commodity_pager);
            commentlayout = (RelativeLayout) lay.findViewById(R.id.commoditydetails_comment);
            shopinfo = (RelativeLayout) lay.findViewById(R.id.commoditydetails_shopinfo);
            inViewOne();
        } else if (index == 1) {
            webView = (WebView) lay.findViewById(R.id.commoditydetails_details_webview);
            inViewTwo();
        } else {
            comment_lv = (LoadMoreListView) lay.findViewById(R.id.commoditydetails_comment_lv);
            swip = (SwipeRefreshLayout) lay.findViewById(R.id.commoditydetails_swip_index);
            inViewThree();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Fills the summary tab from the parsed result without any request; it expects at least one
     * spec, because the first spec name becomes the default choice.
     */
    private void inViewOne() {

        list = detailsResult.getData().getSpec();
        lunbolist = detailsResult.getData().getPictures();
        showBannerView(lunbolist);
        propertylist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            propertylist.add(list.get(i).getGoods_spec());
        }
        property = propertylist.get(0);
        propertytext.setText(property);
        goodsname.setText(detailsResult.getData().getGoods_name());
        // The price strings carry the HTML entity for the yen sign, which is replaced with the
        // full-width character for display.
        goodsprice.setText(detailsResult.getData().getPrice().getPrice().replace("&yen;", "￥"));
        goodsmarkprice.setText(detailsResult.getData().getMarket_price().getMarket_price().replace("&yen;", "￥"));

        // Skipped when the market maximum is zero, so no division by zero happens; otherwise the
        // discount is the ratio of the two maximum prices times ten, shown with one decimal place.
        if (detailsResult.getData().getMarket_price().getMax() != 0) {
            goodszhekou.setText(new DecimalFormat("0.0").format(detailsResult.getData().getPrice().getMax() / detailsResult.getData().getMarket_price().getMax() * 10) + "\t折");
        }
        goodsfukuan.setText("已有\t" + detailsResult.getData().getSells_count() + "\t人付款");
        goodskucun.setText("库存：" + detailsResult.getData().getGoods_number() + "\t件");
        goodswuliu.setText("物流费用：" + detailsResult.getData().getShipping_fee() + "元");


        goodsnum.setText("" + num);
        // Tells the host the starting quantity of 1 and the first spec before any button is
        // pressed.
        lister.parameter(num, property);

        // With no comments the preview block is hidden; with a total but no newest comment only
        // the count is shown.
        if (detailsResult.getData().getComment().getTotal() == 0) {
            commentlayout.setVisibility(View.GONE);
        } else {
            commentnum.setText("商品评价(" + detailsResult.getData().getComment().getTotal() + ")");
            if (detailsResult.getData().getComment().getNewest() != null) {
                commentcontent.setText(detailsResult.getData().getComment().getNewest().getContent());
                commentname.setText(detailsResult.getData().getComment().getNewest().getUser_name());
                commenttime.setText(detailsResult.getData().getComment().getNewest().getCreate_date());
            }
        }

        // Type 2 hides the shop block, though its name, text and logo are still filled in below.
        if (type == 2) {
            shopinfo.setVisibility(View.GONE);
        }
        shopname.setText(detailsResult.getData().getShop().getName());
        shopweixin.setText("" + detailsResult.getData().getShop().getWeixin());
        VolleyRequestUtil.getImg(getActivity(), detailsResult.getData().getShop().getLogo(), shopimg);

        // Each view gets its own MyClick, which routes the click by view id.
        propertytext.setOnClickListener(new MyClick());
        jia.setOnClickListener(new MyClick());
        jian.setOnClickListener(new MyClick());
        fenxiang.setOnClickListener(new MyClick());
        joinshop.setOnClickListener(new MyClick());
        morebtn.setOnClickListener(new MyClick());
    }

    private void inViewTwo() {
        WebSettings settings = webView.getSettings();
        // Lets the WebView fetch the network images that the description HTML refers to.
        settings.setBlockNetworkImage(false);
        webView.loadDataWithBaseURL(null, detailsResult.getData().getContent(), "text/html", "UTF-8", null);
    }

    private void inViewThree() {
        // The adapter is built on commentlist itself, so appending to or clearing that list and
        // then calling notifyDataSetChanged is how the list view updates.
        commentlist = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity(), commentlist, R.layout.item_commoditydetails_comment_lv);
        comment_lv.setAdapter(commentAdapter);
        swip.setOnRefreshListener(this);
        comment_lv.setLoadMoreListen(this);

        // The progress dialog opened here is closed by the request callback, both on success and
        // on error.
        DialogUitl.showProgressDialog(getActivity(), "加载中...");
        getrequestInfo();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the commodity tab has a banner.
        if (mBannerView == null) {
            return;
        }
        if (hidden) {
            mBannerView.stopRoll();
        } else {
            mBannerView.startRoll();
        }
    }

    /**
     * A null or empty picture list leaves the banner without an adapter and not rolling.
     */
    private void showBannerView(final List<CommoidtyDetailsResult.DataBean.PicturesBean> banners) {
        if (banners != null && banners.size() > 0) {
            mBannerView.setAdapter(new AdBannerAdapter() {
                @Override
                public int getCount() {
                    return banners.size();
                }

                @Override
                public String getImageUrl(int position) {
                    return banners.get(position).getPic_path();
                }
            });

            mBannerView.startRoll();
        }
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The wheel always opens on the first spec, whatever was picked before; property
            // follows the wheel's selection, and only the confirm button applies it to the view
            // and the host.
            if (v.getId() == R.id.commoditydetails_property) {
                final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                builder.setView(R.layout.dialog_commodity_property)
                        .fromBottom()
                        .fullWidth()
                        .create()
                        .show();
                WheelView mViewProperty;
                mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(propertylist);
                mViewProperty.setSeletion(0);
                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        property = item;
                    }
                });
                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        propertytext.setText(property);
                        lister.parameter(num, property);

                        // Prices for the chosen spec are looked up by matching its name; the loop
                        // does not stop at a match, so with duplicate names the last one wins.
                        // These prices get the yen sign prefixed directly rather than having an
                        // entity replaced.
                        for (int i = 0; i < propertylist.size(); i++) {
                            if (propertylist.get(i).equals(property)) {
                                goodsprice.setText("￥" + detailsResult.getData().getSpec().get(i).getGoods_price());
                                goodsmarkprice.setText("￥" + detailsResult.getData().getSpec().get(i).getMarket_price());
                                goodskucun.setText("库存：" + detailsResult.getData().getSpec().get(i).getGoods_number() + "\t件");
                            }
                        }
                    }
                });
            }
            if (v.getId() == R.id.commoditydetails_jia) {
                // Every change of quantity is reported to the host along with the current spec.
                num = num + 1;
                goodsnum.setText(num + "");
                lister.parameter(num, property);
            }
            if (v.getId() == R.id.commoditydetails_jian) {
                // At a quantity of 1 the minus button does nothing.
                if (num > 1) {
                    num = num - 1;
                    goodsnum.setText(num + "");
                    lister.parameter(num, property);
                }
            }
            if (v.getId() == R.id.commoditydetails_commodityfenxiang) {
                MethodUtil.share(getActivity(), "http://app.shop.example/react/#/goods/cate_id/116/goods_id/" + detailsResult.getData().getId(), "优品商城", "");
            }
            if (v.getId() == R.id.commoditydetails_commentmore) {
                // Asks the host for position 2, the index at which this fragment builds the
                // comment tab.
                moreLister.more(2);
            }
            if (v.getId() == R.id.commoditydetails_joinshop) {
                Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
                // The shop page receives only the shop id and loads the rest itself.
                intent.putExtra("shop_id", detailsResult.getData().getShop_id());
                startActivity(intent);
            }
        }
    }

    /**
     * Implemented by the host activity to learn the current quantity and spec name whenever either
     * changes.
     */
    public interface detailsLister {
        void parameter(int num, String property);
    }

    /**
     * Implemented by the host activity to switch tabs when the summary asks to show all comments.
     */
    public interface CheckMoreLister {
        void more(int position);
    }

    /**
     * Posts the goods id and the current page to the comment endpoint and appends the returned
     * items to commentlist; a reply whose data is null adds nothing.
     */
    private void getrequestInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", detailsResult.getData().getId() + "");
        params.put("page", page + "");

        VolleyRequestUtil.RequestPost(getActivity(), "http://app.shop.example/Api/goods/goods_comment", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {

                // Items are appended, never replacing earlier ones, so after pages 1, 2 and 3 the
                // list holds all three pages in order.
                CommodityCommentResult commentResult = new Gson().fromJson(result, CommodityCommentResult.class);

                if (commentResult.getData() != null) {
                    for (int i = 0; i < commentResult.getData().getData().size(); i++) {
                        commentlist.add(commentResult.getData().getData().get(i));
                    }

                    commentAdapter.notifyDataSetChanged();
                }

                // Dismissed on both paths so the dialog opened in inViewThree never stays on
                // screen.
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                DialogUitl.dismissProgressDialog();
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is cleared before page 1 is requested so the fresh page is not appended to old
        // items; the spinner is stopped after two seconds, not when the reply arrives.
        page = 1;
        commentlist.clear();
        commentAdapter.notifyDataSetChanged();
        getrequestInfo();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }
            }
        }, 2000);
    }

    @Override
    public void loadMore() {
        // The page number rises at once, but the request and onLoadComplete run two seconds later,
        // so the footer is marked complete before that page's reply is in.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequestInfo();
                comment_lv.onLoadComplete();
            }
        }, 2000);
    }
}
