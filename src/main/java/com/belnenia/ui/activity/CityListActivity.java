/*
 * Lets the user pick a city from MyLocationManager's list by tapping a row, tapping the GPS city
 * line, or narrowing the list by typing first. Every pick goes through selectCity, which stores
 * the city's pinyin as the current city and finishes with RESULT_OK. The side bar jumps the list
 * to a letter through the adapter's section lookup. Each text change filters the full cityList
 * again and gives the result to the adapter.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.SortCityInfo;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.ui.adapter.CityListAdapter;
import com.belnenia.ui.view.indexlistview.ClearEditText;
import com.belnenia.ui.view.indexlistview.SideBar;

import java.util.ArrayList;

/**
 * 选择城市：城市来自 assets 的 city_list.txt（MyLocationManager.getCityList，已按字母排好），
 * 可按汉字或拼音搜索，右边字母条跳到该字母。选中的城市存为当前城市，RESULT_OK 返回。
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ClearEditText searchEditText;
	private CityListAdapter adapter;
	/**
	 * The full, unfiltered list; filtering never changes it and only hands subsets to the adapter.
	 */
	private ArrayList<SortCityInfo> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		initView();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		MyLocationManager locationManager = MyLocationManager.getInstance();
		cityList = locationManager.getCityList();

		// 定位到的城市，点一下就选它
		TextView currentCityTextView = (TextView) findViewById(R.id.currentCityTextView);
		currentCityTextView.setText("GPS定位城市：" + locationManager.getGpsCityCn());
		currentCityTextView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CityListAdapter(this, cityList);
		// Tells the adapter which city is current, by pinyin.
		adapter.setCurrentCityPy(locationManager.getCurrentCityPinyin());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is looked up through the adapter, the one that filterCity hands each
				// filtered list to, so it matches the rows currently on screen.
				selectCity(adapter.getItem(position).cityNamePinYin);
			}
		});

		SideBar indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
		indexListViewSidebar.setTextView((TextView) findViewById(R.id.indexListViewDialog));
		indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; -1 means no city under
				// that letter, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		searchEditText = (ClearEditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every change, including a cleared box, which brings back the full
				// list.
				filterCity(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** 汉字含关键字或拼音以它开头的城市 */
	private void filterCity(String keyStr) {
		// An empty key shows all of cityList. Otherwise a city matches if its Chinese name
		// contains the key anywhere, or its pinyin starts with the lowercased key; e.g. "Bei"
		// matches pinyin "beijing". Only the key is lowercased, so a pinyin stored with capitals
		// would not match.
		ArrayList<SortCityInfo> filterList = new ArrayList<SortCityInfo>();
		if (TextUtils.isEmpty(keyStr)) {
			filterList = cityList;
		} else {
			for (SortCityInfo city : cityList) {
				if (city.cityNameCn.contains(keyStr) || city.cityNamePinYin.startsWith(keyStr.toLowerCase())) {
					filterList.add(city);
				}
			}
		}
		adapter.refreshView(filterList);
	}

	/**
	 * The pick is stored in MyLocationManager; the returned intent carries no data, so callers
	 * read the city from there.
	 */
	private void selectCity(String cityPy) {
		MyLocationManager.getInstance().setCurrentCityPinyin(cityPy);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.currentCityTextView:
			// Picks the GPS-located city through the same path as a list row.
			selectCity(MyLocationManager.getInstance().getGpsCityPinyin());
			break;
		}
	}
}
