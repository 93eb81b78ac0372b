/*
 * Previews receipt photos from local file paths in a swipeable pager and lets the user delete
 * photos or go on to editing. The paths, brand and shop come from the launching intent, and the
 * screen closes at once when there are no paths. The page listener keeps currentPosition and the
 * counter in step, and delete removes the photo at currentPosition. Going back returns
 * RESULT_CANCELED when nothing was deleted, otherwise RESULT_OK with the trimmed list. An OK
 * result from the edit screen closes this screen with a "finish" flag.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.ui.view.HackViewPager;
import com.belnenia.ui.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for EditRecieptActivity, matched in onActivityResult.
     */
    private static final int RESULT_EDIT_RECIEPT = 0;
    /**
     * Extra key used both for the incoming paths and for the list returned on back.
     */
    private static String PATHS = "paths";
    private ImageView delBt, okBt;
    private TextView currentTv, totalTv;
    private HackViewPager viewPager;
    private ImagePagerAdapter adapter;
    private int index;
    private ScanBrandInfo brand = null;
    private ShopBaseInfo shop;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    Intent it;
    /**
     * Set on the first deletion; onBackPressed uses it to choose the result.
     */
    private boolean isChange = false;
    /**
     * Index of the page the delete button removes, updated only through setIndexPosition.
     */
    private int currentPosition = 0;
    private ArrayList<String> pathList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        it = getIntent();
        pathList = (ArrayList<String>) it.getSerializableExtra(PATHS);
        brand = (ScanBrandInfo) it.getSerializableExtra("brand");
        shop = (ShopBaseInfo) it.getSerializableExtra("shop");
        // With no paths, the activity finishes before initView, so no views are looked up.
        if (pathList == null || pathList.size() < 1) {
            finish();
            return;
        }
        initView();

    }

    private void initView() {
        currentTv = (TextView) findViewById(R.id.tv_current_pic);
        viewPager = (HackViewPager) findViewById(R.id.viewPager);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeLisnter);
        viewPager.setCurrentItem(index);
        // Called by hand so currentPosition and the counter match the first page shown.
        pageChangeLisnter.onPageSelected(index);

        currentTv.setText("1");
        totalTv = (TextView) findViewById(R.id.tv_total_pic);
        // The total is shown as "/n", e.g. "/3", beside the current number "1".
        totalTv.setText(String.valueOf("/" + pathList.size()));

        findViewById(R.id.include_back_new).setOnClickListener(this);
        ((TextView) findViewById(R.id.include_title_new)).setText("小票预览");
        findViewById(R.id.bt_show_del).setOnClickListener(this);
        findViewById(R.id.bt_show_save).setOnClickListener(this);
    }

    /**
     * c must be an Activity, because it is cast in order to call startActivityForResult.
     */
    public static void startShowPhoto(Context c, ScanBrandInfo brand, ArrayList<String> paths, ShopBaseInfo shop,
                                      int code) {
        Intent its = new Intent(c, ShowPhotoActivity.class);
        its.putExtra(PATHS, paths);
        its.putExtra("brand", brand);
        its.putExtra("shop", shop);
        ((Activity) c).startActivityForResult(its, code);
    }

    private ViewPager.OnPageChangeListener pageChangeLisnter = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int pageIndex, float moveOffset, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            setIndexPosition(position);
        }
    };

    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Container remembered from instantiateItem so the delete handler can clear every page
         * view before notifying.
         */
        public ViewGroup parentGroup;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            parentGroup = container;
            PhotoView imageView = new PhotoView(ShowPhotoActivity.this);
            imageView.setProgressColor(getResources().getColor(R.color.image_default_bg));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageLoader.displayImage("file://" + pathList.get(position), imageView, options, null,
                    imageView.getImageProgressListener());
            imageView.setTag(pathList.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // While one page remains, released pages are left in the container; delete clears the
            // container itself through parentGroup.
            if (getCount() > 1)
                ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild after a deletion, so the remaining photos
            // shift into place.
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    /**
     * Images are scaled exactly, cached in memory and on disk, and rotated by their EXIF data;
     * RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setIndexPosition(index);
        }
    };

    /**
     * Negative positions are ignored, and the counter is 1-based, e.g. position 0 shows "1".
     */
    private void setIndexPosition(int position) {
        if (position >= 0) {
            currentPosition = position;
            currentTv.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_show_save:
                // The edit screen gets the current list, including any deletions.
                EditRecieptActivity.startThisActivity(ShowPhotoActivity.this, brand, pathList, shop,RESULT_EDIT_RECIEPT);
                break;
            case R.id.bt_show_del:
                if (pathList != null && pathList.size() > 0) {
                    // Example: paths [a,b,c] with currentPosition 1 become [a,c], ps is 0, the
                    // pager shows a and the texts read "1" and "/2". Deleting page 0 gives ps -1,
                    // which is clamped to 0. Removing the last photo goes back with RESULT_OK and
                    // an empty list.
                    pathList.remove(currentPosition);
                    isChange = true;
                    if (pathList.size() == 0) {
                        onBackPressed();
                        break;
                    }
                    int ps = currentPosition - 1;
                    // All page views are removed before notifying, so the pager rebuilds from the
                    // shortened list.
                    adapter.parentGroup.removeAllViews();
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(ps >= 0 ? ps : 0);
                    totalTv.setText("/" + pathList.size());
                    // Called directly so currentPosition matches the page now shown.
                    pageChangeLisnter.onPageSelected(ps < 0 ? 0 : ps);
                }
                break;
            case R.id.include_back_new:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_EDIT_RECIEPT) {
                Intent in = new Intent();
                // Tells the caller that editing completed, and this screen then closes.
                in.putExtra("finish", true);
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!isChange) {
            setResult(RESULT_CANCELED);
        } else {
            // The result reuses the launching intent, so the brand and shop extras go back along
            // with the updated paths.
            it.putExtra(PATHS, pathList);
            setResult(RESULT_OK, it);
        }
        finish();
    }
}
