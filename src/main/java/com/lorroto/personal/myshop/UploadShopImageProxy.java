/*
 * Reuses the inherited image upload flow unchanged: the constructor only hands the Context to the
 * parent, and the nested listener interface adds no methods of its own.
 */
package com.lorroto.personal.myshop;

import android.content.Context;

import com.lorroto.home.joinshop.UploadJoinshopProxy;

/**
 * 店铺编辑的图片上传：与开店的 UploadJoinshopProxy 相同（拍照或相册，然后 upload(File)）
 */
public class UploadShopImageProxy extends UploadJoinshopProxy {

    public UploadShopImageProxy(Context context) {
        super(context);
    }

    public interface UploadImageListener extends UploadJoinshopProxy.UploadImageListener {
    }
}
