/*
 * Shows one image full width with an optional title and a share button. startThisActivity packs
 * the title, image URL and share URL into intent extras, and onCreate reads them back. The image
 * is loaded through Universal Image Loader, which also stores it in its disk cache. The share
 * callback later reads that disk cache so it can attach a local file instead of the URL. The share
 * button only appears when a share URL was passed, so sharing always has a link to send.
 */
package com.belnenia.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.third.onekeyshare.ShareContentCustomizeCallback;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.util.StringUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class SingleLookDetailActivity extends BaseActivity implements View.OnClickListener, UICallBack {

    /**
     * Filled from the intent extras in onCreate and read again by the share callback long after
     * initView returns.
     */
    private String title;
    private String imageUrl;
    private String shareUrl;
    private View shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_look_detail);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        imageUrl = intent.getStringExtra("imageUrl");
        shareUrl = intent.getStringExtra("shareUrl");

        // When StringUtil reports the image URL empty there is nothing to display, so the activity
        // finishes and returns before initView touches the layout.
        if (StringUtil.isEmptyString(imageUrl)) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        ProgressImageView lookImageView = (ProgressImageView) findViewById(R.id.lookImageView);
        ImageView goodBtn = (ImageView) findViewById(R.id.goodBtn);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView dayTextView = (TextView) findViewById(R.id.dayTextView);
        TextView monthTextView = (TextView) findViewById(R.id.monthTextView);
        shareBtn = findViewById(R.id.shareBtn);
        // The share button is hidden when the share URL is empty, because the share callback
        // always puts shareUrl into the parameters.
        if(StringUtil.isEmptyString(shareUrl)) {
            shareBtn.setVisibility(View.GONE);
        }else{
            shareBtn.setVisibility(View.VISIBLE);
        }
        goodBtn.setVisibility(View.GONE);

        // The image is not scaled, and RGB_565 takes 2 bytes per pixel instead of the 4 of
        // ARGB_8888. Disk caching matters because the share callback looks the image up there. A
        // transparent placeholder shows while loading, then the image fades in over 200 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

        // Passing the view's own progress listener lets the ProgressImageView follow the download
        // as it arrives.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, lookImageView, options, null,
                lookImageView.getImageProgressListener());

        // The divider under the title only shows when there is a title to separate.
        if (StringUtil.isEmptyString(title)) {
            findViewById(R.id.divideLine).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divideLine).setVisibility(View.VISIBLE);
        }
        titleTextView.setText(title);
        dayTextView.setVisibility(View.GONE);
        monthTextView.setVisibility(View.GONE);
        goodBtn.setVisibility(View.GONE);

        shareBtn.setOnClickListener(this);
        lookImageView.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the image view also reach this switch but match no case, so they do nothing.
        switch (v.getId()) {
        case R.id.backBtn:
            onBackPressed();
            break;
        case R.id.shareBtn:
            
            // ShareHelper opens the share UI and calls this callback with the chosen platform, so
            // the parameters can differ per platform.
            ShareHelper.instance().showShare(this, new ShareContentCustomizeCallback() {
                
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    paramsToShare.setTitle("美衣地图-["+title+"]");
                    // If the image is already in the loader's disk cache, the file is copied with
                    // Utils.copyFileTo and that path is shared. Otherwise the remote URL is passed
                    // and the platform fetches the image itself.
                    File imageFile = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUrl);
                    if(imageFile!=null&&imageFile.exists()){
                        paramsToShare.setImagePath(Utils.copyFileTo(imageFile));
                    }else{
                        paramsToShare.setImageUrl(imageUrl);
                    }
                    // The post is shared as a web page, so the link is carried by setUrl and
                    // setTitleUrl.
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setUrl(shareUrl);
                    paramsToShare.setTitleUrl(shareUrl);
                    // For Sina Weibo the hashtag prefix and the share URL go into the text itself.
                    // Other platforms get a text without the URL and rely on setUrl.
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setText("#美衣地图#[" + title + "]," + getResources().getString(R.string.share_text_suffix) + " " + shareUrl);
                    } else {
                        paramsToShare.setText("["+title+"]," + "美衣地图－" +getResources().getString(R.string.share_text_suffix));
                    }  
                }
            });
            break;
        }
    }
    
    @Override
    public void onCacel(int action) {
        
    }
    
    @Override
    public void onSuccessful(ResultData result, final int action, final int taskId) {
        if (ResultData.hasSuccess(result)) {
           
        }
    }

    @Override
    public void onNetError(int status, String info, final int action, final int taskId) {
        // On a network error any dialog shown through the base activity is closed.
        dismissDialog();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * The extra keys must match the ones onCreate reads. Passing an empty imageUrl makes the new
     * screen close at once.
     */
    public static void startThisActivity(Context context, String title, String imageUrl, String shareUrl) {
        Intent intent = new Intent(context, SingleLookDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("shareUrl", shareUrl);
        context.startActivity(intent);
    }
}
