/*
 * Lets the user pick an image from the camera or the gallery through a bottom-anchored dialog, and
 * hands the result to a listener as a File. The context must be an Activity, because both choices
 * launch through startActivityForResult. The host must also forward its onActivityResult here, so
 * results can be matched by request code. The camera path writes to mTempFile, which is created
 * just before launch. The gallery path resolves the returned content URI to a file path through
 * the MediaStore DATA column.
 */
package com.lorroto.home.joinshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.dialog.CommonDialog;

import java.io.File;

public class UploadJoinshopProxy {

    /**
     * Target file for the camera shot, kept between the launch and the result so it can be
     * returned in onActivityResult.
     */
    File mTempFile;
    private CommonDialog mUploadImageDialog; //上传图片的弹框

    private UploadImageListener mUploadImageListener;

    /**
     * Distinguishes the camera launch from the gallery launch when the host forwards its results.
     */
    private static final int CAMERA_REQUEST_CODE = 11;
    private static final int PHOTO_REQUEST_CODE = 22;
    
    private Context mContext;
    
    public UploadJoinshopProxy(Context context) {
        mContext = context;
    }

    /**
     * 显示上传图片的弹框
     */
    public void showDialog() {
        initDialog();
        mUploadImageDialog.show();
    }

    private void initDialog() {
        // Builds the dialog once and reuses it on later showDialog calls.
        if (mUploadImageDialog == null) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
            mUploadImageDialog = builder
                    .setView(R.layout.dialog_upload_image)
                    .setOnClickListener(R.id.camera_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new file name is made on each camera launch from the current
                            // milliseconds, for example 12345temp.png, inside the directory from
                            // MethodUtil.getRootImageFile.
                            mTempFile = new File(MethodUtil.getRootImageFile(mContext),System.currentTimeMillis()+ "temp.png");
                            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image to this file URI, which is why the
                            // camera result branch ignores the returned intent.
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                            ((Activity) mContext).startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
                            builder.dismiss();
                        }
                    })
                    .setOnClickListener(R.id.photo_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            ((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_CODE);
                            builder.dismiss();
                        }
                    })
                    .setOnClickListener(R.id.cancel_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    })
                    .fullWidth()
                    .fromBottom()
                    .create();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without notifying the listener.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_CODE && mUploadImageListener != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Asks for the DATA column of the picked image; only the first row is used, and if
                // there is no row the listener is not called.
                Cursor cursor = mContext.getContentResolver().query(data.getData(), proj, null, null, null);
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    final String picturePath = cursor.getString(column_index);
                    mUploadImageListener.upload(new File(picturePath));
                }
                cursor.close();
            }
            if (requestCode == CAMERA_REQUEST_CODE && mUploadImageListener != null) {
                // Returns the file set at launch, so the result belongs to the latest camera
                // launch.
                mUploadImageListener.upload(mTempFile);
            }
        }
    }

    /**
     * Must be set before a result arrives, since results that come in while the listener is null
     * are ignored.
     */
    public void setOnUploadImageListener(UploadImageListener uploadImageListener) {
        mUploadImageListener = uploadImageListener;
    }

    public interface UploadImageListener {
        void upload(File file);
    }
}
