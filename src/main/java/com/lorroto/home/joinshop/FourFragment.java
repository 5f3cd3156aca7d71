/*
 * Shows the last join-shop step, whose confirm button opens MyShopActivity.
 */
package com.lorroto.home.joinshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorroto.R;
import com.lorroto.personal.myshop.MyShopActivity;

public class FourFragment extends Fragment {
    private Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.joinshop_four_fragment,container,false);

        button=(Button)view.findViewById(R.id.joinshop_four_sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new activity is started on top of the host activity, and the host activity is
                // not finished here.
                Intent intent = new Intent(getActivity(),MyShopActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
