/*
 * Shows the detail page for one goods item. The page reads the goods id, and an optional look id,
 * from the launching intent, renders any cached detail at once, then requests fresh detail and
 * renders again, caching the raw response under a per-goods key. setData fills the list header
 * (image pager with dot indicator, brand logo, name, price, description, nearest shop, discounts)
 * and hands related goods to the list adapter. Network answers arrive through UICallBack and are
 * routed by ticket to the detail-load, add-favorite or cancel-favorite handling. Clicks open
 * sharing, login, brand, shop, mall and map screens or retry the load, and leaving the page
 * reports whether the favorite state ended up different from the one on entry.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.Discount;
import com.belnenia.entity.GoodsDetailInfo;
import com.belnenia.entity.MapShopInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.GoodsDetailInfoParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.adapter.GoodsDetailListAdapter;
import com.belnenia.ui.map.GetShopByGoodsMapActivity;
import com.belnenia.ui.view.BigGvipDialog;
import com.belnenia.ui.view.DiscountCommonView;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import com.belnenia.util.Utils;

public class GoodsDetailActivity extends BaseActivity implements
        View.OnClickListener, UICallBack {
    /**
     * Request code used when opening the login screen, from both the favorite button and the
     * discount view's membership button; onActivityResult only forwards to the superclass, so
     * returning from login triggers no reload here.
     */
    private static final int RESULT_LOGIN = 0;
    /**
     * Tickets handed to the HTTP manager and echoed back to onSuccessful and onNetError, where a
     * switch on the ticket picks the handler; each request kind needs its own value.
     */
    private static final int GET_GOODS_DETAIL = 1;
    private static final int ADD_GOOD = 2;
    private static final int CANCEL_GOOD = 3;
    /**
     * Read from the launch intent, 0 when absent, and forwarded unchanged with the detail request.
     */
    private long lookId;
    private long goodsId;
    /**
     * Flips on every confirmed favorite add or cancel, so it is true only when the favorite state
     * differs from the one on entry; e.g. add then cancel leaves it false. onBackPressed returns
     * it to the caller.
     */
    private boolean isChanged = false;
    private View backBtn;
    private View shareBtn;
    private ImageView favoriteBtn;
    private ListView listView;
    private View errorLayout;
    private GoodsDetailListAdapter goodsAdapter;
    private ViewPager goodsImageViewPager;
    private LinearLayout indexLayout;
    private ImageView logoImageView;
    private TextView goodsNameTextView;
    private TextView goodsPriceTextView;
    private TextView goodsDescTextView;
    private View nearestShopLayout;
    private TextView shopNameTextView;
    private TextView shopDistanceTextView;
    private TextView shopAddressTextView;
    private TextView shopTelTextView;
    private TextView mallNameTextView;
    private TextView brandNameTextView;
    private TextView allShopTextView;

    /**
     * Last detail rendered, from cache or network; null until the first render, and click handlers
     * check it so that taps before any data arrives are ignored.
     */
    private GoodsDetailInfo goodsDetailInfo;
    private AlertDialog nearShopDialog;
    private MapShopInfo nearMapShopInfo;
    /**
     * Made per item in onCreate by appending goodsId, e.g. goods 42 uses "goodsDetailCache42", so
     * cached responses of different goods do not overwrite each other.
     */
    private String cacheKey = "goodsDetailCache";
    private GoodsImagePagerAdapter imageAdapter;
    /**
     * Created on the first membership tap and reused afterwards.
     */
    private BigGvipDialog gvipDialog = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_goods_detail);
        Intent intent = getIntent();
        // A missing intent or missing goodsId extra leaves goodsId at 0, and the screen closes at
        // once without building views or sending requests.
        if (intent != null) {
            lookId = intent.getLongExtra("lookId", 0);
            goodsId = intent.getLongExtra("goodsId", 0);
        }

        if (goodsId == 0) {
            finish();
        } else {
            // The key must be completed before initData reads the cache and before onSuccessful
            // writes it.
            cacheKey += goodsId;
            initView();
            initData();
        }

    }

    private void initView() {
        backBtn = findViewById(R.id.backBtn);
        shareBtn = findViewById(R.id.shareBtn);
        favoriteBtn = (ImageView) findViewById(R.id.favoriteBtn);
        listView = (ListView) findViewById(R.id.listView);
        errorLayout = findViewById(R.id.errorLayout);
        goodsAdapter = new GoodsDetailListAdapter(this);
        View headView = LayoutInflater.from(this).inflate(
                R.layout.activity_goods_detail_top, null);
        // The header holds the image pager and every detail view, so they scroll together with the
        // related-goods rows; older Android versions require ListView headers and footers to be
        // added before setAdapter.
        listView.addHeaderView(headView);
        // A 25dp-tall empty footer leaves space below the last row.
        View bottomFillView = new View(this);
        bottomFillView.setLayoutParams(new AbsListView.LayoutParams(0, Utils.dipToPx(this,
                25)));
        listView.addFooterView(bottomFillView);
        listView.setAdapter(goodsAdapter);

        // headview
        goodsImageViewPager = (ViewPager) headView
                .findViewById(R.id.goodsImageViewPager);
        indexLayout = (LinearLayout) headView.findViewById(R.id.indexLayout);
        logoImageView = (ImageView) headView.findViewById(R.id.logoImageView);
        goodsNameTextView = (TextView) headView
                .findViewById(R.id.goodsNameTextView);
        goodsPriceTextView = (TextView) headView
                .findViewById(R.id.goodsPriceTextView);
        goodsDescTextView = (TextView) headView
                .findViewById(R.id.goodsDescTextView);
        nearestShopLayout = headView.findViewById(R.id.nearestShopLayout);
        shopNameTextView = (TextView) headView
                .findViewById(R.id.shopNameTextView);
        shopDistanceTextView = (TextView) headView
                .findViewById(R.id.shopDistanceTextView);
        shopAddressTextView = (TextView) headView
                .findViewById(R.id.shopAddressTextView);
        shopTelTextView = (TextView) headView.findViewById(R.id.shopTelTextView);
        mallNameTextView = (TextView) headView
                .findViewById(R.id.mallNameTextView);
        brandNameTextView = (TextView) headView
                .findViewById(R.id.brandNameTextView);
        allShopTextView = (TextView) headView.findViewById(R.id.allShopTextView);

        imageAdapter = new GoodsImagePagerAdapter();
        goodsImageViewPager.setAdapter(imageAdapter);
        // Keeps the dot indicator in step with the page the user swipes to.
        goodsImageViewPager.setOnPageChangeListener(pageChangeLisnter);

        nearestShopLayout.setOnClickListener(this);
        mallNameTextView.setOnClickListener(this);
        brandNameTextView.setOnClickListener(this);
        allShopTextView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        // The retry button sits in the error layout rather than the header, so it is looked up on
        // the activity.
        findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    private void initData() {
        // The dialog closes either when cached content is rendered or when any network callback
        // arrives.
        showProgressDialog("加载数据,请稍候...", true);

        // 获取数据缓存
        CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String content) {
                if (!StringUtil.isEmptyString(content)) {
                    GoodsDetailInfoParser parser = new GoodsDetailInfoParser();
                    parser.parser(content);
                    if (parser.goodsDetailInfo != null) {
                        setData(parser.goodsDetailInfo);
                        dismissDialog();
                    }
                }
            }
        });

        // Runs even after a cache hit; its result re-renders the page and replaces the cache.
        getGoodsData();
    }

    /**
     * Called once for cached data and again for the network response, so every view it touches is
     * reset rather than added to: dots are rebuilt, texts replaced and visibility set in both
     * directions.
     */
    private void setData(GoodsDetailInfo info) {
        goodsDetailInfo = info;

        // 图片
        if (info.goodsImageList != null) {
            initIndexLayout(info.goodsImageList.size());
        }
        // A null image list becomes an empty list, so the pager drops the previous images and
        // shows no pages.
        imageAdapter.refreshList(info.goodsImageList != null ? info.goodsImageList
                : new ArrayList<String>());
        // Returns to the first image, matching the first dot that initIndexLayout marks as
        // selected.
        goodsImageViewPager.setCurrentItem(0);

        // 详细信息
        ImageLoader.getInstance()
                .displayImage(
                        info.brand.logo,
                        logoImageView,
                        GApp.instance().getRoundDisplayImageOptions(10));
        goodsNameTextView.setText(info.name);
        goodsPriceTextView.setText("￥" + info.price);
        // Joins the non-empty description lines, each followed by a newline; e.g. ["Cotton", "",
        // "Slim fit"] gives "Cotton\nSlim fit\n".
        StringBuffer desc = new StringBuffer();
        for (String text : info.descStrs) {
            if (!StringUtil.isEmptyString(text)) {
                desc.append(text + "\n");
            }
        }
        goodsDescTextView.setText(desc.toString());
        // 最近门店
        if (info.nearestShop != null) {
            ShopBaseInfo shopBaseInfo = info.nearestShop;
            nearestShopLayout.setVisibility(View.VISIBLE);
            shopNameTextView.setText(shopBaseInfo.shopName);
            // Distance arrives in meters and is shown in kilometers with at most one decimal and
            // no trailing zero: 1234 becomes "1.2", 3000 becomes "3".
            DecimalFormat df = new DecimalFormat("###.#");
            String distance = df.format(shopBaseInfo.shopDistance / 1000.0);
            shopDistanceTextView.setText(distance + "公里");
            if (!StringUtil.isEmptyString(shopBaseInfo.shopAddress)) {
                shopAddressTextView.setVisibility(View.VISIBLE);
                shopAddressTextView.setText(shopBaseInfo.shopAddress);
            } else {
                shopAddressTextView.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmptyString(shopBaseInfo.shopTel)) {
                shopTelTextView.setVisibility(View.VISIBLE);
                shopTelTextView.setText(shopBaseInfo.shopTel);
            } else {
                shopTelTextView.setVisibility(View.GONE);
            }
            // The brand name is written only in this branch, that is when a nearest shop exists.
            brandNameTextView.setText(info.brand.brandName);
        } else {
            nearestShopLayout.setVisibility(View.GONE);
        }

        // setDiscount reads goodsDetailInfo, so it must run after the field is assigned at the top
        // of this method.
        setDiscount();

        // The related lists reach the adapter only when at least one is non-empty; otherwise the
        // adapter keeps the rows it already had.
        if (info.relaLookGoods.size() > 0 || info.relaCategoryGoods.size() > 0) {
            goodsAdapter.refreshView(info.relaLookGoods, info.relaCategoryGoods);
        }
        // A favorite value of 1 shows the filled icon; any other value shows the outline icon.
        setFavoriteBtn(info.favorite);
    }

    /**
     * Rebuilds the indicator with one dot per image, the first selected and each at least 15dp
     * wide; with zero or one image the layout stays empty, so a single picture shows no dots.
     */
    private void initIndexLayout(int num) {
        indexLayout.removeAllViews();
        if (num > 1) {
            for (int i = 0; i < num; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (i == 0) {
                    imageView
                            .setImageResource(R.drawable.discovery_scene_index_selected);
                } else {
                    imageView
                            .setImageResource(R.drawable.discovery_scene_index_unselect);
                }
                int width = Utils.dipToPx(this, 15);
                imageView.setMinimumWidth(width);
                indexLayout.addView(imageView);
            }
        }
    }

    /**
     * Marks the dot at index state as selected and all others as unselected; when state is not a
     * valid dot index, e.g. no dots exist, nothing changes.
     */
    private void setIndexLayoutState(int state) {
        if (indexLayout.getChildCount() > state) {
            for (int i = 0; i < indexLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) indexLayout.getChildAt(i);
                if (state == i) {
                    imageView
                            .setImageResource(R.drawable.discovery_scene_index_selected);
                } else {
                    imageView
                            .setImageResource(R.drawable.discovery_scene_index_unselect);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeLisnter = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            setIndexLayoutState(arg0);
        }
    };

    /**
     * Pager adapter over image URLs with one full-size progress image view per page; tapping a
     * page opens the full-screen photo viewer at that position with the whole list.
     */
    public class GoodsImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> imageList = new ArrayList<String>();

        /**
         * Builds the page view, starts the image load with the view's own progress listener so the
         * view can show loading progress, and adds it to the container; the returned view is also
         * the key compared in isViewFromObject.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            ProgressImageView imageView = new ProgressImageView(
                    GoodsDetailActivity.this);
            imageView.setProgressColor(getResources().getColor(
                    R.color.image_default_bg));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            ImageLoader.getInstance()
                    .displayImage(imageList.get(position), imageView, null, null,
                            imageView.getImageProgressListener());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so each page opens the viewer at its own
                    // index.
                    BigPhotoActivity.startBigPhotoActivity(
                            GoodsDetailActivity.this, imageList, position);
                }
            });
            return imageView;
        }

        public int getCount() {
            return imageList.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            if (getCount() > 1) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Keeps the given list reference, then notifies so the ViewPager asks for the new count
         * and rebuilds its pages.
         */
        public void refreshList(ArrayList<String> images) {
            this.imageList = images;
            notifyDataSetChanged();
        }
    }

    /**
     * Fills the discount view with every discount of the loaded goods and wires its three
     * callbacks; selecting an item does nothing here.
     */
    private void setDiscount() {
        if (goodsDetailInfo != null) {
            DiscountCommonView view = (DiscountCommonView) findViewById(R.id.discountCommonView);
            ArrayList<Discount> list = goodsDetailInfo.getAllDiscount();
            view.refreshList(list);
            view.setOnDiscountListener(new DiscountCommonView.OnDiscountListener() {
                @Override
                public void onItemSelected(Discount d, int pos) {

                }

                @Override
                public void onScanClick(Discount d, int pos) {
                    // Opens the scan screen for this goods' brand, passing -1 as the last
                    // argument.
                    ScanBrandListActivity.startThisActivity(
                            GoodsDetailActivity.this,
                            goodsDetailInfo.brand.brandId, -1);

                }

                @Override
                public void onGvipClick(Discount d, int pos) {
                    // When logged in, a membership tap toggles the large membership dialog; when
                    // logged out, it opens login instead.
                    if (GApp.instance().isLogin()) {
                        if (gvipDialog != null && gvipDialog.isShowing()) {
                            dismissBigGvipDialog();
                        } else {
                            showBigGvipDialog();
                        }
                    } else {
                        LoginActivity.startLoginActivity(
                                GoodsDetailActivity.this, RESULT_LOGIN);
                    }
                }
            });
        }
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        // The white background hides the content that sits behind the error view.
        errorLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void showContentLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    private void showBigGvipDialog() {
        if (gvipDialog == null) {
            // Built from the brand name and membership info current at the first tap; later data
            // refreshes do not rebuild it.
            gvipDialog = new BigGvipDialog(this,
                    goodsDetailInfo.brand.brandName, goodsDetailInfo.gvipInfo);
        }
        if (!gvipDialog.isShowing()) {
            gvipDialog.show();
        }
    }

    private void dismissBigGvipDialog() {
        if (gvipDialog != null) {
            gvipDialog.dismiss();
        }
    }

    /**
     * The answer comes back asynchronously through onSuccessful or onNetError with the
     * GET_GOODS_DETAIL ticket.
     */
    private void getGoodsData() {
        GApp.instance().getWtHttpManager()
                .getGoodsDetail(this, lookId, goodsId, GET_GOODS_DETAIL);
    }

    private void addGood() {
        // The value 1 asks the server to add the favorite and 0 in cancelGood asks it to remove
        // it; the local favorite field changes only once the server confirms, in onSuccessful.
        GApp.instance().getWtHttpManager()
                .setGoodsFavorite(this, goodsId, 1, ADD_GOOD);
    }

    private void cancelGood() {
        GApp.instance().getWtHttpManager()
                .setGoodsFavorite(this, goodsId, 0, CANCEL_GOOD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn: {
            onBackPressed();
            break;
        }
        case R.id.shareBtn: {
            // 分享
            if (goodsDetailInfo != null) {
                // Sharing needs loaded data, because the callback reads the name, images, brand
                // and share URL from goodsDetailInfo when the user picks a platform.
                ShareHelper.instance().showShare(GoodsDetailActivity.this,
                        new ShareContentCustomizeCallback() {

                            @Override
                            public void onShare(Platform platform,
                                    Platform.ShareParams params) {
                                params.setTitle("美衣地图-["
                                        + goodsDetailInfo.name + "]");
                                // With at least one image, the first is attached: a local copy of
                                // the file when ImageLoader already holds it in its disk cache,
                                // otherwise its URL; the webpage share type is set only in this
                                // branch.
                                if (goodsDetailInfo.goodsImageList != null
                                        && goodsDetailInfo.goodsImageList.size() > 0) {
                                    String imageUrl = goodsDetailInfo.goodsImageList
                                            .get(0);
                                    File imageFile = ImageLoader.getInstance()
                                            .getDiskCache()
                                            .get(imageUrl);
                                    if (imageFile != null && imageFile.exists()) {
                                        params.setImagePath(com.belnenia.util.Utils
                                                .copyFileTo(imageFile));
                                    } else {
                                        params.setImageUrl(imageUrl);
                                    }
                                    params.setShareType(Platform.SHARE_WEBPAGE);
                                }
                                params.setUrl(goodsDetailInfo.shareUrl);
                                params.setTitleUrl(goodsDetailInfo.shareUrl);

                                // Sina Weibo gets text starting with a hashtag that ends with the
                                // share URL itself; every other platform gets brand, name and the
                                // suffix string with no URL in the text, leaving the link to the
                                // URL fields set above.
                                String text = "";
                                if (SinaWeibo.NAME.equals(platform.getName())) {
                                    text = "#美衣地图#["
                                            + goodsDetailInfo.brand.brandName
                                            + "]-["
                                            + goodsDetailInfo.name
                                            + "],"
                                            + getResources()
                                                    .getString(
                                                            R.string.share_text_suffix)
                                            + " " + goodsDetailInfo.shareUrl;
                                } else {
                                    text = "["
                                            + goodsDetailInfo.brand.brandName
                                            + "]-["
                                            + goodsDetailInfo.name
                                            + "],美衣地图-"
                                            + getResources()
                                                    .getString(
                                                            R.string.share_text_suffix);
                                }
                                params.setText(text);
                            }
                        });
            }
            break;
        }
        case R.id.favoriteBtn: {
            if (GApp.instance().isLogin()) {
                // A tap before any data has arrived is ignored.
                if (goodsDetailInfo == null) {
                    break;
                }
                // A favorite value of 0 means not yet favorited, so the tap adds; any other value
                // cancels. The progress dialog closes in the matching network callback.
                if (goodsDetailInfo.favorite == 0) {
                    showProgressDialog("正在努力收藏中~");
                    addGood();
                } else {
                    showProgressDialog("正在取消收藏~");
                    cancelGood();
                }
            } else {
                LoginActivity.startLoginActivity(this, RESULT_LOGIN);
            }
            break;
        }
        case R.id.brandNameTextView: {
            // This and the shop and mall cases act only with loaded data and a positive id;
            // otherwise the tap is ignored.
            if (goodsDetailInfo != null && goodsDetailInfo.brand != null
                    && goodsDetailInfo.brand.brandId > 0) {
                BrandDetailActivity.startBrandDetailActivity(this,
                        goodsDetailInfo.brand.brandId);
            }
            break;
        }
        case R.id.nearestShopLayout: {
            if (goodsDetailInfo != null && goodsDetailInfo.nearestShop != null
                    && goodsDetailInfo.nearestShop.shopId > 0) {
                gotoShop(goodsDetailInfo.nearestShop.shopId);
            }
            break;
        }
        case R.id.mallNameTextView: {
            if (goodsDetailInfo != null && goodsDetailInfo.nearestMall != null
                    && goodsDetailInfo.nearestMall.mallId > 0) {
                MallDetailActivity.startMallDetailActivity(this,
                        goodsDetailInfo.nearestMall.mallId);
            }
            break;
        }
        case R.id.allShopTextView: {
            // 所有门店
            if (goodsDetailInfo != null && goodsDetailInfo.shopCount > 0) {
                gotoMap(goodsDetailInfo.id);
            }
            break;
        }
        case R.id.retryBtn:
            // Hides the error view and repeats the request behind the same progress dialog as the
            // first load.
            showContentLayout();
            showProgressDialog("加载数据,请稍候...", true);
            getGoodsData();
            break;

        default:
            break;
        }
    }

    private void gotoShop(long shopId) {
        ShopDetailActivity.startThisActivity(this, shopId);
    }

    private void gotoMap(long goodsId) {
        GetShopByGoodsMapActivity.startMapActivity(this, goodsId);
    }

    private void dismissNearShopDialog() {
        if (nearShopDialog != null) {
            nearShopDialog.dismiss();
        }
    }

    private boolean isNearShopTelInited = false;

    /**
     * Shows a call dialog for nearMapShopInfo, built on first use and then reused; without a phone
     * number a short toast is shown instead.
     */
    private void showNearShopDialog() {
        if (nearMapShopInfo != null
                && !StringUtil.isEmptyString(nearMapShopInfo.shopTel)) {
            if (nearShopDialog == null) {
                nearShopDialog = new AlertDialog.Builder(this).create();
                nearShopDialog.setCanceledOnTouchOutside(true);
                nearShopDialog.show();
                Window window = nearShopDialog.getWindow();
                window.setContentView(R.layout.dialog_goods_detail_nearby_shop_tel);
                if (!isNearShopTelInited) {
                    ((TextView) window.findViewById(R.id.shopNameTextView))
                            .setText(nearMapShopInfo.shopName);
                    ((TextView) window.findViewById(R.id.addressTextView))
                            .setText(nearMapShopInfo.shopAddress);
                    ((TextView) window.findViewById(R.id.telTextView))
                            .setText(nearMapShopInfo.shopTel);
                    ((TextView) window.findViewById(R.id.cancelBtn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissNearShopDialog();
                                }
                            });
                    ((TextView) window.findViewById(R.id.okBtn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissNearShopDialog();
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, and Android requires the CALL_PHONE permission for
                                    // it.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL,
                                            Uri.parse("tel:"
                                                    + nearMapShopInfo.shopTel));
                                    startActivity(intent);
                                }
                            });
                    // The dialog is built only once, so its texts keep the values from the first
                    // time it was filled.
                    isNearShopTelInited = true;
                }
            }
            if (!nearShopDialog.isShowing()) {
                nearShopDialog.show();
            }
        } else {
            ToastUtil.showShort("该门店没有电话");
        }
    }

    private void setFavoriteBtn(int favoriteState) {
        favoriteBtn.setImageResource(favoriteState == 1 ? R.drawable.taoxin_pink
                : R.drawable.taoxin);
    }

    @Override
    @Deprecated
    public void onCacel(int ticket) {

    }

    @Override
    public void onSuccessful(ResultData result, int what, int ticket) {
        // Dismissed for every callback, including results that did not succeed.
        dismissDialog();
        // A result that fails this check is dropped without any message.
        if (ResultData.hasSuccess(result)) {
            switch (ticket) {
            case GET_GOODS_DETAIL: {
                GoodsDetailInfoParser parser = (GoodsDetailInfoParser) result.inflater();
                if (parser != null) {
                    setData(parser.goodsDetailInfo);
                    // The raw response is cached only after a successful parse, so the next visit
                    // to this goods renders it at once from initData.
                    CacheFileUtil.saveCache(cacheKey, result.getDataStr());
                }
                break;
            }
            case ADD_GOOD:
                // Local favorite state changes only on server confirmation, which keeps the icon
                // and the isChanged toggle in step with the server.
                goodsDetailInfo.favorite = 1;
                setFavoriteBtn(goodsDetailInfo.favorite);
                ToastUtil.showShort("收藏成功~");
                isChanged = isChanged ? false : true;
                break;
            case CANCEL_GOOD:
                goodsDetailInfo.favorite = 0;
                setFavoriteBtn(goodsDetailInfo.favorite);
                ToastUtil.showShort("已取消收藏~");
                isChanged = isChanged ? false : true;
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onNetError(int rc, String re, int what, int ticket) {
        dismissDialog();
        switch (ticket) {
        case GET_GOODS_DETAIL:
            // With nothing rendered yet, e.g. an empty cache plus a failed first request, the
            // retry error view appears; with cached data on screen, a toast reports the failure
            // and the old content stays.
            if (goodsDetailInfo == null) {
                showErrorLayout();
            } else {
                ToastUtil.showShort("获取最新数据失败");
            }
            break;
        case ADD_GOOD:
            ToastUtil.showShort("收藏失败");
            break;
        case CANCEL_GOOD:
            ToastUtil.showShort("取消收藏失败");
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the on-screen back button end here, always with RESULT_OK and the
        // isChanged flag, so a caller that used startGoodsDetailActivityForResult can tell whether
        // the favorite state changed.
        Intent intent = new Intent();
        intent.putExtra("isChanged", isChanged);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * No lookId is passed, so the detail request sends 0 for it.
     */
    public static void startGoodsDetailActivity(Context context, long goodsId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goodsId", goodsId);
        context.startActivity(intent);
    }

    /**
     * callBack is the request code; the returned intent carries the isChanged extra set in
     * onBackPressed.
     */
    public static void startGoodsDetailActivityForResult(Activity context,
            long goodsId, int callBack) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goodsId", goodsId);
        context.startActivityForResult(intent, callBack);
    }
    
    /**
     * The lookId goes along with goodsId and is forwarded unchanged in the detail request.
     */
    public static void startGoodsDetailActivity(Context context, long lookId, long goodsId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("lookId", lookId);
        intent.putExtra("goodsId", goodsId);
        context.startActivity(intent);
    }
}
