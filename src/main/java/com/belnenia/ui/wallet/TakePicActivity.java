/*
 * Captures photos with the rear camera, lets the user adjust each shot's brightness and contrast,
 * saves the result as a JPEG and hands the collected file paths to follow-up screens. The activity
 * switches between a live-preview mode and a review mode. Taking a picture stops the preview and
 * shows the decoded, rotated capture; delete, back and "take another" rebuild the preview. The two
 * seek bars repaint previewResultBitmap from previewBitmap through a color matrix, and saving
 * writes that bitmap and appends its path to pathList. A Handler drives a one-shot tip animation
 * and a repeating autofocus loop that shares the current CameraPreview with the click handlers.
 */
package com.belnenia.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.ui.view.CameraPreview;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TakePicActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener {
    
    public static final String RECIEPT_BRAND_LIST_CACHE_KEY = "recieptBrandListCacheKey";

    /**
     * Request code for both EditRecieptActivity and LocalReceiptActivity; onActivityResult treats
     * an OK result from either one as "finish this screen too".
     */
    private static final int RESULT_EDIT_RECIEPT = 0;
    
    private static final int RESULT_SHOW_PHOTO = 1;
    
    /**
     * Used as a scale rather than a ceiling: brightness = MIN_BRIGHTNESS + progress/100 *
     * MAX_BRIGHTNESS, so progress 0..100 maps to -50..50.
     */
    private static final float MAX_BRIGHTNESS = 100;

    private static final float MIN_BRIGHTNESS = -50;

    private static int TAKE_PIC_TIP = 43;
    
    private static int HANDLER_AUTO_FOCUS = 2;

    /**
     * Number of saved photos, shown on ablumBt as "picNum/(picNum+1)", for example "2/3" after two
     * saves.
     */
    private int picNum = 0;

    private TextView resetTv;
    
    private TextView saveTv;

    private ImageView takePicBt;

    private TextView ablumBt;
    
    private CameraPreview mPreview;

    /**
     * Absolute paths of the JPEGs written by savePic, in save order. ShowPhotoActivity may replace
     * the whole list through its result.
     */
    private ArrayList<String> pathList = new ArrayList<String>();

    private ScanBrandInfo currentBrandInfo;

    private ShopBaseInfo shop;

    private View showLayout;

    private LinearLayout tipLayout;

    private RelativeLayout previewLayout;
    
    private LinearLayout listLayout;

    /**
     * True while a captured photo is under review rather than the live camera. onBackPressed uses
     * it to choose between returning to the camera and leaving.
     */
    boolean isResizePicView = false;
    
    private ImageView delBt;

    private ImageView showIv;

    private FrameLayout albumFl;

    /**
     * Rotated capture that the brightness and contrast filters read from. It is never drawn into
     * directly, so each seek bar change starts again from the unmodified shot.
     */
    private Bitmap previewBitmap = null;

    /**
     * Both values persist between seek bar events, so a change on one bar is rendered together
     * with the last value of the other bar.
     */
    private float brightness;

    private float contrast;

    private SeekBar lightBar;

    private SeekBar duibiBar;

    //闪光灯的开关状态
    private int flashStatus = STATUS_OFF;

    private static final int STATUS_ON = 1;

    private static final int STATUS_OFF = 2;

    private static final int STATUS_AUTO = 3;

    private ImageView flashSwitchBt;
    
    /**
     * Runs on the main thread and handles two message types: a one-shot slide-and-shrink of the
     * tip layout, and an autofocus loop that reposts itself every 3 seconds.
     */
    private Handler updateHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAKE_PIC_TIP) {
                int tipTop = tipLayout.getBottom();
                // Moves the tip up by its own height plus 30dp, measured from its current bottom
                // edge, so the layout has to be measured before this runs. The 2-second delay set
                // in initView gives it time to be laid out.
                Animation animation = new TranslateAnimation(0.0f, 0, tipLayout.getLeft(),tipTop - tipLayout.getHeight() - DensityUtil.dip2px(30));
                animation.setDuration(600);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);

                // A pivot Y of 3.2 times the view's height puts the scale centre well below the
                // layout, so the shrink pulls it upward together with the translation.
                Animation scaleAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 3.2F);

                scaleAnimation.setFillEnabled(true);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setDuration(500);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setFillEnabled(true);
                animationSet.setFillAfter(true);

                tipLayout.setAnimation(animationSet);
                tipLayout.startAnimation(animationSet);
            } else if (msg.what == HANDLER_AUTO_FOCUS) {
                // The loop keeps running while no preview exists and does nothing on those ticks.
                // onPreviewReady removes any pending message before restarting it, so only one
                // loop is active.
                if (mPreview != null) {
                    mPreview.autoFocus();
                }
                updateHandler.sendEmptyMessageDelayed(HANDLER_AUTO_FOCUS, 3000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面不显示title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_take_pic);

        // Brand and shop arrive as serializable extras from startTakePic and are passed on
        // unchanged to every follow-up screen.
        currentBrandInfo = (ScanBrandInfo)getIntent().getSerializableExtra("brand");
        shop = (ShopBaseInfo) getIntent().getSerializableExtra("shop");
        initView();
    }

    private void initView() {
        resetTv = (TextView)this.findViewById(R.id.bt_reset);
        resetTv.setOnClickListener(this);
        
        this.findViewById(R.id.iv_from_ablum).setOnClickListener(this);
        
        saveTv = (TextView)this.findViewById(R.id.bt_save);
        saveTv.setOnClickListener(this);
        
        delBt = (ImageView) this.findViewById(R.id.bt_del);
        delBt.setOnClickListener(this);

        showIv = (ImageView)this.findViewById(R.id.iv_showpic);

        albumFl = (FrameLayout) this.findViewById(R.id.frame_album);

        tipLayout = (LinearLayout) this.findViewById(R.id.layout_take_pic_tip);

        previewLayout = (RelativeLayout)this.findViewById(R.id.previewLayout);

        showLayout = this.findViewById(R.id.show_iv_layout);

        lightBar = (SeekBar) this.findViewById(R.id.seek_bar_hightlight);
        duibiBar = (SeekBar) this.findViewById(R.id.seek_bar_duibi);
        lightBar.setOnSeekBarChangeListener(this);
        duibiBar.setOnSeekBarChangeListener(this);

        this.findViewById(R.id.tv_reset).setOnClickListener(this);
        
        RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.relative_take_pic);
        rl.bringToFront();
        flashSwitchBt = (ImageView)this.findViewById(R.id.takepic_flashBtn);
        flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_close);
        flashSwitchBt.setOnClickListener(this);

        takePicBt = (ImageView)this.findViewById(R.id.bt_take_pics);
        takePicBt.setOnClickListener(this);


        ablumBt = (TextView)this.findViewById(R.id.bt_ablum);
        // The initial picNum is 0, so the label starts as "0/1".
        ablumBt.setText(String.valueOf(picNum + "/" + (picNum + 1)));
        ablumBt.setOnClickListener(this);

        this.findViewById(R.id.iv_brand_select_icon).setOnClickListener(this);

        listLayout = (LinearLayout)this.findViewById(R.id.layout_tip_list);
        listLayout.setVisibility(View.GONE);
        this.findViewById(R.id.takepic_backBtn).setOnClickListener(this);

        // Starts the tip animation 2 seconds after setup.
        updateHandler.sendEmptyMessageDelayed(TAKE_PIC_TIP, 2000);
    }

    private Bitmap previewResultBitmap = null;

    /**
     * Puts both bars to 0 first. The listener ignores 0 and SeekBar calls it only on a real
     * change, so the following setProgress calls always fire and render. Lightness 1 gives
     * brightness -49, and contrast 100 gives (100+100)/128 = 1.5625. The contrast call comes last,
     * so its render is the one shown.
     */
    private void initPreviewImg() {
        if (previewBitmap != null) {
            initSeekBar();
            lightBar.setProgress(1);
            duibiBar.setProgress(100);
        }
    }

    private void initSeekBar() {
        lightBar.setProgress(0);
        duibiBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ablum:if (pathList != null && pathList.size() > 0) {
                               ShowPhotoActivity.startShowPhoto(this, currentBrandInfo, pathList, shop, RESULT_SHOW_PHOTO);
                           }

                           break;
        // The dialog stays up until onPictureTaken dismisses it.
        case R.id.bt_take_pics:  showProgressDialog("正在生成照片...");
                                 takePic();
                                 break;
        case R.id.bt_save:savePic();
                          // The bitmap is only cleared after a successful write; stay here otherwise.
                          if (previewResultBitmap != null) {
                              break;
                          }
                          // Runs only once savePic has consumed the adjusted bitmap, so the path
                          // list passed on includes the photo just reviewed.
                          EditRecieptActivity.startThisActivity(this, currentBrandInfo, pathList, shop, RESULT_EDIT_RECIEPT);
                          break;
        // Throws away the shot under review without saving it and returns to the live camera.
        case R.id.bt_del: createCameraPreview();
                          showPreviewView();
                          break;
        // Saves the photo under review, then goes back to the camera for another shot instead of
        // leaving the screen.
        case R.id.bt_reset:savePic();
                           if (previewResultBitmap != null) {
                               break;
                           }
                           createCameraPreview();
                           showPreviewView();
                           break;
        case R.id.iv_from_ablum:
                               LocalReceiptActivity.startLocalRecActvity(this, currentBrandInfo, shop, RESULT_EDIT_RECIEPT);
                              break;
        case R.id.tv_reset: initPreviewImg();
                            //重置预览图亮度和对比度
                            break;

        case R.id.takepic_backBtn :
                                    onBackPressed();
                                    break;

        case R.id.takepic_flashBtn:
                                    // Moves to the next state in the OFF → ON → AUTO cycle.
                                    // setFlash then applies it to the camera and the icon when a
                                    // preview exists.
                                    switch (flashStatus) {
                                        case STATUS_ON :
                                                         flashStatus = STATUS_AUTO;
                                                         break;
                                        case STATUS_OFF:flashStatus = STATUS_ON;
                                                        break;
                                        case STATUS_AUTO:flashStatus = STATUS_OFF;
                                                         break;
                                    }
                                    setFlash(flashStatus);
                                    break;
        default:
                break;
        }
    }
    
    /**
     * Does nothing when no adjusted bitmap exists. On success it clears previewResultBitmap, which
     * tells the callers in onClick that the write worked. The file name uses the current time in
     * milliseconds, so saves made in the same millisecond would share a name.
     */
    private void savePic() {
        if (previewResultBitmap != null) {
            String name = "belnenia_" + System.currentTimeMillis() + ".jpg";
            File f = new File(Global.PHOTO_PATH, name);

            try {
                previewResultBitmap.compress(CompressFormat.JPEG, 100, new FileOutputStream(f));
                previewResultBitmap = null;
                pathList.add(f.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showShort("照片保存失败");
            }

        }
    }

    /**
     * Reads the camera parameters, sets the flash mode, updates the button icon and writes the
     * parameters back. Without a preview, neither the camera nor the icon changes. Any unknown
     * status falls through to auto.
     */
    private void setFlash(int flashStatus) {
        if (mPreview != null) {
            Camera.Parameters params = mPreview.getParameters();
            switch (flashStatus) {
                case STATUS_ON:params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                               flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_open);
                               break;
                case STATUS_OFF:params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_close);
                                break;
                case STATUS_AUTO:params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                                 flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_auto);
                                 break;
                default : params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                          flashSwitchBt.setBackgroundResource(R.drawable.icon_flash_auto);
                          break;
            }
            mPreview.setParameters(params);
        }
    }

    private void takePic() {
        // The callback decodes the JPEG bytes with a 640 argument, rotates the result 90 degrees
        // into previewBitmap, stops the camera and switches to review mode. Any exception is only
        // printed, and the progress dialog then stays open.
        mPreview.takePicture(new PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bit = null;
                try {
                    bit = Utils.getOptionBitmap(data, 640);
                    previewBitmap = Utils.rotationBitmap(bit, 90);
                    dismissDialog();
                    stopCameraPreview();
                    showIv.setImageBitmap(previewBitmap);
                    showResizePicView();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Recycles the intermediate decoded bitmap on both the success and the failure
                    // path, because only the rotated copy is displayed and filtered.
                    if (bit != null && !bit.isRecycled()) {
                        bit.recycle();
                    }
                }
            }
        });
    }

    /**
     * Enters review mode. It hides the capture controls and the album shortcut, shows save, reset,
     * delete and the adjustment panel, then calls initPreviewImg so the shot is shown through the
     * default filter at once.
     */
    private void showResizePicView() {
        isResizePicView = true;

        if (isResizePicView) {
            findViewById(R.id.iv_from_ablum).setVisibility(View.GONE);
            findViewById(R.id.layout_zheyan).setVisibility(View.GONE);

            this.resetTv.setVisibility(View.VISIBLE);
            this.saveTv.setVisibility(View.VISIBLE);
            flashSwitchBt.setVisibility(View.GONE);
            showIv.setVisibility(View.VISIBLE);
            findViewById(R.id.tiper_layout).setVisibility(View.GONE);
            takePicBt.setVisibility(View.INVISIBLE);
            delBt.setVisibility(View.VISIBLE);
            albumFl.setVisibility(View.INVISIBLE);
            showLayout.setVisibility(View.VISIBLE);
            initPreviewImg();
        } else {
            findViewById(R.id.layout_zheyan).setVisibility(View.VISIBLE);
            takePicBt.setVisibility(View.VISIBLE);
            flashSwitchBt.setVisibility(View.VISIBLE);
            showIv.setVisibility(View.GONE);
            showIv.setImageDrawable(null);
            resetTv.setVisibility(View.GONE);
            saveTv.setVisibility(View.GONE);
            delBt.setVisibility(View.GONE);
            showLayout.setVisibility(View.GONE);
            if (pathList != null && pathList.size() > 0) {
                findViewById(R.id.iv_from_ablum).setVisibility(View.GONE);
                albumFl.setVisibility(View.VISIBLE);
                setPicBox();
            } else {
                findViewById(R.id.iv_from_ablum).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the capture layout. When photos have already been saved it shows the thumbnail box
     * instead of the album shortcut.
     */
    private void showPreviewView() {
        isResizePicView = false;
        findViewById(R.id.layout_zheyan).setVisibility(View.VISIBLE);
        takePicBt.setVisibility(View.VISIBLE);
        flashSwitchBt.setVisibility(View.VISIBLE);
        showIv.setVisibility(View.GONE);
        showIv.setImageDrawable(null);
        resetTv.setVisibility(View.GONE);
        saveTv.setVisibility(View.GONE);
        delBt.setVisibility(View.GONE);
        showLayout.setVisibility(View.GONE);
        if (pathList != null && pathList.size() > 0) {
            findViewById(R.id.iv_from_ablum).setVisibility(View.GONE);
            albumFl.setVisibility(View.VISIBLE);
            setPicBox();
        } else {
            findViewById(R.id.iv_from_ablum).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_EDIT_RECIEPT) {
                setResult(RESULT_OK);
                this.finish();
            } else if (requestCode == RESULT_SHOW_PHOTO) {
                // ShowPhotoActivity either asks to finish the whole flow through the "finish"
                // extra, or returns the possibly edited path list, which replaces pathList.
                if (data != null) {
                    boolean finish = data.getBooleanExtra("finish", false);
                    if (finish) {
                        setResult(RESULT_OK);
                        this.finish();
                    } else {
                        pathList = (ArrayList<String>) data.getSerializableExtra("paths");
                        if (pathList != null && pathList.size() > 0) {
                            setPicBox();
                        } else {
                            albumFl.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

        } else {
            // A cancelled edit or album pick brings the user back to a working camera, so the
            // preview is rebuilt here.
            if (requestCode == RESULT_EDIT_RECIEPT) {
            createCameraPreview();
            showPreviewView();
            }
        }
    }

    /**
     * Uses the latest capture, previewBitmap, as the thumbnail background behind the
     * "count/count+1" label, and hides the box when the list is empty.
     */
    private void setPicBox() {
        picNum = pathList.size();
        if (picNum > 0) {
            BitmapDrawable bd = new BitmapDrawable(getResources(), previewBitmap);
            ablumBt.setBackgroundDrawable(bd);
            ablumBt.setTextColor(Color.WHITE);
            ablumBt.setText(String.valueOf(picNum + "/" + (picNum + 1)));
            findViewById(R.id.bt_ablum_lay).setVisibility(View.VISIBLE);
        } else {
            ablumBt.setBackgroundColor(Color.WHITE);
            ablumBt.setTextColor(getResources().getColor(R.color.color_666666));
            ablumBt.setText(String.valueOf("0/" + (picNum + 1)));
            findViewById(R.id.bt_ablum_lay).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the autofocus loop so the Handler holds no pending work after destruction, then
        // recycles both bitmaps.
        updateHandler.removeMessages(HANDLER_AUTO_FOCUS);
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }

        if (previewResultBitmap != null && !previewResultBitmap.isRecycled()) {
            previewResultBitmap.recycle();
        }

        previewBitmap = null;
        previewResultBitmap = null;
        super.onDestroy();
    }

    /**
     * The context is cast to Activity to start this screen for a result, so callers have to pass
     * an Activity.
     */
    public static void startTakePic(Context context, ScanBrandInfo brand, ShopBaseInfo shop, int requestCode) {
        Intent intent = new Intent(context, TakePicActivity.class);
        intent.putExtra("brand", brand);
        intent.putExtra("shop", shop);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // In review mode, back returns to the live camera instead of closing the screen.
        if (isResizePicView) {
            createCameraPreview();
            showPreviewView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * onResume and onPause pair up so the camera exists only while the activity is in the
     * foreground. createCameraPreview is a no-op when a preview already exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        createCameraPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCameraPreview();
    }

    /**
     * Builds the preview only when none exists, so repeated calls never stack views. It is added
     * at index 0 with wrap-content size so the controls in previewLayout stay drawn above it.
     */
    private void createCameraPreview() {
        if (mPreview == null) {
            mPreview = new CameraPreview(this, CameraInfo.CAMERA_FACING_BACK, CameraPreview.LayoutMode.FitToParent);
            ViewGroup.LayoutParams previewLayoutParams = new ViewGroup.LayoutParams(-2,-2);
            previewLayout.addView(mPreview, 0, previewLayoutParams);
            mPreview.setOnTouchListener(new OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each touch triggers a focus. Returning false leaves the event unconsumed.
                    mPreview.autoFocus();
                    return false;
                }});
            mPreview.setOnPreviewReady(new CameraPreview.PreviewReadyCallback() {
                @Override
                public void onPreviewReady() {
                   //预览准备完成
                    setFlash(flashStatus);
                    updateHandler.removeMessages(HANDLER_AUTO_FOCUS);
                    updateHandler.sendEmptyMessage(HANDLER_AUTO_FOCUS);
                }
            });
        }
    }

    /**
     * Stops the camera, removes the view and drops the reference, so the next createCameraPreview
     * builds a fresh instance.
     */
    private void stopCameraPreview() {
        if (mPreview != null) {
            mPreview.stop();
            previewLayout.removeView(mPreview);
            mPreview = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is skipped, which initPreviewImg relies on to reset the bars without
        // rendering.
        if (progress != 0) {
            if (seekBar == duibiBar) {
                // Contrast = (progress + 100) / 128, so progress 28 gives exactly 1.0 and progress
                // 100 gives 1.5625.
                contrast = (float) (((double)progress + 100) / 128) ;
            } else if (seekBar == lightBar) {
                brightness = MIN_BRIGHTNESS + ((float)progress / (float)100) * MAX_BRIGHTNESS;
            }

            // Allocates a new bitmap on every change and draws the original capture through the
            // matrix. Each colour channel is scaled by contrast and offset by brightness, and the
            // result becomes the bitmap that savePic writes.
            previewResultBitmap = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.RGB_565);
            ColorMatrix cMatrix = new ColorMatrix();
            cMatrix.set(new float[]{contrast, 0, 0, 0, brightness,
                    0, contrast, 0, 0, brightness,
                    0, 0, contrast, 0, brightness,
                    0, 0, 0, contrast, 0});
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
            Canvas canvas = new Canvas(previewResultBitmap);
            canvas.drawBitmap(previewBitmap, 0, 0, paint);
            showIv.setImageBitmap(previewResultBitmap);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
    }

}
