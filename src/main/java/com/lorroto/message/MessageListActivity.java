/*
 * Shows the member's notices in a list and opens a linked screen when one is tapped. onCreate
 * builds an empty list and binds it to the adapter, wires the back button and item clicks, and
 * then starts the request. When the request succeeds, the notices are appended to that same list
 * and the adapter is told to redraw. The click handler reads the tapped entry from the same list,
 * so the list is the state that the adapter, the request callback and the click handler share.
 */
package com.lorroto.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.personal.order.OrderDetailsActivity;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity {
    private ImageButton backbtn;
    private ListView listView;
    /**
     * The same instance is the adapter's data and the click handler's lookup source. New entries
     * show only after notifyDataSetChanged.
     */
    private List<MessageListResult.DataBean> list;
    private MessageListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        backbtn = (ImageButton) findViewById(R.id.messagelist_back);
        listView = (ListView) findViewById(R.id.messagelist_lv);
        list = new ArrayList<>();
        // The adapter gets the list reference while it is still empty, so the screen starts blank
        // until the request returns.
        listAdapter = new MessageListAdapter(context, list, R.layout.item_messagelist_lv);
        listView.setAdapter(listAdapter);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerUtil.instance().finishActivity(MessageListActivity.this);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The type code picks the destination: 1 is an article, 2 a shop, 3 a commodity
                // (with the extra "type" set to 1), 4 an order and 5 a topic. Any other code does
                // nothing. For example, an entry with type 4 and link id 57 opens
                // OrderDetailsActivity with order_id 57.
                if (list.get(i).getType()==1){
                    Intent intent = new Intent(BaseActivity.context, ArticleActivity.class);
                    intent.putExtra("article_id",list.get(i).getLink_id());
                    startActivity(intent);
                }else if (list.get(i).getType()==2){
                    Intent intent = new Intent(BaseActivity.context, ShopDetailsActivity.class);
                    intent.putExtra("shop_id",list.get(i).getLink_id());
                    startActivity(intent);
                }else if (list.get(i).getType()==3){
                    Intent intent = new Intent(BaseActivity.context, CommodityDtailsActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("commodity_id",list.get(i).getLink_id());
                    startActivity(intent);
                }else if (list.get(i).getType()==4){
                    Intent intent = new Intent(BaseActivity.context, OrderDetailsActivity.class);
                    intent.putExtra("order_id",list.get(i).getLink_id());
                    startActivity(intent);
                }else if (list.get(i).getType()==5){
                    Intent intent = new Intent(BaseActivity.context, SpecialShopActivity.class);
                    intent.putExtra("topic_id",list.get(i).getLink_id());
                    startActivity(intent);
                }
            }
        });
        // This runs after the adapter is attached and the listeners are set, so results land in
        // the already-bound list.
        getRequest();
    }

    private void getRequest() {
        Map<String,String> params=new HashMap<>();
        // The id is sent as a string built by concatenation. If getParam returns 12, the value is
        // "12". The second argument, 0, is the fallback passed to getParam.
        params.put("member_id",""+getParam("id",0));
        VolleyRequestUtil.RequestPost(context, "http://app.mallapi.example/Api/member/notice", "tag",
                params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        MessageListResult listResult=new Gson().fromJson(result,MessageListResult.class);
                        // Only code 200 changes the list. Any other code leaves it untouched and
                        // shows no message.
                        if (listResult.getCode()==200){
                            // Entries are appended, not replaced, so anything already in the list
                            // stays.
                            for (int i=0;i<listResult.getData().size();i++){
                                list.add(listResult.getData().get(i));
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        // A network or server failure only shows a toast with VolleyErrorHelper's
                        // text, and the list stays as it was.
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, BaseActivity.context), BaseActivity.context);
                    }
                });
    }
}
