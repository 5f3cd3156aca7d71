/*
 * Binds each goods item of an order to a list row and records the user's star rating and text for
 * that item. The constructor builds a parallel list of comment entries, one per item in the same
 * order, each starting at zero stars and empty text, and getComment hands that list out for
 * submission. convert fills a row from its item, restores that entry's text and stars, then wires
 * a text watcher and five star click handlers that write back into the entry at the row's
 * position. Because rows are recycled, the entries rather than the views hold the state.
 */
package com.lorroto.personal.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.CLEditText;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends CommonAdapter<MyOrderResult.DataBeanX.DataBean.GoodsBean> {

    private List<MyOrderResult.DataBeanX.DataBean.GoodsBean> mDatas;
    private Context context;
    /**
     * Indexed like mDatas: convert uses the row position directly as the index, so the two lists
     * must keep the same length and order.
     */
    private List<CommentParam.CommentBean> comment;

    public List<CommentParam.CommentBean> getComment() {
        return comment;
    }

    public CommentAdapter(Context context, List<MyOrderResult.DataBeanX.DataBean.GoodsBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mDatas = datas;
        this.context = context;
        comment = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            CommentParam.CommentBean commentBean = new CommentParam.CommentBean();
            commentBean.setGoods_id(datas.get(i).getGoods_id());
            // Zero stars means unrated, and convert then draws all five stars grey for it.
            commentBean.setTotal_star(0);
            commentBean.setContent("");
            comment.add(commentBean);
        }
    }

    @Override
    public void convert(ViewHolder helper, MyOrderResult.DataBeanX.DataBean.GoodsBean item, final int position) {
        ImageView imageView = helper.getView(R.id.comment_goodsimg);
        final CLEditText editText = helper.getView(R.id.comment_content);
        final ImageView imageViewone = helper.getView(R.id.comment_one);
        final ImageView imageViewtwo = helper.getView(R.id.comment_two);
        final ImageView imageViewthree = helper.getView(R.id.comment_three);
        final ImageView imageViewfour = helper.getView(R.id.comment_four);
        final ImageView imageViewfive = helper.getView(R.id.comment_five);

        helper.setText(R.id.comment_shopname, item.getShop_name());
        helper.setText(R.id.comment_goodsname, item.getGoods_name());
        helper.setText(R.id.comment_guige, item.getGoods_spec());
        helper.setText(R.id.comment_price, "￥" + item.getPrice());
        helper.setText(R.id.comment_num, "x" + item.getNums());
        // An empty thumb URL shows the launcher icon instead of starting an image load.
        if (!item.getThumb().equals("")) {
            VolleyRequestUtil.getImg(context, item.getThumb(), imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
        // Watchers left over from the row's previous item are removed first, so that setText with
        // this entry's text does not overwrite the entry that the recycled row showed before.
        editText.clearTextChangedListeners();
        editText.setText(comment.get(position).getContent());
        ImageView[] stars = {imageViewone, imageViewtwo, imageViewthree, imageViewfour, imageViewfive};
        for (int i = 0; i < stars.length; i++) {
            // Star i is red when its index is below the saved count; with 3 saved, indexes 0 to 2
            // are red and 3 to 4 grey.
            stars[i].setImageResource(i < comment.get(position).getTotal_star() ? R.mipmap.xingji_hong : R.mipmap.xingji_hui);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the full text into the entry for this row's position, so the
                // entry always holds the latest text.
                if (s != null) {
                    comment.get(position).setContent(s.toString());
                }
            }
        });
        // Each star handler repaints all five images and stores its own count, so clicking star k
        // sets the rating to k; clicking the third gives three red, two grey and a total of 3.
        imageViewone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageViewone.setImageResource(R.mipmap.xingji_hong);
                imageViewtwo.setImageResource(R.mipmap.xingji_hui);
                imageViewthree.setImageResource(R.mipmap.xingji_hui);
                imageViewfour.setImageResource(R.mipmap.xingji_hui);
                imageViewfive.setImageResource(R.mipmap.xingji_hui);
                comment.get(position).setTotal_star(1);
            }
        });
        imageViewtwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageViewone.setImageResource(R.mipmap.xingji_hong);
                imageViewtwo.setImageResource(R.mipmap.xingji_hong);
                imageViewthree.setImageResource(R.mipmap.xingji_hui);
                imageViewfour.setImageResource(R.mipmap.xingji_hui);
                imageViewfive.setImageResource(R.mipmap.xingji_hui);
                comment.get(position).setTotal_star(2);
            }
        });
        imageViewthree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageViewone.setImageResource(R.mipmap.xingji_hong);
                imageViewtwo.setImageResource(R.mipmap.xingji_hong);
                imageViewthree.setImageResource(R.mipmap.xingji_hong);
                imageViewfour.setImageResource(R.mipmap.xingji_hui);
                imageViewfive.setImageResource(R.mipmap.xingji_hui);
                comment.get(position).setTotal_star(3);
            }
        });
        imageViewfour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageViewone.setImageResource(R.mipmap.xingji_hong);
                imageViewtwo.setImageResource(R.mipmap.xingji_hong);
                imageViewthree.setImageResource(R.mipmap.xingji_hong);
                imageViewfour.setImageResource(R.mipmap.xingji_hong);
                imageViewfive.setImageResource(R.mipmap.xingji_hui);
                comment.get(position).setTotal_star(4);
            }
        });
        // Clicking the fifth star fills all five; no click sets the rating back to zero once a
        // star has been chosen.
        imageViewfive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageViewone.setImageResource(R.mipmap.xingji_hong);
                imageViewtwo.setImageResource(R.mipmap.xingji_hong);
                imageViewthree.setImageResource(R.mipmap.xingji_hong);
                imageViewfour.setImageResource(R.mipmap.xingji_hong);
                imageViewfive.setImageResource(R.mipmap.xingji_hong);
                comment.get(position).setTotal_star(5);
            }
        });

    }
}
