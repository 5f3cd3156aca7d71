/*
 * Lists every image path in external MediaStore in a grid, newest modified first. Taps toggle
 * paths in the static ChildImageAdapter.mSelectedImage, up to the "select_max_count_key" limit.
 * Each tap redraws the ticks and the count on the done button. Done returns RESULT_OK through
 * AppManagerUtil and leaves the picks in the static list for the caller.
 */
package com.lorroto.widget.proxy;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick up to "select_max_count_key" of the device's images into
 * ChildImageAdapter.mSelectedImage, then returns RESULT_OK.
 */
public class SelectPhotoActivity extends BaseActivity {
    private ChildImageAdapter adapter;
    private Button donebtn;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        // Defaults to 0; then no image can be added, and each tap on an unticked image shows the
        // limit toast.
        maxCount = getIntent().getIntExtra("select_max_count_key", 0);
        final List<String> paths = new ArrayList<>();
        // Only the DATA column (the file path) is read; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.select_photo_grid);
        adapter = new ChildImageAdapter(this, paths);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // The list is static, so picks from an earlier visit still count toward the limit
                // and show ticked.
                if (ChildImageAdapter.mSelectedImage.contains(path)) {
                    ChildImageAdapter.mSelectedImage.remove(path);
                } else if (ChildImageAdapter.mSelectedImage.size() < maxCount) {
                    ChildImageAdapter.mSelectedImage.add(path);
                } else {
                    MethodUtil.showToast("最多只能选择" + maxCount + "张", SelectPhotoActivity.this);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        donebtn = (Button) findViewById(R.id.select_photo_done);
        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                AppManagerUtil.instance().finishActivity(SelectPhotoActivity.this);
            }
        });
        showCount();
    }

    private void showCount() {
        // Shows the number picked over the limit, e.g. 完成(2/9).
        donebtn.setText("完成(" + ChildImageAdapter.mSelectedImage.size() + "/" + maxCount + ")");
    }
}
