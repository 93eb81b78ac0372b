/*
 * Shows the list of invited users passed in through the intent extra "userList". startThisActivity
 * packs the list, onCreate reads it back and closes the screen when it is null or empty, and
 * otherwise the title shows the entry count and the adapter draws one row per entry with name, uid
 * and formatted credit. The network callbacks only dismiss the dialog, and a network error also
 * shows a toast.
 */
package com.belnenia.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.InviteUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class InviteChildListActivity extends BaseActivity implements UICallBack, View.OnClickListener,  AdapterView.OnItemClickListener{
	private ArrayList<InviteUserInfo> userList;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_child_list);
		// Unchecked cast: the extra must be the ArrayList that startThisActivity put under the
		// same key.
		userList = (ArrayList<InviteUserInfo>) getIntent().getSerializableExtra("userList");
		// The return after finish keeps initView from running, whose title and adapter would read
		// a null or empty list.
		if (userList == null || userList.size() == 0) {
			finish();
			return;
		}
		initView();
		initData();
	}

	private void initView(){
		TextView titleTextView = (TextView) findViewById(R.id.include_title_new);
		// For three entries the title is "3" followed by the fixed label.
		titleTextView.setText(userList.size() + "人使用了我的友情码");
		findViewById(R.id.include_back_new).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);

		// myAdapter is a field initializer, so it already exists by the time onCreate calls
		// initView.
		listView.setAdapter(myAdapter);
	}
	
	private void initData(){
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back_new:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCacel(int token) {
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
	}

    @Override
    public void onBackPressed() {
    	finish();
    }

    /**
     * Reads userList directly, so rows always reflect the list taken from the intent; getItem and
     * getItemId both return the position rather than the entry.
     */
    private BaseAdapter myAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			View contentView = LayoutInflater.from(InviteChildListActivity.this).inflate(R.layout.item_invite_child_list, null);
			TextView nameTextView = (TextView) contentView.findViewById(R.id.nameTextView);
			TextView gvipNumTextView = (TextView) contentView.findViewById(R.id.gvipNumTextView);
			TextView creditTextView = (TextView) contentView.findViewById(R.id.creditTextView);
			InviteUserInfo userInfo = userList.get(position);
			nameTextView.setText(userInfo.name);
			// Appending "" turns the uid into a string, so setText receives text rather than an
			// int it would treat as a resource id.
			gvipNumTextView.setText(userInfo.uid + "");
			// The credit value goes through Double.valueOf and is then formatted by StringUtil
			// before display.
			creditTextView.setText(StringUtil.getRecieptFormatString(Double.valueOf(userInfo.crediteNum)));
			return contentView;
		}
	};

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

	/**
	 * Uses the same "userList" key that onCreate reads, so the two must change together.
	 */
	public static void startThisActivity(Context context, ArrayList<InviteUserInfo> userList) {
		Intent intent = new Intent(context, InviteChildListActivity.class);
		intent.putExtra("userList", userList);
		context.startActivity(intent);
	}
}
