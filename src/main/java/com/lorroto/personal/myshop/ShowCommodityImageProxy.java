/*
 * Shows a commodity's images in a GridView, ending with an add tile. mImageFiles drives the grid
 * and starts with one empty string that renders as the add tile. New files and loaded pictures are
 * inserted at the front, so that tile stays last. mRightImages holds only the real paths and is
 * what getImagePaths returns and what the photo viewer receives. Tapping the add tile opens an
 * UploadCommodityImageProxy limited to the remaining slots, and its upload callback adds the file.
 * The owning screen must forward onActivityResult to this class.
 */
package com.lorroto.personal.myshop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.proxy.ChildImageAdapter;
import com.lorroto.widget.proxy.photoView.PhotoViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowCommodityImageProxy implements UploadCommodityImageProxy.UploadImageListener {
    private GridView mProxyView;
    private Context mContext;
    private CommonAdapter<String> mAdapter;
    private ArrayList<String> mImageFiles; // 显示图片的路径的列表
    private ArrayList<String> mRightImages; // 上传给服务器图片的路径的列表
    private UploadCommodityImageProxy mSelectImageProxy;
    /**
     * Upper limit on real images, counted through mRightImages.
     */
    private int picnum;
    /**
     * Passed unchanged to each new UploadCommodityImageProxy.
     */
    private int type;

    /**
     * @param proxyView
     * @param picnum    最多上传多少图片
     */
    public ShowCommodityImageProxy(GridView proxyView, int picnum, int type) {
        mProxyView = proxyView;
        mContext = mProxyView.getContext();
        this.picnum = picnum;
        this.type = type;
        initShow();
    }

    /**
     * 显示图片到gridview中
     */
    private void initShow() {
        mImageFiles = new ArrayList<String>();
        mRightImages = new ArrayList<String>();
        // The empty string is the add tile and is never added to mRightImages.
        mImageFiles.add("");
        mAdapter = new CommonAdapter<String>(mContext, mImageFiles, R.layout.item_addphoto) {
            @Override
            public void convert(ViewHolder holder, final String item, int position) {
                // An empty item shows the add background and hides the image and the delete
                // button.
                if (TextUtils.isEmpty(item)) {
                    holder.setViewInVisible(R.id.image_iv);
                    holder.setViewGone(R.id.delete_item_iv);
                    holder.setViewVisible(R.id.backimage_iv);
                } else {
                    holder.setViewVisible(R.id.delete_item_iv);
                    holder.setViewVisible(R.id.image_iv);
                    holder.setViewGone(R.id.backimage_iv);
                    if (item .equals("")) {
                        holder.getView(R.id.image_iv).setBackgroundResource(R.mipmap.ic_launcher);
                    } else {
                        holder.setImageByUrl(R.id.image_iv, item, 400, 400);
                    }
                }
                holder.getView(R.id.delete_item_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the path by value from the grid list, the upload list and the
                        // static mSelectedImage collection of ChildImageAdapter, so the three stay
                        // in step.
                        mImageFiles.remove(item);
                        mAdapter.notifyDataSetChanged();
                        ChildImageAdapter.mSelectedImage.remove(item);
                        mRightImages.remove(item);
                    }
                });
            }
        };
        mProxyView.setAdapter(mAdapter);
        mProxyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapterItemClick(mImageFiles.get(position), position);
            }
        });
    }

    /**
     * @param item            当前点击的选项
     * @param currentPosition 当前点击的图片的位置
     */
    private void adapterItemClick(String item, int currentPosition) {
        if (TextUtils.isEmpty(item)) {
            // Example: picnum 5 with 3 images shows the limit message only at 5, and here lets the
            // proxy pick 5 - 3 = 2 more.
            if (mRightImages.size() >= picnum) {
                MethodUtil.showToast("最多只能上传" + picnum + "张", mContext);
            } else {
                mSelectImageProxy = new UploadCommodityImageProxy(mContext, picnum - mRightImages.size(), type);
                mSelectImageProxy.setOnUploadImageListener(this);
                mSelectImageProxy.showDialog();
            }
        } else {
            // The clicked position also indexes mRightImages, because both lists hold the real
            // paths in the same order and the add tile sits after them.
            Intent intent = new Intent(mContext,
                    PhotoViewActivity.class);
            intent.putExtra("CURRENT_POINT_KEY",
                    currentPosition);
            intent.putStringArrayListExtra(
                    "IMAGE_URL_LIST_KEY", mRightImages);

            mContext.startActivity(intent);
        }
    }

    @Override
    public void upload(File file) {
        // A path already shown is ignored, so picking the same file twice adds it once.
        if (!mImageFiles.contains(file.getAbsolutePath())) {
            mImageFiles.add(0, file.getAbsolutePath());
            mRightImages.add(0,file.getAbsolutePath());
            System.out.println("aaaaaaaaaaaaaaaa"+file.getAbsolutePath());
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 返回该显示控件中存储的图片的路径列表
     *
     * @return
     */
    public ArrayList<String> getImagePaths() {
        return mRightImages;
    }

    /**
     * Each picture is inserted at index 0, so the order is reversed: pictures [a, b] give a grid
     * of [b, a, add tile].
     */
    public void setImages(List<CommoidtyDetailsResult.DataBean.PicturesBean> pictures) {
        for (CommoidtyDetailsResult.DataBean.PicturesBean item:pictures){
            mImageFiles.add(0, item.getPic_path());
            mRightImages.add(0,item.getPic_path());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 相片采集完成时调用这个回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs the add tile to have been tapped at least once, since mSelectImageProxy is
        // assigned only in adapterItemClick.
        mSelectImageProxy.onActivityResult(requestCode, resultCode, data);
    }
}
