package com.lorroto.widget.citychoose;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class SeekCompanyAdapter extends CommonAdapter<String>{
    private String mMatchingStr;
    public SeekCompanyAdapter(Context context, List<String> mDatas,String matchingStr) {
        super(context, mDatas, R.layout.item_search_company_lv);
        mMatchingStr=matchingStr;
    }

    @Override
    public void convert(ViewHolder helper,String item, int position) {
        TextView itemTv=helper.getView(R.id.search_list_tv);
        itemTv.setText(Html.fromHtml(highKey(item)));
    }
    /**
     * An empty match string returns the item unchanged; a null one throws on contains().
     */
    public String highKey(String item){
        StringBuilder builder=new StringBuilder();
        int itemLength=item.length();
        for (int i=0;i<itemLength;i++){
            String itemChar=""+item.charAt(i);
            // Each character of the item found in the match string is wrapped on its own, so
            // characters are highlighted wherever they occur, not only as a contiguous run; the
            // item is walked once, so no inserted tag is matched again.
            if (mMatchingStr.contains(itemChar)){
                builder.append("<font color='#1f37b2'>"+itemChar+"</font>");
            }else {
                builder.append(itemChar);
            }
        }
        return  builder.toString();
    }
}
