/*
 * Feeds a grid of color swatches, each a square RoundView tinted from its item's code string with
 * a CheckBox over it. The constructor supplies the items, and setDefault supplies an optional
 * preselected list whose keys decide which boxes start checked on every bind. Tapping a cell
 * toggles its box and reports the new state and position through the listener from
 * setOnMyCheckedChangeListener. getView calls that listener directly, so it must be set before the
 * grid is shown.
 */
package com.belnenia.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.MyInfo;
import com.belnenia.ui.view.RoundView;
import com.belnenia.util.DensityUtil;

import java.util.ArrayList;

/**
 * 颜色筛选条件
 */

public class ColorSelectAdapter extends BaseAdapter {

    /**
     * The items shown, one cell per entry. The list is held by reference, not copied.
     */
    ArrayList<MyInfo> mlist = null;
    /**
     * Items to show as checked. A cell is checked when any entry here has an equal key. Null or
     * empty means none are checked.
     */
    ArrayList<MyInfo> pres = null;

    Context context;

    public ColorSelectAdapter(Context ctx, ArrayList<MyInfo> list){
        context = ctx;
        mlist = list;
    }
    /**
     * Only stores the list. Visible cells change only when getView runs again.
     */
    public void setDefault(ArrayList<MyInfo> list){
        pres =list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    OnMyItemChangeListener itemChangeListener;
    public void setOnClickListener(OnMyItemChangeListener listener){
        itemChangeListener = listener;
    }

    private OnMyCheckedChangeListener checkedChangeListener;
    public void setOnMyCheckedChangeListener(OnMyCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }


    public interface OnMyCheckedChangeListener{
        /**
         * isChecked is the state after the tap. This adapter always passes itemview as null.
         */
        public void onCheckedChanged(CompoundButton buttonView, int position,boolean isChecked,View itemview);
    }


    public interface OnMyItemChangeListener{
        public void onItemChanged(View view,int position,boolean check,View pview);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectItem itemh=null;
        // Holder pattern: a new view gets its child lookups cached in its tag, and a recycled view
        // reuses them.
        if (convertView==null){
            itemh=new SelectItem();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_select_color_gridview, null);
            itemh.checkIv=(CheckBox) convertView.findViewById(R.id.item_select_checkbt);
            itemh.colorLayout=(RoundView) convertView.findViewById(R.id.item_select_checkbg);
            convertView.setTag(itemh);
        }else {
            itemh=(SelectItem) convertView.getTag();
        }

        // Four equal square cells per row after DensityUtil.dip2px(75) is subtracted. For example,
        // if that returns 225 on a 1080px-wide screen, each cell is (1080-225)/4 = 213px.
        int w=(Global.screenWidth-DensityUtil.dip2px(75))/4;
        ViewGroup.LayoutParams lp=itemh.colorLayout.getLayoutParams();
        lp.width=w;
        lp.height=w;
        itemh.colorLayout.setLayoutParams(lp);
        // Color.parseColor throws IllegalArgumentException when code is not a format it accepts,
        // such as #RRGGBB.
        int colorc=Color.parseColor(mlist.get(position).code.toString());
        itemh.colorLayout.setColor(colorc);
        itemh.colorLayout.setHeight(w);
        itemh.colorLayout.show();

        final CheckBox checkBox=itemh.checkIv;
        // Cleared first because a recycled view keeps the previous item's checked state.
        checkBox.setChecked(false);
        if (pres!=null&&pres.size()>0){
            for (int i=0;i<pres.size();i++){
                if (pres.get(i).key.equals(mlist.get(position).key)){
                    checkBox.setChecked(true);
                }
            }
        }

        // A new listener is set on each bind and captures this position and this row's checkbox,
        // so a recycled view reports its current item.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check ends up holding the state after the toggle.
                boolean check=true;
                if (checkBox.isChecked()){
                    check=false;
                    checkBox.setChecked(false);
                }else {
                    checkBox.setChecked(true);
                }
                checkedChangeListener.onCheckedChanged(checkBox, position,check,null);
            }
        });

        return convertView;
    }

    /**
     * Cached in the row's tag. Only checkIv and colorLayout are filled in.
     */
    public class SelectItem{
        public LinearLayout root;
        public ImageView iconIv;
        public CheckBox checkIv;
        public RoundView colorLayout;
    }

}
