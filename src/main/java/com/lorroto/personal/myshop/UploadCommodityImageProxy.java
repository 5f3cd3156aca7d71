/*
 * Shows a bottom-sheet dialog that lets the user take a photo or pick images from a selection
 * screen, then hands each result to a listener as a File. showDialog builds the dialog once and
 * launches the chosen screen for a result. The hosting Activity must forward its onActivityResult
 * here so the request code can be mapped back to camera or gallery. The type value picks one of
 * two request-code pairs, so two instances with different types can share one Activity.
 */
package com.lorroto.personal.myshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.proxy.ChildImageAdapter;
import com.lorroto.widget.proxy.SelectPhotoActivity;

import java.io.File;
import java.util.ArrayList;

public class UploadCommodityImageProxy {
    private Context mContext;
    private CommonDialog mUploadImageDialog;
    /**
     * Camera output file, created when the camera option is tapped; the camera result uploads this
     * same file, so the same instance must receive that result.
     */
    private File mTempFile;
    private UploadImageListener mUploadImageListener;
    /**
     * Sent to the selection screen as its maximum selection count.
     */
    private int picnum;
    private int type;
    public void setOnUploadImageListener(UploadImageListener uploadImageListener) {
        mUploadImageListener = uploadImageListener;
    }

    /**
     * The context is cast to Activity whenever a screen is launched, so it must be an Activity.
     */
    public UploadCommodityImageProxy(Context context,int picnum,int type) {
        mContext = context;
        this.picnum=picnum;
        this.type=type;
    }

    public void showDialog() {
        initDialog();
        mUploadImageDialog.show();
    }

    private void initDialog() {
        // Built only on first use; later calls reuse the same dialog and its listeners.
        if (mUploadImageDialog == null) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
            mUploadImageDialog = builder.setView(R.layout.dialog_upload_image)
                    .setOnClickListener(R.id.camera_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Named by the current time in milliseconds, so each capture gets a
                            // fresh file name under the image folder from MethodUtil.
                            mTempFile = new File(MethodUtil.getRootImageFile(mContext), System.currentTimeMillis() + ".png");
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                            // Type 1 uses code 11 for the camera and 22 for the gallery; any other
                            // type uses 44 and 55. onActivityResult maps these codes back.
                            if (type==1){
                                ((Activity) mContext).startActivityForResult(getImageByCamera, 11);
                            }else {
                                ((Activity) mContext).startActivityForResult(getImageByCamera, 44);
                            }
                            builder.dismiss();
                        }
                    }).setOnClickListener(R.id.photo_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                            intent.putExtra("select_max_count_key", picnum);
                            if (type==1){
                                ((Activity) mContext).startActivityForResult(intent, 22);
                            }else {
                                ((Activity) mContext).startActivityForResult(intent, 55);
                            }
                            builder.dismiss();
                        }
                    }).setOnClickListener(R.id.cancel_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    }).fullWidth().fromBottom().create();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results are read from the static selection list in ChildImageAdapter rather than
        // from data, and resultCode is not checked on this path.
        if (requestCode == 22 || requestCode == 55) {
            ArrayList<String> mListImage = ChildImageAdapter.mSelectedImage;
            for (int i = 0; i < mListImage.size(); i++) {
                if (mUploadImageListener != null) {
                    // mTempFile is overwritten on each pass and ends as the last selected path.
                    mTempFile = new File(mListImage.get(i));
                    mUploadImageListener.upload(mTempFile);
                }
            }
            // The shared list is cleared after the loop, even when no listener is set, so the next
            // selection starts empty.
            mListImage.clear();
        }

        if (requestCode == 11 || requestCode == 44) {
            // Only a confirmed capture is uploaded, using the file the camera was told to write
            // to.
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadImageListener != null) {
                    mUploadImageListener.upload(mTempFile);
                }
            }
        }
    }

    public interface UploadImageListener {
        void upload(File file);
    }
}
