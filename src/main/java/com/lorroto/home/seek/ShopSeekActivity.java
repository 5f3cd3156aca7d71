/*
 * Runs the search screen, where the user picks shop or goods in a dropdown, types or taps a
 * keyword, and is sent to SeekScreenActivity with that keyword and type once the server accepts
 * the search. Search history lives in the SQLite table shopseeklishiinfo, ranked by clicknum, and
 * is mirrored in lishilist, which backs the history ListView. Recommended labels are fetched over
 * the network into the grid. Typing plus the search button, a history entry and a label all go
 * through getrequestSeek, which reads the keyword from seekedit. The shared database handle stays
 * open from initData until onDestroy.
 */
package com.lorroto.home.seek;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.SpinerPopWindow;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 */
public class ShopSeekActivity extends BaseActivity {
    private ListView lishiseeklist;
    private GridView tuijiangrid;
    private TextView tvValue,deleall;
    private ImageButton shopseekback,seekbtn;
    private EditText seekedit;

    private SpinerPopWindow<String> mSpinerPopWindow;//下拉框
    private List<String> list;//下拉框选项数据

    private List<String> lishilist;//搜索历史list
    private CommonAdapter<String> seekListAdapter;//搜索历史adapter

    private List<LableResult.DataBean> tuijianseeklist;//推荐数据list
    private LabelAdapter labelAdapter;//标签适配
    /**
     * Set by the dropdown: 1 when the first option is chosen, 2 for the second. It is sent as the
     * "type" request parameter and passed to the results screen as an extra.
     */
    private int type=1;        //类型

    //数据库
    private SQLiteDatabase database;
    /**
     * Helper that opens the shared database; setLiShi and the clear-all handler use that same
     * handle.
     */
    private Infos shiInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopseek);
        tvValue = (TextView) findViewById(R.id.shopseek_tv_value);
        deleall = (TextView) findViewById(R.id.shopseek_deleall);
        shopseekback = (ImageButton) findViewById(R.id.shopseek_back);
        seekbtn = (ImageButton) findViewById(R.id.shopseek_seek);
        seekedit = (EditText) findViewById(R.id.shopseek_seekedit);
        lishiseeklist = (ListView) findViewById(R.id.shopseek_lishigrid);
        tuijiangrid = (GridView) findViewById(R.id.shopseek_tuijiangrid);

        // Must run after the view lookups above, because it attaches listeners and adapters to
        // those views.
        inView();
    }


    private void inView(){
        //初始化下拉菜单list
        list = new ArrayList<>();
        list.add("店铺");
        list.add("商品");
        // The item and dismiss listeners are field initializers, so they already exist when this
        // runs inside onCreate.
        mSpinerPopWindow = new SpinerPopWindow<>(this, list, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);
        //初始化点击事件
        tvValue.setOnClickListener(new MyClick());
        shopseekback.setOnClickListener(new MyClick());
        seekbtn.setOnClickListener(new MyClick());
        deleall.setOnClickListener(new MyClick());

        initData();
    }

    private void initData() {
        // Asynchronous; the label grid is only filled when the response arrives, after the history
        // list is set up.
        getrequestHotLable();
        //历史数据
        lishilist = new ArrayList<>();
        shiInfo = new Infos(context);
        database = shiInfo.getWritableDatabase();
        // Used only to check whether the table has any rows with _id greater than 0.
        Cursor cursor = database.query("shopseeklishiinfo",new String[]{"clicknum"},"_id>?",new String[]{"0"},null,null,null);
        if(cursor.getCount()!=0){
            // "limit 0 ,19" means offset 0 and 19 rows, so at most the 19 most-clicked names are
            // shown at start.
            Cursor cursornum = database.rawQuery("select * from shopseeklishiinfo order by  clicknum desc limit 0 ,19",null);
            while (cursornum.moveToNext()){
                String name = cursornum.getString(cursornum.getColumnIndex("shopseekname"));
                lishilist.add(name);
            }
        }
        // The adapter wraps lishilist itself, so later add, remove and clear calls on that list
        // only show up after notifyDataSetChanged.
        seekListAdapter = new CommonAdapter<String>(context,lishilist,R.layout.item_shopseek_lv) {
            @Override
            public void convert(ViewHolder helper, final String item,int position) {
                if (item!=null) {
                    helper.setText(R.id.shopseek_listbackgroundtext, item);
                }
                helper.getView(R.id.shopseek_listbackgroundtext).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text must be set first, since getrequestSeek takes its keyword from
                        // seekedit.
                        seekedit.setText(item);
                        getrequestSeek();
                    }
                });
                helper.getView(R.id.shopseek_listbackground_dele).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses its own helper instance, closed after the delete, instead of the
                        // activity's shared handle.
                        SQLiteDatabase database = new Infos(context).getWritableDatabase();
                        database.delete("shopseeklishiinfo","shopseekname=?",new String[]{item});
                        // Removes the first equal string from the list, to match the rows just
                        // deleted by name.
                        lishilist.remove(item);
                        seekListAdapter.notifyDataSetChanged();
                        database.close();
                    }
                });
            }
        };

        lishiseeklist.setAdapter(seekListAdapter);
    }

    //点击
    private class MyClick implements View.OnClickListener{

        /**
         * Each check is independent, and a view id matches at most one of them.
         */
        @Override
        public void onClick(View v) {
            //下拉列表
           if (v.getId()==R.id.shopseek_tv_value){
                // Gives the popup the same width as the label it drops down from.
                mSpinerPopWindow.setWidth(tvValue.getWidth());
                mSpinerPopWindow.showAsDropDown(tvValue);
                setTextImage(R.mipmap.icon_up);
            }
            //返回
            if (v.getId()==R.id.shopseek_back){
                AppManagerUtil.instance().finishActivity(ShopSeekActivity.this);
            }
            //查询
            if (v.getId()==R.id.shopseek_seek){
                 getrequestSeek();
            }
            if (v.getId()==R.id.shopseek_deleall){
                // The delete buttons are looked up after the dialog is shown, so their listeners
                // are attached to the dialog's inflated view.
                final CommonDialog.Builder builder=new CommonDialog.Builder(ShopSeekActivity.this);
                builder.setView(R.layout.dialog_delete)
                        .fromBottomToMiddle() //由下到中
                        .fullWidth()//全宽
                        .create()
                        .show();
                builder.getView(R.id.dialog_delete_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Deletes every row with _id above 0, then empties the in-memory list so
                       // the screen matches.
                       database.delete("shopseeklishiinfo","_id>?",new String[]{"0"});
                        lishilist.clear();
                        seekListAdapter.notifyDataSetChanged();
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
        }
    }




    /**
     * 下拉选择框关闭时恢复箭头图片
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow
            .OnDismissListener() {

        @Override
        public void onDismiss() {
            setTextImage(R.mipmap.icon_down);
        }
    };
    /**
     * 下拉选择框item的点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long
                id) {
            // Position 0 ("店铺") gives type 1, and any other position ("商品") gives 2.
            mSpinerPopWindow.dismiss();
            tvValue.setText(list.get(position));
            if(position==0){
                type=1;
            }else {
                type=2;
            }
        }
    };
    /**
     * 设置下拉框右侧的箭头图片
     */
    private void setTextImage(int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum size
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvValue.setCompoundDrawables(null, null, drawable, null);
    }



    //点击以后自动添加历史表单
    private void setLiShi(){
        // Scans every row for a name equal to the trimmed input. If one is found, its clicknum
        // goes up by one; for example a row with clicknum 3 becomes 4, and the list is left alone.
        // Otherwise a row with clicknum 1 is inserted and the name is appended to the list.
        boolean isname = false;
        Cursor cursor = database.query("shopseeklishiinfo",new String[]{"shopseekname","clicknum"},"_id>?",new String[]{"0"},null,null,null);

        String name = null;
        if(cursor.getCount()!=0){
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("shopseekname"));
                if (seekedit.getText().toString().trim().equals(name)) {
                    isname=true;
                    break;
                }
            }

            if(isname){
                // Reads from the matching row, because the break leaves the cursor positioned on
                // it.
                int clicknum = cursor.getInt(cursor.getColumnIndex("clicknum"));
                ContentValues values= new ContentValues();
                values.put("clicknum",clicknum+1);
                database.update("shopseeklishiinfo",values,"shopseekname=?",new String[]{name});

            }else {
                ContentValues values =new ContentValues();
                values.put("shopseekname",seekedit.getText().toString().trim());
                values.put("clicknum",1);
                database.insert("shopseeklishiinfo","",values);
                lishilist.add(seekedit.getText().toString().trim());
            }

        }else {
            ContentValues values =new ContentValues();
            values.put("shopseekname",seekedit.getText().toString().trim());
            values.put("clicknum",1);
            database.insert("shopseeklishiinfo","",values);
            lishilist.add(seekedit.getText().toString().trim());
        }
        // Refreshes the history list after either the insert or the count update.
        seekListAdapter.notifyDataSetChanged();
    }






    //请求数据
    private void getrequestHotLable() {
        // Fetches recommended labels. On code 200 the data becomes tuijianseeklist and backs a new
        // LabelAdapter.
        VolleyRequestUtil.RequestGet(context, "http://api.example/Api/index/label", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener,VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                LableResult lableResult=new Gson().fromJson(result, LableResult.class);
                if(lableResult.getCode()== 200){
                    tuijianseeklist=lableResult.getData();
                    //设置
                    labelAdapter=new LabelAdapter(context,tuijianseeklist,R.layout.item_shopseek_grid);
                    tuijiangrid.setAdapter(labelAdapter);
                }
                //网格监听
                tuijiangrid.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                        // The position indexes tuijianseeklist, the same list given to the
                        // adapter.
                        seekedit.setText(tuijianseeklist.get(position).getName());
                        getrequestSeek();
                    }
                });
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
            }
        });
    }


    //查询接口
    private void getrequestSeek() {
        // Builds the search form: the trimmed keyword, and member and city values read with
        // getParam using defaults 0 and "". It also sends the current type, an empty sort and page
        // 1.
        Map<String, String> map = new HashMap<String, String>();
        map.put("keywords", seekedit.getText().toString().trim());
        map.put("member_id",getParam("id",0)+"");
        map.put("city", (String) getParam("city_id", ""));
        map.put("type", type+"");
        map.put("sort", "");
        map.put("page", "1");
        VolleyRequestUtil.RequestPost(context, "http://api.example/Api/index/search","tag",map, new VolleyListenerInterface(VolleyListenerInterface.mListener,VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                SeekScreenResult seekScreenResult=new Gson().fromJson(result, SeekScreenResult.class);
                if(seekScreenResult.getCode()== 200){
                    // History is recorded only after the server returns code 200, and before the
                    // results screen opens. The keyword is read from seekedit again when the
                    // response arrives.
                    setLiShi();
                    Intent intent=new Intent(ShopSeekActivity.this,SeekScreenActivity.class);
                    intent.putExtra("keywords",seekedit.getText().toString().trim());
                    intent.putExtra("type",type);
                    startActivity(intent);
                }else {
                    // On any other code, the message from the server is shown as a toast.
                    MethodUtil.showToast(seekScreenResult.getMsg(),context);

                }

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in initData.
        database.close();
    }
}
