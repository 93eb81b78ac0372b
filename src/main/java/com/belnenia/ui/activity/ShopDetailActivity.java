/*
 * Shows one shop's details, fetched from the server by the shop id in the launching intent, and
 * lets the user favorite, share or jump to the related brand, mall or map screens. initView reads
 * the id, binds the views and starts the detail request. Every server reply comes back through
 * onSuccessful or onNetError, and the token tells the request apart. A good detail reply is drawn
 * by initData and its raw data is saved under a per-shop cache key; initData falls back to that
 * cache when it gets no shop. Favorite changes change local state only after the server confirms
 * them, and the back action returns a flag that records them.
 */
package com.belnenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.Discount;
import com.belnenia.entity.ShopDetailInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.ShopDetailInfoParser;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.map.GetShopByBrandMapActivity;
import com.belnenia.ui.map.PageDetailMapFragment;
import com.belnenia.ui.view.BigGvipDialog;
import com.belnenia.ui.view.DiscountCommonView;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener,UICallBack{
	/**
	 * Tokens sent with each request and switched on in onSuccessful and onNetError to tell which
	 * request answered.
	 */
	private static final int GET_SHOP_DETAIL = 564;
	private static final int BRAND_FAVORITE_ADD = 565;
	private static final int BRAND_FAVORITE_DEL = 566;
	
	private long shopid;
	ImageView btn_TopLike;
	ImageView btn_TopShare;
	ShopDetailInfo shopDetailInfo;
	private ImageView logoIv;
	private TextView shopTitleTv;
	private TextView locationTv;
	private TextView distanceTv;
	private TextView shopTelTv;
	private TextView brandNameTextView;
	private TextView mallNameTextView;
	private TextView allShopTextView;
	PageDetailMapFragment mapFragment;
	View contentView;
	View errorLayout,retryBtn;
	/**
	 * Flipped on each confirmed favorite add or remove, so two toggles leave it false again;
	 * onBackPressed returns it to the caller.
	 */
	private boolean isChanged=false;
	/**
	 * Per-shop cache key, for example shopid 42 gives "shop_detail_42"; responses save here and
	 * initData reads it back.
	 */
	private String cacheKey="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_shop_info);
		initView();
	}
	
	private void initView() {
		shopid = getIntent().getLongExtra("shopid", 0);
		// A missing extra reads as 0, so a launch without a positive id closes at once with no
		// views bound and no request sent.
		if(shopid<=0){
			finish();
		}else{
			cacheKey="shop_detail_"+shopid;
			initTop();
			// The map fragment comes from the layout and must be looked up before initData calls
			// setLogoView on it.
			mapFragment=(PageDetailMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapFragment);
			httpGetShopDetail();
		}
	}
	
	private void initTop(){
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.titleTextView)).setText("门店");
		btn_TopShare=(ImageView)findViewById(R.id.include_top_r2);
		btn_TopShare.setVisibility(View.VISIBLE);
		btn_TopShare.setOnClickListener(this);
		btn_TopLike=(ImageView)findViewById(R.id.include_top_r1);
		btn_TopLike.setVisibility(View.VISIBLE);
		btn_TopLike.setOnClickListener(this);
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		
		shopTitleTv=(TextView)findViewById(R.id.shop_detail_name);
		shopTelTv=(TextView)findViewById(R.id.shop_detail_tel);
		locationTv=(TextView)findViewById(R.id.shop_detail_location);
		distanceTv=(TextView)findViewById(R.id.shop_detail_distance);
		logoIv=(ImageView)findViewById(R.id.brand_detail_logo);
		
		brandNameTextView=(TextView)findViewById(R.id.brandNameTextView);
		mallNameTextView=(TextView)findViewById(R.id.mallNameTextView);
		allShopTextView=(TextView)findViewById(R.id.allShopTextView);
		
		contentView=findViewById(R.id.shop_root);
		brandNameTextView.setOnClickListener(this);
		mallNameTextView.setOnClickListener(this);
		allShopTextView.setOnClickListener(this);
	}
	
	private void httpGetShopDetail(){
		// This dialog is dismissed at the start of both onSuccessful and onNetError, whatever the
		// token.
		showProgressDialog("正在加载...",true);
		GApp.instance().getWtHttpManager().getShopDetail(this, shopid, GET_SHOP_DETAIL);
	}
	
	/**
	 * With a shop, binds every view and the map; with null, parses the cached JSON and calls
	 * itself once with the parsed shop, and does nothing if the cache is empty or yields no shop.
	 */
	private void initData(ShopDetailInfo shopDetailInfo){
		if(shopDetailInfo!=null){
			contentView.setVisibility(View.VISIBLE);
			this.shopDetailInfo=null;
			this.shopDetailInfo=shopDetailInfo;
			if(this.shopDetailInfo.brandObj!=null){
				ImageLoader.getInstance().displayImage(this.shopDetailInfo.brandObj.logo, logoIv);
			}
			shopTitleTv.setText(shopDetailInfo.shopName);
			if(shopDetailInfo.shopTel!=null&&!"".equals(shopDetailInfo.shopTel)){
				shopTelTv.setText(this.shopDetailInfo.shopTel);
				shopTelTv.setVisibility(View.VISIBLE);
			}else{
				shopTelTv.setVisibility(View.GONE);
			}
			locationTv.setText(this.shopDetailInfo.shopAddress);
			if(shopDetailInfo.brandObj!=null){
				// Divides the distance by 1000 and keeps at most one decimal, for example 1234
				// becomes "1.2"; it is only written when the shop has a brand.
				String disStr=new DecimalFormat("###.#").format((shopDetailInfo.shopDistance/1000.0));
				distanceTv.setText(disStr+"公里");
			}
			setFavoriteBtn(this.shopDetailInfo.favorite);
			if(shopDetailInfo.mallName==null||"".equals(shopDetailInfo.mallName)){
				mallNameTextView.setText("暂无商场信息");
			}else{
				mallNameTextView.setText(shopDetailInfo.mallName);
			}
			if(shopDetailInfo.brandObj!=null){
				brandNameTextView.setText(this.shopDetailInfo.brandObj.brandName);
			}
			// setDiscount reads the field, so it must run after the field is assigned above.
			setDiscount();
			
			// A shop without a brand shows its place on the map with no logo.
			mapFragment.setLogoView(this.shopDetailInfo.shopLat, this.shopDetailInfo.shopLng, this.shopDetailInfo.brandObj!=null?this.shopDetailInfo.brandObj.logo:"",this.shopDetailInfo.indoor);
		}else{
			// Reached when no shop was supplied, so earlier cached data can still fill the screen.
			ShopDetailInfoParser parser=new ShopDetailInfoParser();
			String json=CacheFileUtil.getCacheSync(cacheKey);
			if(json!=null&&!StringUtil.isEmptyString(json)){
				parser.parser(json);
				if(parser.shopDetailInfo!=null){
					initData(parser.shopDetailInfo);
				}
			}
		}
	}
	
	private void setDiscount(){
		// The discount list and its listener are set up only for a shop with a brand; the listener
		// reads the brand again when it is clicked.
		if(shopDetailInfo!=null&&shopDetailInfo.brandObj!=null){
			DiscountCommonView discountCommonView=(DiscountCommonView)findViewById(R.id.discountCommonView);
			discountCommonView.refreshList(shopDetailInfo.brandObj.getAllDiscount());
			discountCommonView.setOnDiscountListener(new DiscountCommonView.OnDiscountListener() {
				
				@Override
				public void onScanClick(Discount d, int position) {
					ScanBrandListActivity.startThisActivity(ShopDetailActivity.this, shopDetailInfo.brandObj.brandId,-1);
				}
				
				@Override
				public void onItemSelected(Discount d, int position) {
				}
				
				@Override
				public void onGvipClick(Discount d, int position) {
					// A click toggles the dialog while logged in; otherwise it opens the login
					// screen with RESULT_LOGIN.
					if(GApp.instance().isLogin()){
						if(gvipDialog!=null&&gvipDialog.isShowing()){
							dismissBigGvipDialog();
						}else{
							showBigGvipDialog();
						}
					}else{
						LoginActivity.startLoginActivity(ShopDetailActivity.this, RESULT_LOGIN);
					}
					
				}
			});
		}
		
	}
	
	/**
	 * Built on first use and then reused, so it keeps the brand name and info it was created with.
	 */
	private BigGvipDialog gvipDialog=null;
	private int RESULT_LOGIN=23;
	private void showBigGvipDialog(){
		Log.i("tag",""+shopDetailInfo.brandObj.gvipInfo);
		BrandBaseInfo binfo=shopDetailInfo.brandObj;
		Log.i("tag",""+shopDetailInfo.gvipInfo);
		if(gvipDialog==null){
			gvipDialog=new BigGvipDialog(ShopDetailActivity.this, shopDetailInfo.brandObj.brandName,shopDetailInfo.gvipInfo);
		}
		if(!gvipDialog.isShowing()){
			gvipDialog.show();
		}
	}
	
	private void dismissBigGvipDialog(){
		if(gvipDialog!=null){
			gvipDialog.dismiss();
		}
	}
	
	
	/**
	 * A value of 1 shows the filled heart; any other value shows the plain one.
	 */
	private void setFavoriteBtn(int favorite){
		btn_TopLike.setImageResource(favorite==1?R.drawable.taoxin_pink:R.drawable.taoxin);
	}
	
	private void setFavorite(long brandid,int state){
		// State 1 adds and any other value removes, and the token chosen here decides which branch
		// of onSuccessful handles the reply; callers pass the shop id.
		GApp.instance().getWtHttpManager().setShopFavorite(this, brandid,state, state==1?BRAND_FAVORITE_ADD:BRAND_FAVORITE_DEL);
	}
	
	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK and carries isChanged, so the caller can tell if the favorite
		// changed.
		Intent it=new Intent();
		it.putExtra("isChanged", isChanged);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.brandNameTextView:
				BrandDetailActivity.startBrandDetailActivity(this, shopDetailInfo.brandObj.brandId);
				break;
			case R.id.mallNameTextView:
				// Opens the mall only when the shop has a positive mall id and a non-null name.
				if(shopDetailInfo!=null&&shopDetailInfo.mallId>0&&shopDetailInfo.mallName!=null){
					MallDetailActivity.startMallDetailActivity(this,shopDetailInfo.mallId);
				}
				break;
			case R.id.allShopTextView:
				Intent it=new Intent(this,GetShopByBrandMapActivity.class);
				// Opens the brand's shop map only for a positive brand id; otherwise the intent is
				// dropped.
				if(shopDetailInfo!=null&&shopDetailInfo.brandObj!=null&&shopDetailInfo.brandObj.brandId>0L){
					it.putExtra("brandId", shopDetailInfo.brandObj.brandId);
					startActivity(it);
				}
				break;
			case R.id.retryBtn:
				// retryBtn gets its listener only in setErrorLayout, so this case fires after a
				// failed first load.
				errorLayout.setVisibility(View.GONE);
				httpGetShopDetail();
				break;
			case R.id.include_backBtn:
				onBackPressed();
				break;
			case R.id.include_top_r1://收藏
				if(GApp.instance().isLogin()){
					if(shopDetailInfo!=null){
						// The request follows the current value, but the value itself changes only
						// when the server confirms.
						if(shopDetailInfo.favorite==1){//已收藏->取消收藏
							showProgressDialog("正在取消收藏中~");
							setFavorite(shopDetailInfo.shopId, 0);
						}else{//未收藏->收藏
							showProgressDialog("正在努力收藏中~");
							setFavorite(shopDetailInfo.shopId, 1);
						}
					}
				}else{
					LoginActivity.startLoginActivity(this, RESULT_LOGIN);
				}
				break;
			case R.id.include_top_r2://分享
				if(shopDetailInfo==null){
					break;
				}
				ShareHelper.instance().showShare(this, new ShareContentCustomizeCallback() {
					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						paramsToShare.setTitle("美衣地图-"+shopDetailInfo.shopName);
						// Prefers a copy of the logo from the image loader's disk cache, falls
						// back to the logo URL, and sends no image for a shop without a brand.
						File imgFile=shopDetailInfo.brandObj==null?null:ImageLoader.getInstance().getDiskCache().get(shopDetailInfo.brandObj.logo);
						if(imgFile!=null&&imgFile.exists()){
							paramsToShare.setImagePath(Utils.copyFileTo(imgFile));
						}else if(shopDetailInfo.brandObj!=null){
							paramsToShare.setImageUrl(shopDetailInfo.brandObj.logo);
						}
						paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
						paramsToShare.setUrl((shopDetailInfo.shareUrl));
						paramsToShare.setTitleUrl(shopDetailInfo.shareUrl);
						// Weibo text carries the share link inline; other platforms get it only
						// through the URL fields.
						if(SinaWeibo.NAME.equals(platform.getName())){
							paramsToShare.setText("#美衣地图#了解品牌:["+shopDetailInfo.shopName+"],"+getResources().getString(R.string.share_text_suffix)+" "+shopDetailInfo.shareUrl);
						}else{
							paramsToShare.setText("了解品牌:["+shopDetailInfo.shopName+"],美衣地图－"+getResources().getString(R.string.share_text_suffix));
						}
					}
				});
				break;
		}
	}
	
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
			case GET_SHOP_DETAIL:
				// A successful reply is drawn first and then its raw data is cached under cacheKey
				// for later fallbacks.
				if(resultData!=null&&ResultData.hasSuccess(resultData)){
					ShopDetailInfoParser parser=(ShopDetailInfoParser)resultData.inflater();
					if(parser!=null){
						initData(parser.shopDetailInfo);
						CacheFileUtil.saveCache(cacheKey, resultData.getDataStr());
					}
				}else if(resultData!=null&&resultData.code==30002){
					ToastUtil.showLong(resultData.messageDes);
					finish();
				}else{
					finish();
				}
				break;
			case BRAND_FAVORITE_ADD://门店收藏
				if(resultData==null||!ResultData.hasSuccess(resultData)){
					ToastUtil.showShort("操作失败，请稍候重试");
					break;
				}
				// Local favorite state and the heart icon change only here, after the server
				// confirms.
				shopDetailInfo.favorite=1;
				setFavoriteBtn(shopDetailInfo.favorite);
				ToastUtil.showShort("收藏成功~");
				isChanged=!isChanged;
				break;
			case BRAND_FAVORITE_DEL://门店取消收藏
				if(resultData==null||!ResultData.hasSuccess(resultData)){
					ToastUtil.showShort("操作失败，请稍候重试");
					break;
				}
				shopDetailInfo.favorite=0;
				setFavoriteBtn(shopDetailInfo.favorite);
				ToastUtil.showShort("已取消收藏~");
				isChanged=!isChanged;
				break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		switch (token) {
		case GET_SHOP_DETAIL:
			// The error layout replaces the content only when no shop is shown yet; otherwise the
			// shown data stays and a toast appears.
			if(shopDetailInfo==null){
				setErrorLayout();
			}else{
				ToastUtil.showShort("获取最新数据失败");
			}
			break;
		default://收藏，取消收藏
			ToastUtil.showShort("操作失败，请稍候重试");
			break;
		}
	}

	/**
	 * Looks up the error views on each call, so errorLayout and retryBtn stay null until the first
	 * failure.
	 */
	private void setErrorLayout(){
		errorLayout=findViewById(R.id.errorLayout);
		errorLayout.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		retryBtn=findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
	}
	
	@Override
	public void onCacel(int token) {
		
	}

	/**
	 * The id goes under the "shopid" key that initView reads.
	 */
	public static void startThisActivity(Context c,long sid){
		Intent it=new Intent(c,ShopDetailActivity.class);
		it.putExtra("shopid", sid);
		c.startActivity(it);
	}
	
}
