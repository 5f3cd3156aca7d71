/*
 * Shows the member's shopping cart as an expandable list of shop groups and lets the user tick
 * goods, change quantities, delete ticked entries or send them on to order confirmation.
 * getrequest loads the server data into list and children, which the adapter reads and which the
 * CheckInterface and ModifyCountInterface callbacks change; calculate then re-sums the ticked
 * goods into totalPrice and the hejitext label. The checkout and delete paths walk the same two
 * collections to build JSON for their POST requests, and a successful delete reloads the cart.
 * initViewsAndEvents must run before initData, and initData before any load, because the loads
 * write into the views and collections those methods set up.
 */
package com.lorroto.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.cart.BuyNowResult;
import com.lorroto.cart.CartSureOrderActivity;
import com.lorroto.cart.SuerOrderParam;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartFragment extends BaseFragment implements ShopcartExpandableListViewAdapter.CheckInterface, ShopcartExpandableListViewAdapter.ModifyCountInterface {
    private TextView editgoods;
    private TextView hejitext;
    private CheckBox allcheck, editallcheck;
    private Button jiesuanbut, editallbtn;
    private ExpandableListView shoplist;
    private RelativeLayout zongjielayout, editbackgroundlayout;
    private double totalPrice = 0.00;//商品总价
    /**
     * True while the delete bar is shown instead of the totals bar; only the cart_edit button
     * flips it.
     */
    private boolean Isedit = false;
    private ShopcartExpandableListViewAdapter cartAdapter;
    private List<CartResult.DataBean.SupplierBean> list;//元素数据列表
    /**
     * Keyed by shop_id, so two groups with the same shop_id would both resolve to the goods of
     * whichever group was put last in getrequest.
     */
    private Map<Integer, List<CartResult.DataBean.SupplierBean.GoodsBean>> children;//子元素数据列表
    /**
     * Set when allcheck was last turned on through doCheckAll; any later group or child tick
     * clears it and unticks allcheck.
     */
    private boolean isAllcheck = false;//全选还是全不选
    /**
     * Same role as isAllcheck, but for editallcheck in edit mode.
     */
    private boolean isDeleAllcheck = false;//全选还是全不选

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_cart_fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        editgoods = (TextView) view.findViewById(R.id.cart_edit);
        hejitext = (TextView) view.findViewById(R.id.cart_hj);
        allcheck = (CheckBox) view.findViewById(R.id.cart_all);
        editallcheck = (CheckBox) view.findViewById(R.id.cart_edit_all);
        jiesuanbut = (Button) view.findViewById(R.id.cart_jiesuan);
        editallbtn = (Button) view.findViewById(R.id.cart_edit_dele);
        shoplist = (ExpandableListView) view.findViewById(R.id.cart_list);
        zongjielayout = (RelativeLayout) view.findViewById(R.id.cart_goods_zongjie);
        editbackgroundlayout = (RelativeLayout) view.findViewById(R.id.cart_goodsedit_background);
    }

    @Override
    public void initData() {
        editgoods.setOnClickListener(new MyClick());
        allcheck.setOnClickListener(new MyClick());
        editallcheck.setOnClickListener(new MyClick());
        jiesuanbut.setOnClickListener(new MyClick());
        editallbtn.setOnClickListener(new MyClick());
        list = new ArrayList<CartResult.DataBean.SupplierBean>();
        children = new HashMap<Integer, List<CartResult.DataBean.SupplierBean.GoodsBean>>();

    }

    /**
     * Holds the hidden state last reported by onHiddenChanged, so onResume does not reload a cart
     * tab that sits hidden behind another tab.
     */
    protected boolean tabHidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tabHidden = false;
            // Reloads each time the tab is shown again, so changes made on other screens appear.
            getrequest();
        } else {
            tabHidden = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!tabHidden) {
            getrequest();
        }
    }

    /**
     * Only the group's goods are updated here; the group's own choosed flag is left as it is, so
     * callers such as doCheckAll set it themselves before calling.
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        CartResult.DataBean.SupplierBean group = list.get(groupPosition);
        List<CartResult.DataBean.SupplierBean.GoodsBean> childs = children.get(group.getShop_id());
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).setChoosed(isChecked);
        }
        cartAdapter.notifyDataSetChanged();
        calculate();
        // A manual group change drops the select-all state of both checkboxes, since the selection
        // may no longer be complete.
        if (isAllcheck) {
            allcheck.setChecked(false);
            isAllcheck = false;
        }
        if (isDeleAllcheck) {
            editallcheck.setChecked(false);
            isDeleAllcheck = false;
        }
    }

    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        // The group counts as chosen only if every child already has isChecked; e.g. with children
        // ticked, ticked, unticked and isChecked true, the loop breaks at the third child and the
        // group flag is cleared.
        boolean allChildSameState = true;
        CartResult.DataBean.SupplierBean group = list.get(groupPosition);
        List<CartResult.DataBean.SupplierBean.GoodsBean> childs = children.get(group.getShop_id());
        for (int i = 0; i < childs.size(); ++i) {
            if (childs.get(i).isChoosed() != isChecked) {
                allChildSameState = false;
                break;
            }
        }
        if (allChildSameState) {
            group.setChoosed(isChecked);
        } else {
            group.setChoosed(false);

        }
        cartAdapter.notifyDataSetChanged();
        calculate();
        if (isAllcheck) {
            allcheck.setChecked(false);
            isAllcheck = false;
        }
        if (isDeleAllcheck) {
            editallcheck.setChecked(false);
            isDeleAllcheck = false;
        }
    }

    /**
     * Quantity changes stay local: nums is changed in the bean and in the label and calculate
     * re-sums, but no request is sent, and the next load replaces the value.
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        CartResult.DataBean.SupplierBean.GoodsBean product = (CartResult.DataBean.SupplierBean.GoodsBean) cartAdapter.getChild(groupPosition, childPosition);
        int currentCount = product.getNums();
        // No upper limit is applied.
        currentCount++;
        product.setNums(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        cartAdapter.notifyDataSetChanged();
        calculate();
    }

    @Override
    public void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        CartResult.DataBean.SupplierBean.GoodsBean product = (CartResult.DataBean.SupplierBean.GoodsBean) cartAdapter.getChild(groupPosition, childPosition);
        int currentCount = product.getNums();
        // Floors at 1: a count of 1 or less becomes 1, while a count of 3 becomes 2.
        if (currentCount < 2) {
            currentCount = 1;
        } else currentCount--;
        product.setNums(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        cartAdapter.notifyDataSetChanged();
        calculate();
    }

    /**
     * Does nothing on an empty cart, so isAllcheck then keeps its previous value.
     */
    private void doCheckAll() {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // The group flag is set first because checkGroup only updates the goods.
                list.get(i).setChoosed(allcheck.isChecked());
                checkGroup(i, allcheck.isChecked());
            }
            cartAdapter.notifyDataSetChanged();
            calculate();
            // isAllcheck is set only after the loop, because the first checkGroup call resets it
            // and unticks allcheck whenever it was true.
            if (allcheck.isChecked()) {
                isAllcheck = true;
            } else {
                isAllcheck = false;
            }
        }
    }

    /**
     * Rebuilds totalPrice from zero over every group, adding price times nums for each chosen
     * good; e.g. goods_price "12.50" with nums 3 adds 37.50. The price string is parsed with
     * Double.valueOf, which throws NumberFormatException on non-numeric text.
     */
    private void calculate() {
        totalPrice = 0.00;
        for (int i = 0; i < list.size(); i++) {
            CartResult.DataBean.SupplierBean group = list.get(i);
            // Each group's shop_id needs an entry in children, otherwise childs is null here.
            List<CartResult.DataBean.SupplierBean.GoodsBean> childs = children.get(group.getShop_id());
            for (int j = 0; j < childs.size(); j++) {
                CartResult.DataBean.SupplierBean.GoodsBean product = childs.get(j);
                if (product.isChoosed()) {
                    totalPrice += Double.valueOf(product.getGoods_price()) * product.getNums();
                }
            }
        }
        // Rounded to two decimals by String.format using the default locale.
        hejitext.setText("￥" + String.format("%.2f", totalPrice) + "\t(不含运费)");

    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cart_edit) {
                // Switching mode only swaps the two bottom bars; ticks and the total carry over
                // between them.
                if (!Isedit) {
                    Isedit = true;
                    zongjielayout.setVisibility(View.GONE);
                    editbackgroundlayout.setVisibility(View.VISIBLE);
                    editgoods.setText("取消");
                } else {
                    Isedit = false;
                    zongjielayout.setVisibility(View.VISIBLE);
                    editbackgroundlayout.setVisibility(View.GONE);
                    editgoods.setText("编辑");
                }
            }
            if (v.getId() == R.id.cart_all) {
                doCheckAll();
            }
            if (v.getId() == R.id.cart_jiesuan) {
                // Only chosen goods become SuerOrderParam entries, with id and count turned into
                // strings; group flags are not consulted here.
                List<SuerOrderParam> suerOrderParams = new ArrayList<SuerOrderParam>();
                for (int i = 0; i < list.size(); i++) {
                    CartResult.DataBean.SupplierBean group = list.get(i);
                    List<CartResult.DataBean.SupplierBean.GoodsBean> childs = children.get(group.getShop_id());
                    for (int j = 0; j < childs.size(); j++) {
                        CartResult.DataBean.SupplierBean.GoodsBean product = childs.get(j);
                        if (product.isChoosed()) {
                            SuerOrderParam orderParam = new SuerOrderParam();
                            orderParam.setGoods_id(product.getGoods_id() + "");
                            orderParam.setGoods_spec(product.getGoods_spec());
                            orderParam.setNums(product.getNums() + "");
                            suerOrderParams.add(orderParam);
                        }
                    }
                }
                // Stored in the goods field before the request because getrequestInfo and its
                // success callback both read it from there.
                goods = new Gson().toJson(suerOrderParams);
                if (suerOrderParams.size() != 0) {
                    getrequestInfo();
                } else {
                    MethodUtil.showToast("您没有选中任何商品", getActivity());
                }
            }
            if (v.getId() == R.id.cart_edit_dele) {
                final List<String> strings = new ArrayList<String>();
                // totalPrice serves as the selection test, so chosen goods whose prices sum to
                // zero get the toast instead of the dialog.
                if (totalPrice > 0.00) {
                    final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                    builder.setView(R.layout.dialog_delete).fromBottomToMiddle().fullWidth().create().show();
                    builder.getView(R.id.dialog_delete_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs on confirm, so it reads the selection as it stands then: a
                            // chosen group contributes all of its cart_ids, any other group only
                            // its chosen goods.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isChoosed()) {
                                    for (int j = 0; j < children.get(list.get(i).getShop_id()).size(); j++) {
                                        strings.add(children.get(list.get(i).getShop_id()).get(j).getCart_id() + "");
                                    }
                                } else {
                                    for (int j = 0; j < children.get(list.get(i).getShop_id()).size(); j++) {
                                        if (children.get(list.get(i).getShop_id()).get(j).isChoosed()) {
                                            strings.add(children.get(list.get(i).getShop_id()).get(j).getCart_id() + "");
                                        }
                                    }
                                }
                            }
                            // The ids are sent as one JSON array string in the cart_id parameter.
                            getrequestDele(new Gson().toJson(strings));
                            builder.dismiss();
                        }
                    });
                    builder.getView(R.id.dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
                } else {
                    MethodUtil.showToast("您没有选中任何商品", getActivity());
                }

            }
            if (v.getId() == R.id.cart_edit_all) {
                // Mirrors doCheckAll for the edit checkbox without the empty check; each
                // checkGroup call recomputes the total, which keeps totalPrice current for the
                // delete guard.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChoosed(editallcheck.isChecked());
                    checkGroup(i, editallcheck.isChecked());
                }
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
                if (editallcheck.isChecked()) {
                    isDeleAllcheck = true;
                } else {
                    isDeleAllcheck = false;
                }
            }
        }
    }

    /**
     * Posts the member id from getParam and, on code 200, refills both collections and builds a
     * new adapter, so earlier ticks and local quantity edits are replaced by the server's data.
     */
    private void getrequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", getParam("id", 0) + "");

        VolleyRequestUtil.RequestPost(getActivity(), "http://api.mall.example/Api/order/cart_goods", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CartResult cartResult = new Gson().fromJson(result, CartResult.class);
                if (cartResult.getCode() == 200) {
                    list.clear();
                    children.clear();
                    // Supplier entries are added as they are; shop entries below are copied into
                    // new unchosen SupplierBean objects, so both kinds form one list with
                    // suppliers first.
                    if (cartResult.getData().getSupplier() != null) {
                        for (int i = 0; i < cartResult.getData().getSupplier().size(); i++) {
                            list.add(cartResult.getData().getSupplier().get(i));
                            System.out.println("商品");
                        }
                    }
                    if (cartResult.getData().getShop() != null) {
                        for (int i = 0; i < cartResult.getData().getShop().size(); i++) {
                            CartResult.DataBean.SupplierBean supplierBean = new CartResult.DataBean.SupplierBean();
                            supplierBean.setShop_id(cartResult.getData().getShop().get(i).getShop_id());
                            supplierBean.setShop_name(cartResult.getData().getShop().get(i).getShop_name());
                            supplierBean.setChoosed(false);
                            supplierBean.setGoods(cartResult.getData().getShop().get(i).getGoods());
                            list.add(supplierBean);
                            System.out.println("商品");
                        }
                    }


                    // children is rebuilt from list so every group has its goods under its
                    // shop_id, which calculate and the click handlers depend on.
                    for (int i = 0; i < list.size(); i++) {
                        children.put(list.get(i).getShop_id(), list.get(i).getGoods());
                    }
                    cartAdapter = new ShopcartExpandableListViewAdapter(list, children, getActivity());
                    cartAdapter.setCheckInterface(CartFragment.this);
                    cartAdapter.setModifyCountInterface(CartFragment.this);
                    shoplist.setAdapter(cartAdapter);
                    // Every group is expanded so all goods show without tapping a header.
                    for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
                        shoplist.expandGroup(i);
                    }
                } else {
                    // Any other code empties both collections and refreshes the existing adapter,
                    // if there is one.
                    list.clear();
                    children.clear();
                    if (cartAdapter != null) {
                        cartAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure only shows a toast; the current list stays as it is.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }

    /**
     * On code 200 the cart is reloaded so the deleted entries disappear; the server message is
     * shown as a toast whatever the code.
     */
    private void getrequestDele(String cart_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cart_id", cart_id);
        params.put("member_id", getParam("id", 0) + "");

        VolleyRequestUtil.RequestPost(getActivity(), "http://api.mall.example/Api/order/del_cart_goods", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                if (codeResult.getCode() == 200) {
                    getrequest();
                }
                MethodUtil.showToast(codeResult.getMsg(), getActivity());
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }

    /**
     * JSON array of SuerOrderParam written by the checkout click and read by getrequestInfo; it
     * keeps its value until the next checkout click.
     */
    private String goods;

    /**
     * Sends the goods JSON for confirmation; on code 200 it opens CartSureOrderActivity with the
     * response, that JSON and the chosen cart_ids, otherwise it shows the server message.
     */
    private void getrequestInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("goods", goods);
        params.put("member_id", getParam("id", 0) + "");

        VolleyRequestUtil.RequestPost(getActivity(), "http://api.mall.example/Api/order/order_confirm", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                BuyNowResult buyNowResult = new Gson().fromJson(result, BuyNowResult.class);
                if (buyNowResult.getCode() == 200) {
                    // cart_ids are gathered by the same rule as in the delete dialog, from the
                    // selection at the moment the response arrives.
                    List<String> strings = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isChoosed()) {
                            for (int j = 0; j < children.get(list.get(i).getShop_id()).size(); j++) {
                                strings.add(children.get(list.get(i).getShop_id()).get(j).getCart_id() + "");
                            }
                        } else {
                            for (int j = 0; j < children.get(list.get(i).getShop_id()).size(); j++) {
                                if (children.get(list.get(i).getShop_id()).get(j).isChoosed()) {
                                    strings.add(children.get(list.get(i).getShop_id()).get(j).getCart_id() + "");
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), CartSureOrderActivity.class);
                    Bundle b = new Bundle();
                    // Passed with putSerializable, so BuyNowResult has to stay Serializable for
                    // this extra.
                    b.putSerializable("info", buyNowResult);
                    intent.putExtras(b);
                    intent.putExtra("goods", goods);
                    intent.putExtra("cart_id", new Gson().toJson(strings));
                    startActivity(intent);
                } else {
                    MethodUtil.showToast(buyNowResult.getMsg(), getActivity());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }
}
