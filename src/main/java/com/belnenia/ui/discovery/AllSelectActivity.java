/*
 * Shows a full-screen preview of the image file whose path arrives in the "path" extra. Cancel
 * closes the screen. Switch hands the same path to the crop screen, and ok hands it to
 * DiscoveryEditActivity; both also close this screen. The decoded bitmap is kept in a field so
 * onDestroy can recycle it.
 */
package com.belnenia.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.ui.view.crop.CropImage;

public class AllSelectActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView pathIv;
	String path = "";
	Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image_all);
		
		initView();
	}

	private void initView() {
		pathIv = (ImageView) findViewById(R.id.iv_showphoto_view_all);
		path = getIntent().getStringExtra("path");
		if(path == null || "".equals(path)){
			finish();
		}
		bitmap = BitmapFactory.decodeFile(path);
		pathIv.setImageBitmap(bitmap);
		
		ImageView cancelBt = (ImageView) findViewById(R.id.bt_editphoto_cancel_all);
		ImageView okBt = (ImageView) findViewById(R.id.bt_editphoto_ok_all);
		ImageView switchBt = (ImageView) findViewById(R.id.bt_editphoto_switch_all);
		cancelBt.setOnClickListener(this);
		okBt.setOnClickListener(this);
		switchBt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_editphoto_cancel_all:
			finish();
			break;
		case R.id.bt_editphoto_switch_all:
			CropImage.startCropActivity(AllSelectActivity.this, path);
			finish();
			break;
		case R.id.bt_editphoto_ok_all:
			Intent editIt = new Intent(AllSelectActivity.this, DiscoveryEditActivity.class);
		    editIt.putExtra("path", path);
		    startActivity(editIt);
		    finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the path string travels in the intent; initView decodes the bitmap again from that
	 * path.
	 */
	public static void startAllSelectPhotoActivity(Context mc, String path){
		Intent goit = new Intent(mc, AllSelectActivity.class);
		goit.putExtra("path", path);
		mc.startActivity(goit);
	}
	
	@Override
    protected void onDestroy() {
		
        // Recycling frees the decoded preview's pixel memory, and nulling the field afterwards
        // keeps later code from touching the recycled bitmap.
        if (bitmap != null) {
        	System.gc();
            bitmap.recycle();
        }
        bitmap = null;
        super.onDestroy();
    }
}
