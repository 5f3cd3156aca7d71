/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK.
 * onCreate reads city names from the local chengshiinfo table into list. findView then wires views
 * and listeners and builds the pinyin-sorted adapter from that list. Typing in the search box
 * swaps the sorted list for a list of substring matches, and touching a side-bar letter jumps the
 * sorted list to that letter. A click in either list finishes the activity through AppManagerUtil.
 */
package com.lorroto.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.R;
import com.lorroto.widget.citychoose.CharacterParser;
import com.lorroto.widget.citychoose.CitySortModel;
import com.lorroto.widget.citychoose.PinyinComparator;
import com.lorroto.widget.citychoose.SeekCompanyAdapter;
import com.lorroto.widget.citychoose.SideBar;
import com.lorroto.widget.citychoose.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DecorationCityChooseActivity extends BaseActivity {
	private ListView sortListView;
	private ListView mListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private EditText editText;
	private List<CitySortModel> SourceDateList;
	private RelativeLayout delelayout;
	private TextView citytext;
	private LinearLayout seeklayout,citylayout;
	SQLiteDatabase database;
	/**
	 * Every selectable city name, filled once in onCreate and read by both the sorted adapter and
	 * the search filter.
	 */
	List<String> list;
	/**
	 * Current search matches, rebuilt on each text change; the search list's click handler indexes
	 * it directly, so it must stay in step with the adapter given to mListView.
	 */
	List<String> seeklist;
	String choose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citychoose);
		Infos shiInfo = new Infos(context);
		database = shiInfo.getWritableDatabase();
		list = new ArrayList<>();

		Cursor cursorshi = database.query("chengshiinfo", new String[] {
				"weaidsheng", "weaidshi", "weaidxian", "citynm" }, "_id>?",
				new String[] { "0" }, null, null, null);
		while (cursorshi.moveToNext()) {

			String weaidsheng = cursorshi.getString(cursorshi
					.getColumnIndex("weaidsheng"));
			String weaidshi = cursorshi.getString(cursorshi
					.getColumnIndex("weaidshi"));
			String weaidxian = cursorshi.getString(cursorshi
					.getColumnIndex("weaidxian"));
			String citynm = cursorshi.getString(cursorshi
					.getColumnIndex("citynm"));

			// Keeps rows whose weaidsheng and weaidshi are not "0" and whose weaidxian is "0"; the
			// non-short-circuit & evaluates every equals, so a null in any of these columns
			// throws.
			if (!weaidsheng.equals("0") & !weaidshi.equals("0")
					& weaidxian.equals("0")) {
				// Four fixed grouping labels are skipped so they never show up as cities.
				if (!citynm.equals("县") & !citynm.equals("市辖区")
						& !citynm.equals("省直辖行政单位")
						& !citynm.equals("省直辖县级行政单位")) {
					list.add(citynm);
				}
			}

		}
		// These four names are appended after the query rows regardless of what the query
		// returned.
		list.add("北京市");
		list.add("重庆市");
		list.add("天津市");
		list.add("上海市");
		// findView must run after list is filled, since setAdapter builds the sorted entries from
		// it.
		findView();
	}
	TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: with list holding 广州市, 杭州市 and 北京市, typing 州 yields a two-item seeklist;
			// the match is a plain substring test on the full names.
			if(editText.getText().length()>0){
				seeklayout.setVisibility(View.VISIBLE);
				delelayout.setVisibility(View.VISIBLE);
				citylayout.setVisibility(View.GONE);
				seeklist=new ArrayList<>();
				for(int i=0;i<list.size();i++){
					if(list.get(i).contains(editText.getText().toString())){
						String seekcity = list.get(i);
						seeklist.add(seekcity);
					}
				}
				SeekCompanyAdapter seekCompanyAdapter = new SeekCompanyAdapter(
						BaseActivity.context, seeklist,
						editText.getText().toString());
				mListView.setAdapter(seekCompanyAdapter);
			}else{
				// Emptying the box, including through the clear button, restores the full sorted
				// list.
				seeklayout.setVisibility(View.GONE);
				delelayout.setVisibility(View.GONE);
				citylayout.setVisibility(View.VISIBLE);
			}
		}
	};
	CharacterParser characterParser;
	
	/**
	 * Listeners are registered before the adapter is built; the side-bar and list listeners read
	 * adapter only when the user acts, by which time setAdapter has already run.
	 */
	private void findView() {
		editText = (EditText) findViewById(R.id.citychoose_seek_auto);
		sideBar = (SideBar) findViewById(R.id.citychoose_sidrbar);
		dialog = (TextView) findViewById(R.id.citychoose_dialog);
		citytext= (TextView) findViewById(R.id.citychoose_current_location_tv);
		sortListView = (ListView) findViewById(R.id.citychoose_list);
		mListView = (ListView) findViewById(R.id.citychoose_seek_list);
		seeklayout=(LinearLayout) findViewById(R.id.citychoose_seek);
		citylayout=(LinearLayout) findViewById(R.id.citychoose_citylist);
		delelayout=(RelativeLayout) findViewById(R.id.citychoose_seek_deletext);
		sideBar.setTextView(dialog);
		citytext.setText(getIntent().getStringExtra("location"));
		editText.addTextChangedListener(mWatcher);
		initEvents();
		setAdapter();
	}

	private void setAdapter() {
		SourceDateList = filledData(list);
		Collections.sort(SourceDateList, new PinyinComparator());
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}

	private void initEvents() {
		delelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which hides the search layout.
				editText.setText("");
			}
		});
		this.sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						// A result of -1 means no entry under that letter, and the list position
						// is left unchanged.
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}
				});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Index i is a position in the sorted adapter, not in list, so the name is read
				// from the adapter.
				choose = ((CitySortModel) adapter.getItem(i)).getName();
				Intent intent = new Intent();
				intent.putExtra("city", choose);
				setResult(Activity.RESULT_OK, intent);
				AppManagerUtil.instance()
						.finishActivity(
								DecorationCityChooseActivity.this);

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long id) {
				choose = seeklist.get(i);
				Intent intent = new Intent();
				intent.putExtra("city", choose);
				setResult(Activity.RESULT_OK, intent);
				AppManagerUtil.instance()
						.finishActivity(
								DecorationCityChooseActivity.this);
			}
		});

	}

	/**
	 * 为ListView填充数据
	 */
	private List<CitySortModel> filledData(List<String> date) {
		List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
		ArrayList<String> indexString = new ArrayList<String>();
		characterParser = new CharacterParser(context);
		for (int i = 0; i < date.size(); i++) {
			CitySortModel sortModel = new CitySortModel();
			sortModel.setName(date.get(i));
			// 汉字转换成拼音
			String pinyin = characterParser.getSellingWithPolyphone(
					date.get(i), context);
			// The first pinyin character decides the letter, and an empty pinyin would make
			// substring throw. Names whose first letter falls outside A-Z get no sort letter and
			// add nothing to the side-bar index.
			String sortString = pinyin.toUpperCase().substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// 存放首个字母
				sortModel.setSortLetters(sortString);
				// 存放所有首个字母
				if (!indexString.contains(sortString)) {
					indexString.add(sortString);
				}
			}
			mSortList.add(sortModel);
		}
		// 按照字母排序
		Collections.sort(indexString);
		sideBar.setIndexText(indexString);
		return mSortList;
	}
}
