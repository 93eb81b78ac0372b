/*
 * Shows a sample receipt image scaled to the screen width and lets the user start taking a receipt
 * photo for a given brand and shop. startActivity passes the shop and brand as serializable
 * extras, init reads them back, and onClick hands them to TakePicActivity. When the photo activity
 * returns RESULT_OK, this screen also returns RESULT_OK and finishes, so its own caller sees
 * success.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.ui.wallet.TakePicActivity;

public class ScanRecieptExample extends BaseActivity implements  View.OnClickListener
{

	/**
	 * Request code for the photo activity, checked again in onActivityResult.
	 */
	private static final int KEY_SCAN_TAKEPIC = 12;
	ScanBrandInfo currentBrandInfo;
	ShopBaseInfo shop;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_example);
		init();
	}

	private void init() {
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		currentBrandInfo = (ScanBrandInfo) getIntent().getSerializableExtra("brand");
		shop = (ShopBaseInfo) getIntent().getSerializableExtra("shop");

		View iv = findViewById(R.id.iv_example_bg);
		// The bitmap is decoded only to read its size and is recycled straight away.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scan_example);
		int bgh = b.getHeight();
		int bgw = b.getWidth();
		b.recycle();

		// Height-to-width ratio; for example, a 1200-high, 800-wide image gives 1.5, so a
		// 1080-pixel-wide screen gets a 1620-pixel-high view.
		float scan = (float)bgh/bgw;
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		llp.width = Global.screenWidth;
		llp.height = (int) (Global.screenWidth*scan);
		iv.setLayoutParams(llp);

		findViewById(R.id.start_takepic_bt).setOnClickListener(this);
		findViewById(R.id.titleTextView).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.titleTextView)).setText("拍小票范例");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_takepic_bt:
			TakePicActivity.startTakePic(this, currentBrandInfo, shop, KEY_SCAN_TAKEPIC);
			break;
		case R.id.include_backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The context is cast to Activity, so it must be one; code comes back as the requestCode of
	 * the caller's onActivityResult.
	 */
	public static void startActivity(Context context,ShopBaseInfo shop,ScanBrandInfo brand,int code){
		Intent intent = new Intent(context,ScanRecieptExample.class);
		intent.putExtra("shop", shop);
		intent.putExtra("brand", brand);
		((Activity)context).startActivityForResult(intent, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case KEY_SCAN_TAKEPIC:
			// Any other result code leaves this screen open so the user can try again.
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
}
