/*
 * Displays the shopping cart as an expandable list, with one group row per shop and one child row
 * per goods item under it. Group position indexes the groups list, and children are found by that
 * group's shop id in the map. Check box clicks write the choosed flag straight onto the shared
 * group and goods objects, then report the position to a CheckInterface. Plus and minus clicks go
 * to a ModifyCountInterface without touching the count. Both callbacks are called without a null
 * check, so the two setters must run before any row can be clicked.
 */
package com.lorroto.home.fragment;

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

/**
 * 类名：购物车ExpandableListView的适配器
 */
public class ShopcartExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Shop groups in display order; the same objects are changed in place when their check box is
     * clicked, so the caller sees the new flags.
     */
    private List<CartResult.DataBean.SupplierBean> groups;
    /**
     * Goods lists keyed by shop id rather than by group position; each shop id in groups is
     * expected to have an entry here.
     */
    private Map<Integer, List<CartResult.DataBean.SupplierBean.GoodsBean>> children;
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    private Context context;


    public ShopcartExpandableListViewAdapter(List<CartResult.DataBean.SupplierBean> groups, Map<Integer, List<CartResult.DataBean.SupplierBean.GoodsBean>> children, Context context) {
        this.groups = groups;
        this.children = children;
        this.context = context;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The shop id is needed first because children is keyed by it; for example, the group at
        // position 0 with shop id 17 reads children.get(17).size().
        int groupId=groups.get(groupPosition).getShop_id();
        return children.get(groupId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same shop id lookup as getChildrenCount, so childPosition indexes that shop's
        // goods list.
        List<CartResult.DataBean.SupplierBean.GoodsBean> childs=children.get(groups.get(groupPosition).getShop_id());
        return childs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0 and hasStableIds reports false, so the list cannot use ids
        // to follow rows across data changes.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder gholder;
        // Inflates the layout and caches its views in a holder only for a new row; a recycled row
        // reuses the holder stored as its tag.
        if (convertView == null) {
            gholder=new GroupHolder();
            convertView = View.inflate(context, R.layout.item_cart_lv, null);
            gholder.cb_check = (CheckBox) convertView.findViewById(R.id.cart_shopqx);
            gholder.tv_group_name = (TextView) convertView.findViewById(R.id.cart_shopname);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupHolder) convertView.getTag();
        }

        final CartResult.DataBean.SupplierBean group = (CartResult.DataBean.SupplierBean) getGroup(groupPosition);
        if (group != null) {
            gholder.tv_group_name.setText(group.getShop_name());
            //设置组的监听
            gholder.cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.setChoosed(((CheckBox) v).isChecked());
                    checkInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());
                }
            });
            //设置组的选中状态
            gholder.cb_check.setChecked(group.isChoosed());
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder cholder;
        if (convertView == null) {
            cholder = new ChildHolder();
            convertView = View.inflate(context, R.layout.item_cart_goods_lv, null);
            cholder.cb_check = (CheckBox) convertView.findViewById(R.id.cart_goods_check);
            cholder.iv_pic = (ImageView) convertView.findViewById(R.id.cart_goods_img);
            cholder.tv_product_name = (TextView) convertView.findViewById(R.id.cart_goods_name);
            cholder.tv_product_desc = (TextView) convertView.findViewById(R.id.cart_goods_yuanjia);
            cholder.tv_price = (TextView) convertView.findViewById(R.id.cart_goods_jiage);
            cholder.iv_increase = (ImageView) convertView.findViewById(R.id.cart_goods_jia);
            cholder.iv_decrease = (ImageView) convertView.findViewById(R.id.cart_goods_jian);
            cholder.tv_count = (TextView) convertView.findViewById(R.id.cart_goods_num);
            convertView.setTag(cholder);
        } else {
            cholder = (ChildHolder) convertView.getTag();
        }

        final CartResult.DataBean.SupplierBean.GoodsBean product = (CartResult.DataBean.SupplierBean.GoodsBean) getChild(groupPosition, childPosition);
        if (product != null) {
            cholder.tv_product_name.setText(product.getGoods_name());
            cholder.tv_product_desc.setText("原价：￥"+product.getMarket_price());
            cholder.tv_price.setText("￥"+ product.getGoods_price());
            cholder.tv_count.setText(""+product.getNums());
            cholder.cb_check.setChecked(product.isChoosed());
            // A row whose thumb is an empty string gets the launcher icon. Any other thumb is
            // loaded into the image view through VolleyRequestUtil.
            if(!product.getThumb().equals("")) {
                VolleyRequestUtil.getImg(context, product.getThumb(), cholder.iv_pic);
            }else{
                cholder.iv_pic.setImageResource(R.mipmap.ic_launcher);
            }

            // Copied into a final local so the anonymous listeners below can capture it.
            final ChildHolder holder = cholder;
            //设置子元素选框和数量增减的监听
            cholder.cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is this row's own check box. Its state is saved on the goods item before
                    // checkChild reports it.
                    product.setChoosed(((CheckBox) v).isChecked());
                    holder.cb_check.setChecked(((CheckBox) v).isChecked());
                    checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
                }
            });
            cholder.iv_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the count TextView so the callback can show the new quantity itself,
                    // because the adapter does not change nums here. The checked state is read
                    // when the click happens, not when the row is bound.
                    modifyCountInterface.doIncrease(groupPosition, childPosition, holder.tv_count, holder.cb_check.isChecked());
                }
            });
            cholder.iv_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works like doIncrease: any change to the count and its display is left to
                    // the callback.
                    modifyCountInterface.doDecrease(groupPosition, childPosition, holder.tv_count, holder.cb_check.isChecked());
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 组元素绑定器
     */
    private class GroupHolder {
        CheckBox cb_check;
        TextView tv_group_name;
    }

    /**
     * 子元素绑定器
     */
    private class ChildHolder {
        CheckBox cb_check;
        ImageView iv_pic;
        TextView tv_product_name;
        TextView tv_product_desc;
        TextView tv_price;
        ImageView iv_increase;
        ImageView iv_decrease;
        TextView tv_count;

    }


    /**
     * 复选框接口
     */
    public interface CheckInterface {
        /**
         * 组选框状态改变触发的事件
         * @param groupPosition  组元素位置
         * @param isChecked 组元素选中与否
         */
        void checkGroup(int groupPosition, boolean isChecked);

        /**
         * 子选框状态改变时触发的事件
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param isChecked 子元素选中与否
         */
        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }


    /**
     * 改变数量的接口
     */
    public interface ModifyCountInterface {
        /**
         * 增加操作
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked 子元素选中与否
         */
        void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        /**
         * 删减操作
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked 子元素选中与否
         */
        void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

    }
}
