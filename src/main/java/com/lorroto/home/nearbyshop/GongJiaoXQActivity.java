/*
 * Shows a route detail screen: four summary strings and a list of route steps arrive in the
 * launching Intent. The strings go straight into four TextViews, and the list backs an adapter
 * that alternates two row layouts. Even positions render a single-text row built from bxjl, and
 * odd positions render a four-text row built from the step's getters. Tapping the outer
 * RelativeLayout closes the screen.
 */
package com.lorroto.home.nearbyshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorroto.BaseActivity;
import com.lorroto.R;

import java.util.ArrayList;
import java.util.List;

public class GongJiaoXQActivity extends BaseActivity {

    RelativeLayout layout;
    ListView listView;
    String gjlx;
    String gjsj;
    String gjzs;
    String gjbx;
    TextView textView, textView2, textView3, textView4;
    /**
     * Steps read from the "listobj" extra. The adapter reads this field on every call, so the
     * launching Intent must supply it or getCount fails on null.
     */
    List<GJXQInfo> infos;
    MyApr myApr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongjiaoxq);
        Intent intent = getIntent();
        gjlx = intent.getStringExtra("gjlx");
        gjsj = intent.getStringExtra("gjsj");
        gjzs = intent.getStringExtra("gjzs");
        gjbx = intent.getStringExtra("gjbx");
        // An object that is not an ArrayList fails here with ClassCastException; element types are
        // only checked when getView reads them.
        infos = (ArrayList<GJXQInfo>) intent.getSerializableExtra("listobj");
        myApr = new MyApr();
        layout = (RelativeLayout) findViewById(R.id.gjxq_ht);
        listView = (ListView) findViewById(R.id.gjxq_list);
        textView = (TextView) findViewById(R.id.gjxq_gjmc);
        textView2 = (TextView) findViewById(R.id.gjxq_gjsj);
        textView3 = (TextView) findViewById(R.id.gjxq_gjzs);
        textView4 = (TextView) findViewById(R.id.gjxq_gjbx);
        textView.setText(gjlx);
        textView2.setText(gjsj);
        textView3.setText(gjzs);
        textView4.setText(gjbx);
        listView.setAdapter(myApr);
        myApr.notifyDataSetChanged();
        // The whole gjxq_ht layout acts as a close area, and finish ends this activity.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MyApr extends BaseAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int i) {
            return infos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView keep separate recycle pools, so a convertView handed to
            // getView always came from the same layout type and the tag cast below matches.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gives 0 (walk) and position 1 gives 1 (bus), so a route starts with a
            // walk.
            return position % 2 == 0 ? 0 : 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Branching on the same value as getItemViewType keeps the inflated layout and the
            // holder class in step; for example, i = 3 gives type 1, so it gets a zhuanchemb row
            // with a HoldeView2.
            if (getItemViewType(i) == 0) {
                HoldeView holder;
                if (view == null) {
                    holder = new HoldeView();
                    // Inflating with a null parent means the root's layout_* attributes in
                    // buxingmb are not applied; the ListView supplies default params.
                    view = LayoutInflater.from(context).inflate(R.layout.buxingmb, null);
                    holder.textView = (TextView) view.findViewById(R.id.buxingmb_jl);
                    view.setTag(holder);
                } else {
                    holder = (HoldeView) view.getTag();
                }
                // The text is a fixed prefix, the bxjl value and a fixed suffix. It is set on
                // every call so a recycled row shows the current step.
                holder.textView.setText("步行" + infos.get(i).bxjl + "米");
            } else {
                HoldeView2 holder;
                if (view == null) {
                    holder = new HoldeView2();
                    view = LayoutInflater.from(context).inflate(R.layout.zhuanchemb, null);
                    holder.textView = (TextView) view.findViewById(R.id.zhuanche_sc);
                    holder.textView2 = (TextView) view.findViewById(R.id.zhuanche_xl);
                    holder.textView3 = (TextView) view.findViewById(R.id.zhuanche_zs);
                    holder.textView4 = (TextView) view.findViewById(R.id.zhuanche_xc);
                    view.setTag(holder);
                } else {
                    holder = (HoldeView2) view.getTag();
                }
                // All four fields are rewritten each time, since a recycled view still holds the
                // previous step's text.
                holder.textView.setText(infos.get(i).getQd() + "上车");
                holder.textView2.setText(infos.get(i).getGjlx());
                holder.textView3.setText(infos.get(i).getZd() + "站");
                holder.textView4.setText(infos.get(i).getZdsl() + "下车");
            }
            return view;
        }
    }

    private class HoldeView {
        TextView textView;
    }

    private class HoldeView2 {
        TextView textView, textView2, textView3, textView4;
    }
}
