package com.lorroto.widget.proxy;

import android.content.Context;
import android.widget.CheckBox;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The picker's grid of device images, each ticked when it is in mSelectedImage. */
public class ChildImageAdapter extends CommonAdapter<String> {
    /** Paths of the images picked in SelectPhotoActivity; its caller reads and clears them. */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();

    public ChildImageAdapter(Context context, List<String> paths) {
        super(context, paths, R.layout.item_child_image);
    }

    @Override
    public void convert(ViewHolder helper, String item, int position) {
        // Local images are decoded at about 200x200.
        helper.setImageByUrl(R.id.child_image, item, 200, 200);
        CheckBox check = helper.getView(R.id.child_check);
        // Set on every bind, so a recycled cell does not keep the previous image's tick.
        check.setChecked(mSelectedImage.contains(item));
    }
}
