/*
 * Shows the member's exchange records in a LoadMoreListView without itself being an Adapter. The
 * constructor builds an inner CommonAdapter over the given list and installs it, along with a
 * click handler, on the list view, so creating the object is enough to display the list. Each row
 * shows a name, a time, a price labelled by type and a thumbnail, plus a confirm button while the
 * status is 1 or less. Confirming in the dialog posts the order id, and a 200 reply sets that
 * item's status to 2 and refreshes the list, which hides the button.
 */
package com.lorroto.home.conversionarea;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.experience.ExperienceDetailsActivity;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversionRecodeAdapter{

    private Context context;
    /**
     * Holds the caller's list reference. The fragment keeps appending to this same list, and the
     * status change after a confirmation is written into it.
     */
    private List<ConversionRecodeResult.DataBeanX.DataBean> list;
    private CommonAdapter<ConversionRecodeResult.DataBeanX.DataBean> dataBeanCommonAdapter;
    private LoadMoreListView listView;
    /**
     * A value of 1 labels prices with the first currency word, and any other value uses the
     * second; the value is also forwarded to the details screen.
     */
    private int type;


    public ConversionRecodeAdapter(Context context,List<ConversionRecodeResult.DataBeanX.DataBean> list,
                            LoadMoreListView listView, int type) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.type = type;
        showList();
    }

    private void showList() {
        dataBeanCommonAdapter = new CommonAdapter<ConversionRecodeResult.DataBeanX.DataBean>(context, list, R.layout.item_conversion_vp_jilu_lv) {
            @Override
            public void convert(ViewHolder helper, final ConversionRecodeResult.DataBeanX.DataBean item, final int position) {
                helper.setText(R.id.conversionarea_jilushopname, item.getGoods_name());
                helper.setText(R.id.conversionarea_jilushoptime, MethodUtil.timeLongToString(item.getPay_time()));
                if (type == 1) {
                    helper.setText(R.id.conversionarea_jilushopprice, item.getPrice() + "天元宝");
                } else {
                    helper.setText(R.id.conversionarea_jilushopprice, item.getPrice() + "体验币");
                }
                ImageView imageView = helper.getView(R.id.conversionarea_jilushopimg);
                // A missing or empty thumbnail shows the launcher icon instead of loading an
                // image.
                if (item.getThumb() == null || item.getThumb().equals("")) {
                    imageView.setImageResource(R.mipmap.ic_launcher);
                } else {
                    VolleyRequestUtil.getImg(context, item.getThumb(), imageView);
                }

                Button button = helper.getView(R.id.conversionarea_sure);
                // A status above 1 hides the button. Both branches set visibility so the button
                // always matches this item's status.
                if (item.getStatus() > 1) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CommonDialog.Builder builder = new CommonDialog.Builder(context);
                        // The dialog is created and shown first; its text and button handlers are
                        // set afterwards through the same builder.
                        builder.setView(R.layout.dialog_delete).fromBottomToMiddle().fullWidth().create().show();
                        builder.setText(R.id.dialog_delete_text, "是否确认收货？");
                        builder.getView(R.id.dialog_delete_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the record id as the order id, plus the row position,
                                // which the success callback uses to update that item.
                                getrequest(item.getId() + "",position);
                                builder.dismiss();
                            }
                        });
                        builder.getView(R.id.dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                            }
                        });
                    }
                });
            }


        };
        listView.setAdapter(dataBeanCommonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ExperienceDetailsActivity.class);
                // The context may be any Context, not only an Activity, and this flag lets
                // startActivity run from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the goods behind the record, using the goods id rather than the record id,
                // along with this adapter's type.
                intent.putExtra("goods_id", list.get(position).getGoods_id());
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 确认收货
     */
    private void getrequest(String order_id,final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        params.put("member_id", PreferencesUtil.getInstance(context).getParam("id", 0) + "");

        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/order/exchange_receive",
                "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        if (codeResult.getCode() == 200) {
                            // Status 2 is above the threshold of 1, so after the refresh the row's
                            // button is gone. The position is the one captured when the row was
                            // bound.
                            list.get(position).setStatus(2);
                            dataBeanCommonAdapter.notifyDataSetChanged();
                        }
                        // The server's message is shown whether or not the code was 200.
                        MethodUtil.showToast(codeResult.getMsg(), context);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }



}
