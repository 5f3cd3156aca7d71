/*
 * Shows a delivery company and tracking number passed in through the Intent extras, and hands the
 * activity to AppManagerUtil when the back button is pressed.
 */
package com.lorroto.personal.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.R;

/**
 * 物流信息：快递公司与运单号
 */
public class WuLiuOrdernumsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because those views exist only after this
        // layout is inflated.
        setContentView(R.layout.activity_wuliu_ordernums);
        ((TextView) findViewById(R.id.wuliu_name)).setText(getIntent().getStringExtra("logistics_name"));
        ((TextView) findViewById(R.id.wuliu_nums)).setText(getIntent().getStringExtra("delivery_no"));
        ((ImageButton) findViewById(R.id.wuliu_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(WuLiuOrdernumsActivity.this);
            }
        });
    }
}
