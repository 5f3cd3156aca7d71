package com.lorroto.personal.mywallet.adapter;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorroto.R;
import com.lorroto.personal.mywallet.result.BalanceDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its own adapter for a grid and highlights the items listed in isSele.
 */
public class InformationLostTag {
    private CommonAdapter<BalanceDetailsResult.DataBeanX.DataBean> commonAdapter;
    private List<BalanceDetailsResult.DataBeanX.DataBean> mDatas;
    private GridView mProxyView;
    /**
     * Public so callers can mark items (clearing it first to move the selection); entries are
     * compared with contains, so the same instances must be used unless the item type defines equals.
     */
    public List<BalanceDetailsResult.DataBeanX.DataBean> isSele;


    public InformationLostTag(GridView proxyView,
                              List<BalanceDetailsResult.DataBeanX.DataBean> datas) {
        super();
        this.mProxyView = proxyView;
        this.mDatas = datas;
        isSele = new ArrayList<>();


        // The adapter is built and attached right away, so the grid already has an adapter once
        // the constructor returns.
        startLoadData();
    }

    public void startLoadData() {
        commonAdapter = new CommonAdapter<BalanceDetailsResult.DataBeanX.DataBean>(mProxyView.getContext(),mDatas, R.layout.item_buycredits_gv) {
            @Override
            public void convert(final ViewHolder holder,final BalanceDetailsResult.DataBeanX.DataBean p, int pos) {
                LinearLayout layout = (LinearLayout) holder.getView(R.id.buycredits_gv_background);
                TextView title = (TextView) holder.getView(R.id.buycredits_gv_title);
                TextView money = (TextView) holder.getView(R.id.buycredits_gv_money);

                // Every row is reset first, so a reused view keeps no earlier highlight.
                layout.setBackgroundResource(0);
                title.setTextColor(Color.parseColor("#333333"));
                money.setTextColor(Color.parseColor("#333333"));
                // Nothing is highlighted while isSele is empty.
                if (isSele.size() != 0) {
                    System.out.println("11111111111111111111111111111111111111111111111");
                    // The items in isSele stay highlighted however often the grid binds them.
                    if (isSele.contains(p)) {
                        layout.setBackgroundResource(R.drawable.label_selected_bg);
                        title.setTextColor(Color.parseColor("#c40002"));
                        money.setTextColor(Color.parseColor("#c40002"));
                    }
                }
            }
        };
        mProxyView.setAdapter(commonAdapter);
    }
}
