/*
 * Adapts shop groups and their goods to the order-confirmation expandable list. Groups come from
 * the list, and each group's children are found in the map by that group's shop id. Views are
 * reused through holder objects stored as tags. The last child of each shop also shows that shop's
 * goods subtotal and shipping fee. Every group's shop id must have an entry in the map, or the
 * child lookups throw NullPointerException.
 */
package com.lorroto.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroto.R;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;
import java.util.Map;

public class CartSureOrderAdapter extends BaseExpandableListAdapter {
    private List<BuyNowResult.DataBean.GoodsBeanX> groups;
    private Map<Integer, List<BuyNowResult.DataBean.GoodsBeanX.GoodsBean>> children;
    private Context context;
 
    public CartSureOrderAdapter(List<BuyNowResult.DataBean.GoodsBeanX> groups, Map<Integer, List<BuyNowResult.DataBean.GoodsBeanX.GoodsBean>> children, Context context) {
        this.groups = groups;
        this.children = children;
        this.context = context;
    }
 
    // 返回组列表的个数
    @Override
    public int getGroupCount() {
        return groups.size();
    }
 
    // 返回某一个分组的孩子的个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // A shop id missing from the map makes get return null and size() throw.
        int groupId = groups.get(groupPosition).getShop_id();
        return children.get(groupId).size();
    }
 
    // 返回一个分组对象
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
 
    // 返回一个分组的某一个孩子对象
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<BuyNowResult.DataBean.GoodsBeanX.GoodsBean> childs = children.get(groups.get(groupPosition)
                .getShop_id());
        return childs.get(childPosition);
    }
 
    // 返回分组的Id
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are always 0; since hasStableIds returns false, the list does not rely on them.
        return 0;
    }
 
    // 返回分组中某一个孩子的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
 
    @Override
    public boolean hasStableIds() {
        return false;
    }
 
    /*
     * isExpanded:分组是否被展开 convertView:复用的view对象，第一次可能为空
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
 
        GroupHolder gholder;
 
        if (convertView == null) {
            gholder = new GroupHolder();
            convertView = View.inflate(context, R.layout.item_cart_lv, null);
            gholder.cb_check = (CheckBox) convertView.findViewById(R.id.cart_shopqx);
            gholder.tv_group_name = (TextView) convertView.findViewById(R.id.cart_shopname);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupHolder) convertView.getTag();
        }
        // The checkbox is hidden on every bind, including recycled views, because this screen
        // offers no selection.
        gholder.cb_check.setVisibility(View.GONE);
        BuyNowResult.DataBean.GoodsBeanX group = (BuyNowResult.DataBean.GoodsBeanX) this.getGroup(groupPosition);
        // The group's shop name is shown as the header text.
        if (group != null) {
            gholder.tv_group_name.setText(group.getShop_name());
        }
 
        return convertView;
    }
 
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder cholder;
        if (convertView == null) {
            cholder = new ChildHolder();
            convertView = View.inflate(context, R.layout.item_ordersure_lv, null);
            cholder.iv_pic = (ImageView) convertView.findViewById(R.id.cartordersure_goodsimg);
            cholder.tv_product_name = (TextView) convertView.findViewById(R.id.cartordersure_goodsname);
            cholder.tv_product_desc = (TextView) convertView.findViewById(R.id.cartordersure_guige);
            cholder.tv_price = (TextView) convertView.findViewById(R.id.cartordersure_price);
            cholder.tv_count = (TextView) convertView.findViewById(R.id.cartordersure_num);
            cholder.tv_shopprice = (TextView) convertView.findViewById(R.id.cart_shopprice);
            cholder.tv_shopyunfei = (TextView) convertView.findViewById(R.id.cart_shopyunfei);
            convertView.setTag(cholder);
        } else {
            cholder = (ChildHolder) convertView.getTag();
        }
        BuyNowResult.DataBean.GoodsBeanX.GoodsBean product = (BuyNowResult.DataBean.GoodsBeanX.GoodsBean) this.getChild(groupPosition, childPosition);
        if (product != null) {
            cholder.tv_product_name.setText(product.getGoods_name());
            cholder.tv_product_desc.setText(product.getGoods_spec());
            cholder.tv_price.setText("￥" + product.getGoods_price());
            cholder.tv_count.setText("x" + product.getNums());
            // getThumb must not be null; an empty thumb falls back to the launcher icon, which
            // also clears any image left on a recycled view.
            if (!product.getThumb().equals("")) {
                VolleyRequestUtil.getImg(context, "http://app.mall.example/uploads/image/" + product.getThumb(), cholder.iv_pic);
            }else{
                cholder.iv_pic.setImageResource(R.mipmap.ic_launcher);
            }
            // For a shop with 3 goods, childPosition 2 equals 3 - 1 and shows the subtotal rows,
            // while positions 0 and 1 hide them.
            if (childPosition == (children.get(groups.get(groupPosition).getShop_id()).size() - 1)) {
                cholder.tv_shopprice.setVisibility(View.VISIBLE);
                cholder.tv_shopyunfei.setVisibility(View.VISIBLE);
                cholder.tv_shopprice.setText("商品价格：￥" + groups.get(groupPosition).getGoods_amount());
                cholder.tv_shopyunfei.setText("运费：￥" + groups.get(groupPosition).getShipping_fee());
            } else {
                // Hiding these explicitly matters because a recycled view may come from a last
                // child where they were visible.
                cholder.tv_shopprice.setVisibility(View.GONE);
                cholder.tv_shopyunfei.setVisibility(View.GONE);
            }
        }
 
        return convertView;
    }
 
    /*
     * 子项不可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
 
 
    /**
     * Caches the child row's views so findViewById runs only when a row is first inflated.
     */
    private class ChildHolder {
        ImageView iv_pic;
        TextView tv_product_name;
        TextView tv_product_desc;
        TextView tv_count;
        TextView tv_price, tv_shopprice, tv_shopyunfei;
    }
 
 
    /**
     * Caches the shop header's checkbox and name view for reuse.
     */
    private class GroupHolder {
        CheckBox cb_check;
        TextView tv_group_name;
    }
}
