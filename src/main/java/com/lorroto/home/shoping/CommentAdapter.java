/*
 * Fills one comment row per entry: user name, date, text and avatar, an optional merchant reply,
 * and five star images set by the comment's total_star. The avatar shows goods_image first and is
 * then either loaded from the face URL through VolleyRequestUtil or set to ic_launcher when there
 * is no face. Every view is reset on each bind, because rows are reused for other comments.
 */
package com.lorroto.home.shoping;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class CommentAdapter extends CommonAdapter<CommodityCommentResult.DataBeanX.DataBean> {
    private Context context;
    /**
     * Overwritten on every bind, so it only ever refers to the avatar of the row bound last.
     */
    private RoundedImageView userimg;

    public CommentAdapter(Context context, List<CommodityCommentResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Kept for the image loader, which needs a Context.
        this.context=context;
    }

    @Override
    public void convert(ViewHolder helper, CommodityCommentResult.DataBeanX.DataBean item,int layoutPosition){
        TextView reply = helper.getView(R.id.comment_reply);
        ImageView xingone = helper.getView(R.id.comment_xingone);
        ImageView xingtwo = helper.getView(R.id.comment_xingtwo);
        ImageView xingthree = helper.getView(R.id.comment_xingthree);
        ImageView xingfour = helper.getView(R.id.comment_xingfour);
        ImageView xingfive = helper.getView(R.id.comment_xingfive);
        userimg = helper.getView(R.id.comment_userimg);
        // A radius of 100 makes a typical avatar view fully round; the goods_image placeholder
        // shows until the branch below replaces it.
        userimg.setCornerRadius(100f);
        userimg.setImageResource(R.mipmap.goods_image);

        helper.setText(R.id.comment_username,item.getUser_name());
        helper.setText(R.id.comment_time,item.getCreate_date());
        helper.setText(R.id.comment_content,item.getContent());

        // A null or empty face string falls back to ic_launcher, so no image request is made
        // without a URL.
        if (item.getFace()!=null&&!item.getFace().equals("")){
            VolleyRequestUtil.getImg(context,item.getFace(),userimg);
        }else {
            userimg.setImageResource(R.mipmap.ic_launcher);
        }
        // A recycled row hides the reply of the comment it showed before when this item has none.
        if (item.getReply()!=null){
            reply.setVisibility(View.VISIBLE);
            reply.setText("商家回复："+item.getReply().getContent());
        }else {
            reply.setVisibility(View.GONE);
        }

        // The first total_star images become xingji_hong and the rest xingji_hui; for a total of
        // 3, stars one to three are xingji_hong and four and five are xingji_hui. A total outside
        // 1 to 5, such as 0, matches no branch and changes no star image, so the stars keep
        // whatever images the row last held.
        if (item.getTotal_star()==1){
            xingone.setImageResource(R.mipmap.xingji_hong);
            xingtwo.setImageResource(R.mipmap.xingji_hui);
            xingthree.setImageResource(R.mipmap.xingji_hui);
            xingfour.setImageResource(R.mipmap.xingji_hui);
            xingfive.setImageResource(R.mipmap.xingji_hui);
        }else if (item.getTotal_star()==2){
            xingone.setImageResource(R.mipmap.xingji_hong);
            xingtwo.setImageResource(R.mipmap.xingji_hong);
            xingthree.setImageResource(R.mipmap.xingji_hui);
            xingfour.setImageResource(R.mipmap.xingji_hui);
            xingfive.setImageResource(R.mipmap.xingji_hui);
        }else if (item.getTotal_star()==3){
            xingone.setImageResource(R.mipmap.xingji_hong);
            xingtwo.setImageResource(R.mipmap.xingji_hong);
            xingthree.setImageResource(R.mipmap.xingji_hong);
            xingfour.setImageResource(R.mipmap.xingji_hui);
            xingfive.setImageResource(R.mipmap.xingji_hui);
        }else if (item.getTotal_star()==4){
            xingone.setImageResource(R.mipmap.xingji_hong);
            xingtwo.setImageResource(R.mipmap.xingji_hong);
            xingthree.setImageResource(R.mipmap.xingji_hong);
            xingfour.setImageResource(R.mipmap.xingji_hong);
            xingfive.setImageResource(R.mipmap.xingji_hui);
        }else if (item.getTotal_star()==5){
            xingone.setImageResource(R.mipmap.xingji_hong);
            xingtwo.setImageResource(R.mipmap.xingji_hong);
            xingthree.setImageResource(R.mipmap.xingji_hong);
            xingfour.setImageResource(R.mipmap.xingji_hong);
            xingfive.setImageResource(R.mipmap.xingji_hong);
        }

    }

}
