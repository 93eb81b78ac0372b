/*
 * Lets the user pick receipt photos from the gallery, shows them as square thumbnails in a grid,
 * and hands compressed copies to the receipt editing screen. recInfos holds the chosen images
 * followed by a placeholder entry with id -1 that acts as the add button, so a size above 1 means
 * at least one photo. Picking inserts an image before the placeholder, and tapping a thumbnail
 * removes it. Submit compresses the source paths on a background thread, then updateHandler opens
 * EditRecieptActivity, whose RESULT_OK is passed back to the caller.
 */
package com.belnenia.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.FileUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

import java.util.ArrayList;

/**
 * 上传小票
 */
public class LocalReceiptActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code for EditRecieptActivity; the gallery pick uses the literal 223.
	 */
	private static int CODE_SAVE_REC = 224;
	GridView gv;
	RecPicListAdapter adapter;
	/** 选中小票数组信息 */
	private ArrayList<RecPicInfo> recInfos = new ArrayList<RecPicInfo>();
	// 选择的品牌
	private ScanBrandInfo brand;
	// 选择的门店
	private ShopBaseInfo shop;
	private int itemHeight = 0;
	private int margin = DensityUtil.dip2px(10);

	/**
	 * One grid entry: id -1 marks the add placeholder, path feeds the thumbnail, and srcPath is
	 * what submit compresses.
	 */
	public class RecPicInfo{
		/** 图片索引 */
		public int id = -1;
		/** 路径 */
		public String path;
		public String srcPath;
		public boolean ischecked = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_rec);
		init();
	}

	private void init(){
		brand = (ScanBrandInfo)getIntent().getSerializableExtra("brand");
		shop = (ShopBaseInfo)getIntent().getSerializableExtra("shop");
		gv = (GridView) findViewById(R.id.local_gd);
		findViewById(R.id.submitBtn).setOnClickListener(this);
		adapter = new RecPicListAdapter();
		gv.setAdapter(adapter);
		initData();
		findViewById(R.id.include_top_back).setOnClickListener(this);
		((TextView)findViewById(R.id.include_top_title)).setText("选择小票图片");
	}

	
	 public static void startLocalRecActvity(Activity context,ScanBrandInfo brand,ShopBaseInfo shop,int requestCode){
		 Intent it = new Intent(context,LocalReceiptActivity.class);
		 it.putExtra("brand", brand);
		 it.putExtra("shop", shop);
		 context.startActivityForResult(it, requestCode);
	 }

	private void initData(){
		recInfos.clear();
		addAddBt();
		// Width left after two 15dp side paddings and four 10dp gaps, split into five squares; for
		// example, 1080px at density 3 gives (1080 - 90 - 120) / 5 = 174px.
		itemHeight = (Global.screenWidth-DensityUtil.dip2px(15)*2-DensityUtil.dip2px(10)*4)/5;
	}
	
	/**
	 * 添加添加按钮
	 */
	private void addAddBt(){
		RecPicInfo info = new RecPicInfo();
		info.id = -1;
		recInfos.add(info);
	}
	
	private void add(){
		Intent it =  new Intent(Intent.ACTION_PICK);  
		it.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		startActivityForResult(it, 223);
	}
	
	/**
	 * Paths of the compressed copies from the latest submit, filled on the worker thread and read
	 * by updateHandler.
	 */
	ArrayList<String> pics = new ArrayList<String>();
	/**
	 * 添加文件到列表
	 * @param path
	 */
	private void addToList(String path){
		// Keeps the placeholder last: it is removed, the new image is appended with id equal to
		// the old size, and the placeholder is re-appended, so [add] becomes [image id 1, add].
		// remove never sees an empty list because the placeholder is always present.
		if(recInfos != null){
			int recLen =recInfos.size();
			
			recInfos.remove(recLen-1);
			RecPicInfo in = new RecPicInfo();
			in.id = recLen;
			in.path = path;
			in.srcPath = path;
			recInfos.add(in);
			addAddBt();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private Bitmap getSmallBs(String path){
		return FileUtil.getThumBitmap(path, itemHeight);
	}
	
	public class RecTemp{
		ImageView picIv;
	}
	
	public class RecPicListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return recInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return recInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int pos, View convertView, ViewGroup parent) {
			RecTemp temp;
			if (convertView != null && convertView.getTag() == null) {
				temp = (RecTemp) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(LocalReceiptActivity.this).inflate(R.layout.item_recpic, null);
				temp = new RecTemp();
				temp.picIv = (ImageView) convertView.findViewById(R.id.item_rec);
				convertView.setTag(temp);
			}
			// Each bind resizes the image to an itemHeight square with 10dp margins on every side.
			LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams)temp.picIv.getLayoutParams();
			itemLp.width = itemHeight;
			itemLp.height = itemHeight;
			itemLp.leftMargin = margin;
			itemLp.rightMargin = margin;
			itemLp.topMargin = margin;
			itemLp.bottomMargin = margin;
			temp.picIv.setLayoutParams(itemLp);
			
			// The placeholder shows the add icon as its background; photos are decoded to a
			// thumbnail on the UI thread at every bind.
			if(recInfos.get(pos).id == -1){
				temp.picIv.setBackgroundResource(R.drawable.icon_fang_add);
			}else{
				final Bitmap bd = getSmallBs(recInfos.get(pos).path);
				if(bd != null){
					temp.picIv.setImageBitmap(bd);
				}
			}
			temp.picIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the placeholder opens the gallery; tapping a photo drops it from the
					// list without confirmation.
					if(recInfos.get(pos).id == -1){
						//添加
						add();
					}else{
						recInfos.remove(pos);
						adapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 223){
			 if(resultCode == RESULT_OK && data != null){
				 Uri uri = data.getData();  
				 if(uri != null){
					 String fpath = Utils.getFilePath(this,uri);
					 if(fpath != null && !"".equals(fpath)){
						 // The full image is decoded only to confirm the file is a readable
						 // bitmap, then recycled; the list keeps just the path.
						 Bitmap sb = BitmapFactory.decodeFile(fpath);
						 if(sb != null){
							 addToList(fpath);
						 }
						 if(sb !=null )sb.recycle();
					 }
				 }
			 }
		}else if(requestCode == CODE_SAVE_REC){
			// After editing, success is passed back and this screen closes; any other result sets
			// RESULT_CANCELED but leaves the picker open.
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}else{
				setResult(RESULT_CANCELED);
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there, which is how the
	 * worker hands control back to dismiss the dialog and navigate.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//更新界面
			dismissDialog();
			if(pics != null && pics.size()>0){
				EditRecieptActivity.startThisActivity(LocalReceiptActivity.this, brand, pics, shop, CODE_SAVE_REC);
			}else{
				ToastUtil.showShort("请先提交小票！");
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later callbacks check recInfos for null because it is released here.
		if(recInfos != null){
			recInfos.clear();
			recInfos = null;
		}
	}
	Dialog stopDialog = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submitBtn://提交
				if(recInfos != null && recInfos.size() > 1){
					showProgressDialog("请稍候...");
					// 重新提交时不保留上一次压缩的图片
					pics.clear();
					// Compression iterates a snapshot, so changes to recInfos during the work do
					// not affect the loop; the placeholder is skipped because its srcPath is null.
					final ArrayList<RecPicInfo> toCompress = new ArrayList<RecPicInfo>(recInfos);
					new Thread(){
						public void run(){
							for(RecPicInfo info : toCompress){
								String srcString = info.srcPath;
								if(srcString != null && !"".equals(srcString)){
									// Paths that FileUtil.getComp cannot produce are left out
									// rather than failing the submit.
									String src = FileUtil.getComp(srcString,640);
									if(src != null && !"".equals(src)){
										pics.add(src);
									}
								}
							}
							updateHandler.sendEmptyMessage(1);
						}
					}.start();
				}else{
					ToastUtil.showShort("请先提交小票！");
				}
				break;
			case R.id.include_top_back:
				onBackPressed();
				break;
		}
	}

	
	@Override
	public void onBackPressed() {
		// Asks for confirmation only when photos have been added, because leaving discards them.
		if(recInfos != null && recInfos.size()>1){
			stopDialog = OptionDialog.showSingleDialog(this, null, "离开本界面会放弃已添加的内容！", "留下", "离开", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopDialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopDialog.dismiss();
					finish();
				}
			});
		}else{
			finish();
		}
	}
	

}
