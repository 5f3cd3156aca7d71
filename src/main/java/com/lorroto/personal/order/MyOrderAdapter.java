/*
 * Binds a list of orders and their goods to a two-level expandable list: each group row is one
 * order, with its shop name and up to two action buttons, and each child row is one item of goods
 * in that order. Child rows are found through the children map using the order's id, so every
 * order in groups needs an entry under its id there. The type fixed at construction decides which
 * buttons show and what they do: payment or cancellation for type 1, logistics or a
 * confirm-receipt dialog for type 3, and a review screen for type 4. Cancel and confirm post to
 * the server and, on code 200, call back through the registered orderLister so its owner can
 * reload.
 */
package com.lorroto.personal.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseExpandableListAdapter {
    /**
     * Orders in display order; a group position indexes straight into this list.
     */
    private List<MyOrderResult.DataBeanX.DataBean> groups;
    // goods of each order, keyed by order id
    private Map<Integer, List<MyOrderResult.DataBeanX.DataBean.GoodsBean>> children;
    private Context context;
    /**
     * Picks the button set and click behaviour for every group row; for values other than 1, 3 and
     * 4 no visibility or label is set and the click listeners do nothing.
     */
    private int type = 0;

    /**
     * Keeps the caller's list and map by reference, so entries the owner adds or clears show up
     * after notifyDataSetChanged.
     */
    public   MyOrderAdapter(List<MyOrderResult.DataBeanX.DataBean> groups,
                                  Map<Integer, List<MyOrderResult.DataBeanX.DataBean.GoodsBean>> children, Context context, int type) {
        this.groups = groups;
        this.children = children;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The lookup goes through the order id rather than the position, e.g. group 0 whose order
        // has id 57 reads children.get(57).
        int groupId = groups.get(groupPosition).getId();
        return children.get(groupId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<MyOrderResult.DataBeanX.DataBean.GoodsBean> childs = children.get(groups.get(groupPosition).getId());
        return childs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0 and hasStableIds returns false, so the list view cannot match rows by id
        // across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder gholder;
        if (convertView == null) {
            gholder = new GroupHolder();
            convertView = View.inflate(context, R.layout.item_cart_lv, null);
            gholder.cb_check = (CheckBox) convertView
                    .findViewById(R.id.cart_shopqx);
            gholder.tv_group_name = (TextView) convertView
                    .findViewById(R.id.cart_shopname);
            gholder.tv_fukuan = (TextView) convertView
                    .findViewById(R.id.cart_fukuan);
            gholder.tv_quxiao = (TextView) convertView
                    .findViewById(R.id.cart_quxiao);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupHolder) convertView.getTag();
        }

        // The shared cart row layout carries a checkbox that order rows do not use.
        gholder.cb_check.setVisibility(View.GONE);

        final MyOrderResult.DataBeanX.DataBean group = (MyOrderResult.DataBeanX.DataBean) getGroup(groupPosition);
        if (group!=null){
            gholder.tv_group_name.setText(group.getShop_name());
            // Type 1 shows both buttons with the labels the layout already holds.
            if (type==1){
                gholder.tv_fukuan.setVisibility(View.VISIBLE);
                gholder.tv_quxiao.setVisibility(View.VISIBLE);
            }else if (type==3){
                gholder.tv_fukuan.setVisibility(View.VISIBLE);
                gholder.tv_quxiao.setVisibility(View.VISIBLE);

                // Type 3 reuses the same two views with new labels and a smaller text size.
                gholder.tv_fukuan.setText("查看物流");
                gholder.tv_quxiao.setText("确认收货");
                gholder.tv_fukuan.setTextSize(8);
                gholder.tv_quxiao.setTextSize(8);
            }else if (type==4){
                gholder.tv_quxiao.setVisibility(View.VISIBLE);
                gholder.tv_quxiao.setText("去评价");
                gholder.tv_quxiao.setTextSize(8);
            }
        }

        // Set on each bind, replacing the listener left from the row's earlier order; group is
        // final so the anonymous class can capture it.
        gholder.tv_fukuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==1){
                    Intent intent = new Intent(context,PaymentActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an
                    // Activity; order id and amount go as strings, with type 0 as a further extra.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("order_id",""+group.getId());
                    intent.putExtra("price",String.valueOf(group.getOrder_amount()));
                    intent.putExtra("type",0);
                    context.startActivity(intent);
                }else if (type==3){
                    Intent intent = new Intent(context,WuLiuOrdernumsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("logistics_name",group.getLogistics_name());
                    intent.putExtra("delivery_no",group.getDelivery_no());
                    context.startActivity(intent);
                }
            }
        });
        gholder.tv_quxiao.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (type==1){
                    // Type 1 cancels straight away, with no confirmation dialog.
                    getrequest(""+group.getId());
                }else if (type==3){
                    // The dialog is shown first and then its text and buttons are wired through
                    // views the builder exposes from the inflated layout; both buttons dismiss it.
                    final CommonDialog.Builder builder = new CommonDialog.Builder(context);
                    builder.setView(R.layout.dialog_delete)
                            .fromBottomToMiddle()
                            .fullWidth()
                            .create()
                            .show();
                    builder.setText(R.id.dialog_delete_text,"是否确认收货？");
                    builder.getView(R.id.dialog_delete_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is started before dismissal; its result arrives later
                            // through the callback in getrequestConfirm.
                            getrequestConfirm("" + group.getId());
                            builder.dismiss();
                        }
                    });
                    builder.getView(R.id.dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });

                }else if (type==4){
                    Intent intent = new Intent(context,CommentActivity.class);
                    Bundle bundle = new Bundle();
                    // The goods list is passed whole under the key info; the cast needs the list
                    // object returned by getGoods to implement Serializable.
                    bundle.putSerializable("info", (Serializable) group.getGoods());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });



        return convertView;
    }



    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder cholder;
        if (convertView == null) {
            cholder = new ChildHolder();
            convertView = View.inflate(context, R.layout.item_ordersure_lv, null);
            cholder.iv_pic = (ImageView) convertView
                    .findViewById(R.id.cartordersure_goodsimg);
            cholder.tv_product_name = (TextView) convertView
                    .findViewById(R.id.cartordersure_goodsname);
            cholder.tv_product_desc = (TextView) convertView
                    .findViewById(R.id.cartordersure_guige);
            cholder.tv_price = (TextView) convertView
                    .findViewById(R.id.cartordersure_price);
            cholder.tv_count = (TextView) convertView
                    .findViewById(R.id.cartordersure_num);
            cholder.tv_shopprice = (TextView)convertView.findViewById(R.id.cart_shopprice);
            cholder.tv_shopyunfei = (TextView)convertView.findViewById(R.id.cart_shopyunfei);
            convertView.setTag(cholder);
        } else {
            cholder = (ChildHolder) convertView.getTag();
        }
        final MyOrderResult.DataBeanX.DataBean.GoodsBean product = (MyOrderResult.DataBeanX.DataBean.GoodsBean) getChild(groupPosition, childPosition);

        if (product!=null){
            cholder.tv_product_name.setText(product.getGoods_name());
            cholder.tv_product_desc.setText(product.getGoods_spec());
            // Price and count are shown with a prefix, e.g. price 12.5 and nums 2 show as ￥12.5
            // and x2.
            cholder.tv_price.setText("￥"+product.getPrice());
            cholder.tv_count.setText("x"+product.getNums());

            // A non-empty thumb is loaded through VolleyRequestUtil.getImg into the holder's image
            // view; an empty one sets the launcher icon, which also replaces any image left from a
            // recycled row.
            if (!product.getThumb().equals("")) {
                VolleyRequestUtil.getImg(context, product.getThumb(), cholder.iv_pic);
            } else {
                cholder.iv_pic.setImageResource(R.mipmap.ic_launcher);
            }
        }


        return convertView;
    }

    /**
     * Caches the views of one group row so a recycled row need not look them up again.
     */
    private class GroupHolder {
        CheckBox cb_check;
        TextView tv_group_name;
        TextView tv_fukuan;
        TextView tv_quxiao;
    }

    private class ChildHolder {
        ImageView iv_pic;
        TextView tv_shopprice;
        TextView tv_shopyunfei;
        TextView tv_product_name;
        TextView tv_product_desc;
        TextView tv_price;
        TextView tv_count;

    }


    /**
     * Posts the member id from preferences (with 0 passed as the fallback) and the order id to the
     * cancel endpoint; on code 200 it toasts the server message and asks the owner to reload
     * through orderLister, other codes show nothing, and network errors toast a message built by
     * VolleyErrorHelper.
     */
    private void getrequest(String order_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", PreferencesUtil.getInstance(context).getParam("id", 0)+"");
        params.put("order_id", order_id);
        VolleyRequestUtil.RequestPost(context, "https://app.shop.example/Api/order/cancel_order", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        if (codeResult.getCode() == 200) {
                            MethodUtil.showToast(codeResult.getMsg(), context);
                            orderLister.isUpdata(true);
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);

                    }
                });
    }


    /**
     * Same request shape as getrequest but against the receive-confirmation endpoint, and a 200
     * code shows a fixed toast instead of the server message.
     */
    private void getrequestConfirm(String order_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", PreferencesUtil.getInstance(context).getParam("id", 0)+"");
        params.put("order_id", order_id);
        VolleyRequestUtil.RequestPost(context, "https://app.shop.example/Api/order/order_receive", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        if (codeResult.getCode() == 200) {
                            MethodUtil.showToast("操作成功", context);
                            orderLister.isUpdata(true);
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }

    /**
     * Set by the owner after construction; both success callbacks call it directly, so it must be
     * set before any button is tapped.
     */
    private orderLister orderLister;

    public void setOrderLister(orderLister orderLister) {
        this.orderLister = orderLister;
    }

    /**
     * Callback to the list's owner; the adapter only ever passes true, asking it to reload.
     */
    public interface orderLister{
        void isUpdata(boolean isupdata);
    }
}
