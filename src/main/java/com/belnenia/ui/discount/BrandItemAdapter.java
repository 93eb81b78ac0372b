/*
 * Fills a goods grid by overriding SpecialGridAdapter hooks: getNormalListSize reports the list
 * size, createItemView inflates a cell and getGridView binds one. Each cell loads the goods image
 * through Universal Image Loader, cropped to 150dp. For goods with a positive id it shows the
 * price, brand name and name, and a tap on the image opens the goods detail screen.
 */
package com.belnenia.ui.discount;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.SpecialGridAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CropBitmapDisplayer;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class BrandItemAdapter extends SpecialGridAdapter {

    /**
     * Replaced by the constructor argument, which may be null; getNormalListSize and getItem both
     * allow a null list.
     */
    private ArrayList<GoodsBaseInfo>list=new ArrayList<GoodsBaseInfo>();
    private ImageLoader imageLoader;

    private Context context;
    private LayoutInflater inflater;

    public BrandItemAdapter(Context context,ArrayList<GoodsBaseInfo> mlist) {
        super(context);
        imageLoader= ImageLoader.getInstance();
        this.context = context;
        list = mlist;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list, passes it to the base class through setArrayList, then asks the view to
     * redraw.
     */
    public void refreshView(ArrayList<GoodsBaseInfo> mlist){
        list=mlist;
        setArrayList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getNormalListSize() {
        // A null list counts as size 0.
        return list==null?0:list.size();
    }

    @Override
    public GoodsBaseInfo getItem(int position) {
        // Returns null when the list is null or the position is past its end; getGridView then
        // leaves the cell as it is.
        return list!=null&&position<list.size()?list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflated with a null parent, so the layout's root layout params are not applied against a
     * container.
     */
    @Override
    public View createItemView() {
        return inflater.inflate(R.layout.item_goods_detail_relation, null);
    }

    @Override
    public void getGridView(int position, View convertView, ViewGroup parent) {
        final GoodsBaseInfo info=getItem(position);
        if (info==null) {
            return;
        }
        
        TempView tempView;
        // The holder is kept in the view's tag, so recycled cells skip the findViewById lookups.
        if (convertView.getTag()==null) {
            tempView=new TempView();
            tempView.imageView=(ProgressImageView) convertView.findViewById(R.id.imageView);
            tempView.priceTextView=(TextView) convertView.findViewById(R.id.priceTextView);
            tempView.lookImageView=convertView.findViewById(R.id.lookImageView);
            tempView.firstTextView=(TextView) convertView.findViewById(R.id.firstTextView);
            tempView.secondTextView=(TextView) convertView.findViewById(R.id.secondTextView);
            convertView.setTag(tempView);
        } else{
            tempView=(TempView) convertView.getTag();
        }
        
           // Options are rebuilt on each bind. They show a placeholder colour while loading, for
           // an empty URI and on failure, cache in memory and on disk, crop to a 150dp square, and
           // decode as RGB_565, which uses less memory per pixel than ARGB_8888.
           DisplayImageOptions option = new DisplayImageOptions.Builder()
                   .showImageOnLoading(R.color.image_default_bg)
                   .showImageForEmptyUri(R.color.image_default_bg)
                   .showImageOnFail(R.color.image_default_bg)
                   .cacheInMemory(true)
                   .cacheOnDisk(true)
                   .considerExifParams(true)
                   .displayer(new CropBitmapDisplayer(Utils.dipToPx(context, 150), Utils.dipToPx(context, 150)))
                   .bitmapConfig(Bitmap.Config.RGB_565)
                   .build();
           // Reports progress to the ProgressImageView through its own listener.
           imageLoader.displayImage(info.image, tempView.imageView, option, null, tempView.imageView.getImageProgressListener());
        
        // Price and names are set only for goods with a positive id.
        if(info!=null&&info.id>0){
            tempView.priceTextView.setVisibility(View.VISIBLE);
            // The price is shown with a "￥" prefix.
            tempView.priceTextView.setText("￥"+info.price);
            
            tempView.lookImageView.setVisibility(View.GONE);
            
            tempView.secondTextView.setVisibility(View.VISIBLE);
            tempView.firstTextView.setText(info.brandName);
            tempView.secondTextView.setText(info.name);
        }
        
        // Created on each bind and capturing this position's info, so a recycled cell opens the
        // goods it is currently showing.
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imageView:
                        // Only goods with a positive id open the detail screen.
                        if (info.id>0) {
                            GoodsDetailActivity.startGoodsDetailActivity(context, info.id);
                        }
                        break;
                }
            }
        };
        
        tempView.imageView.setOnClickListener(listener);
    }

    /**
     * View holder stored in each cell's tag by getGridView.
     */
    public class TempView{
        private ProgressImageView imageView;
        private TextView priceTextView;
        private View lookImageView;
        private TextView firstTextView;
        private TextView secondTextView;
    }  
    
}
