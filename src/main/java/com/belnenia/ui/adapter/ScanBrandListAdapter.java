/*
 * Adapts a list of brands to a ListView: each row shows a name, a description, a new badge, mark
 * icons and a lock state, and one brand at a time can expand into its shops grouped by city.
 * refreshView sorts the incoming list in place and getView draws rows from it; in sort mode the
 * first row of each sortStr group shows an index header. Expanding a brand through
 * showContentLayout makes getView read the brand's shop list from the file cache, or show a
 * progress text and request the list over HTTP. The UICallBack methods then save the reply to the
 * cache, or collapse the row on error, and redraw. expandId, the load-state map and the
 * task-to-brand map are the state these paths share, and unlocking plays a split animation before
 * reporting to the OnBrandListener.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.ScanBrandInfo;
import com.belnenia.entity.ScanShopListInfo;
import com.belnenia.entity.ShopBaseInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.GvipShopListByBrandIdParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.ScanRecieptExample;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ScanBrandListAdapter extends BaseAdapter implements SectionIndexer, UICallBack {

    /**
     * Prefix of the file-cache key for a brand's shop list; the brand id is appended, so brand 42
     * is stored under this prefix followed by 42.
     */
    private final static String RECIEPT_BRAND_SHOP_LIST_CACHE_KEY = "cache.brands.shops";

    private Context context;
    private ListView listView;
    private ArrayList<ScanBrandInfo> mlist;
    private OnBrandListener brandListener;

    /**
     * Brand ids unlocked on this device; getView forces isLock to 0 for any row whose brandId is
     * listed. The constructor replaces this list with the caller's, which must not be null since
     * getView iterates it.
     */
    private ArrayList<Long> unlockIdList = new ArrayList<Long>();
    private LayoutInflater inflater;
    /** 是否处于排序状态 */
    private boolean isSortMode = false;

    /**
     * Brand id of the one row whose shop list is expanded; -1 is used for none, and onNetError
     * resets it to -1.
     */
    private long expandId = -1;

    private final static int TOKEN_GET_SHOP_LIST_BY_BRAND_ID = 1;

    /**
     * Load state per brand: no entry means never shown or reset after a network error, false means
     * the progress text is shown, true means the shop list was drawn. Only true stops getView from
     * sending another request.
     */
    private HashMap<Long, Boolean> loadedContentBrandMap = new HashMap<Long, Boolean>();

    /**
     * Maps each pending request's task id to the brand it was sent for, so the callbacks can find
     * the brand.
     */
    private SparseArray<Long> progressBrandIdMap = new SparseArray<Long>();

    /**
     * listView is kept only for scrolling to a brand in addContentLayout; unLockIds is stored by
     * reference as given.
     */
    public ScanBrandListAdapter(Context context, ListView listView, ArrayList<Long> unLockIds) {
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.unlockIdList = unLockIds;
    }

    public void setBrandListener(OnBrandListener brandListener) {
        this.brandListener = brandListener;
    }

    /**
     * Sorts the list in place and returns the same reference. Leading rows carrying either of the
     * two pinned labels keep their order; the rest, from the first other label on, is sorted by
     * BrandLockComparator through a subList view, which writes back into the list. If every row
     * carries a pinned label, startIndex stays 0 and the whole list is sorted. Example: labels
     * [pinned, pinned, "C", "@", "A"] give startIndex 2 and end as [pinned, pinned, "@", "A",
     * "C"].
     */
    private ArrayList<ScanBrandInfo> sortList(ArrayList<ScanBrandInfo> list) {
        ArrayList<ScanBrandInfo> sortList = list;
        if (sortList != null) {
            int startIndex = 0;
            for (int i = 0; i < sortList.size(); i++) {
                ScanBrandInfo scanBrandInfo = sortList.get(i);
                String sortStr = scanBrandInfo.getSortStr();
                if (!"热门".equals(sortStr) && !"收藏".equals(sortStr)) {
                    startIndex = i;
                    break;
                }
            }

            List<ScanBrandInfo> subList = sortList.subList(startIndex, sortList.size());
            BrandLockComparator comparator = new BrandLockComparator();
            Collections.sort(subList, comparator);
        }
        return sortList;
    }

    /**
     * A null list is ignored and the previous rows stay; otherwise the list is sorted in place and
     * kept by reference, so later changes by the caller show on the next redraw.
     */
    public void refreshView(ArrayList<ScanBrandInfo> list) {
        if (list != null) {
            this.mlist = sortList(list);
            notifyDataSetChanged();
        }
    }

    /**
     * No section objects are provided; sections here are char codes of the first letter of
     * sortStr, as used by the methods below.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the first row whose sortStr, upper-cased, starts with the char whose code is
     * sectionIndex, or -1 if none. Example: sectionIndex 66 matches the first row whose label
     * starts with "B" or "b". Every sortStr must be non-empty, as charAt(0) throws otherwise.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mlist.get(i).getSortStr();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first row whose sortStr equals the given label exactly, or -1; unlike the int
     * overload there is no case folding.
     */
    public int getPositionForSection(String sortStr) {
        for (int i = 0; i < getCount(); i++) {
            String sortStrTem = mlist.get(i).getSortStr();

            if (sortStr.equals(sortStrTem)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The section is the char code of the label's first char, not upper-cased, so label "B" gives
     * 66. Returns 0 when no list is set.
     */
    @Override
    public int getSectionForPosition(int position) {
        return mlist == null ? 0 : (int) mlist.get(position).getSortStr().charAt(0);
    }

    /**
     * Returns 0 before refreshView sets a list, which keeps getView and getItem from reading a
     * null list.
     */
    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public ScanBrandInfo getItem(int position) {
        return mlist.get(position);
    }

    /**
     * Every row reports id 0; rows are not told apart by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ArrayList<ScanBrandInfo> getList() {
        return this.mlist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	final GroupView gvitem;

	// A recycled view without a GroupView tag is inflated anew; the holder then caches all child
	// views so later binds skip findViewById.
	if (convertView == null || convertView.getTag() == null) {
	    convertView = inflater.inflate(R.layout.item_scan_brand, null);
	    gvitem = new GroupView();
	    gvitem.brandNameTextView = (TextView) convertView.findViewById(R.id.brandNameTextView);
	    gvitem.descTv = (TextView) convertView.findViewById(R.id.item_desc_tv);
	    gvitem.itemNew = (ImageView) convertView.findViewById(R.id.item_isnew);
	    gvitem.lockIv = (ImageView) convertView.findViewById(R.id.item_islock);
	    gvitem.shadowView = convertView.findViewById(R.id.item_islock_view);
	    gvitem.childLayout = (ViewGroup) convertView.findViewById(R.id.childLayout);
	    gvitem.bgLayout = convertView.findViewById(R.id.bgLayout);
	    gvitem.lView = convertView.findViewById(R.id.item_islock_l);
	    gvitem.rView = convertView.findViewById(R.id.item_islock_r);
	    gvitem.noticeIconView = convertView.findViewById(R.id.noticeIconView);
	    gvitem.markIconLayout = (LinearLayout) convertView.findViewById(R.id.markIconLayout);
	    gvitem.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);

	    convertView.setTag(gvitem);

	} else {
	    gvitem = (GroupView) convertView.getTag();
	}
	final ScanBrandInfo info = mlist.get(position);

	// 填充字母索引
	if (isSortMode) {
	    // Shows the index header only on the first row of its section, found by looking up the
	    // section's first position and comparing it to this one. Example: labels A, A, B give
	    // headers at positions 0 and 2.
	    int section = getSectionForPosition(position);
	    if (position == getPositionForSection(section)) {
		gvitem.indexTextView.setVisibility(View.VISIBLE);
		gvitem.indexTextView.setText(info.getSortStr());
	    } else {
		gvitem.indexTextView.setVisibility(View.GONE);
	    }
	} else {
	    gvitem.indexTextView.setVisibility(View.GONE);
	}

	// 品牌名称
	gvitem.brandNameTextView.setText(info.brandDisplayName);
	gvitem.descTv.setText(info.info);
	// 是否有最新上架小票
	if(info.isNew == 1) {
	    gvitem.itemNew.setVisibility(View.VISIBLE);
	} else {
	    gvitem.itemNew.setVisibility(View.GONE);
	}

	// 品牌上锁，解锁逻辑
	gvitem.noticeIconView.setVisibility(View.GONE);
	// Hides the notice icon and stops any fade left from showLockNoticeView, since the view may be
	// a recycled row of another brand.
	gvitem.noticeIconView.clearAnimation();
	// The Long from the list is unboxed for ==, so ids compare by value. A listed id writes isLock
	// 0 into the model itself, so the brand stays unlocked in later binds.
	boolean isUnLockLocal = false;
	for (Long id : unlockIdList) {
	    if (id == info.brandId) {
		isUnLockLocal = true;
		break;
	    }
	}
	if (isUnLockLocal) {
	    info.isLock = 0;
	}
	// Unlocked rows hide the shadow and the lock icon and make it unclickable; locked rows show
	// both and make the icon clickable to start the unlock.
	if (info.isLock == 0) {// 解锁
	    gvitem.bgLayout.setBackgroundResource(R.drawable.icon_brand_greybg);
	    gvitem.shadowView.setVisibility(View.GONE);
	    gvitem.lockIv.setImageResource(R.drawable.icon_unlocked);
	    gvitem.lockIv.setClickable(false);
	    gvitem.lockIv.setVisibility(View.GONE);
	} else {// 上锁
	    gvitem.bgLayout.setBackgroundResource(R.drawable.icon_brand_redbg);
	    gvitem.shadowView.setVisibility(View.VISIBLE);

	    gvitem.lockIv.setImageResource(R.drawable.icon_locked);
	    gvitem.lockIv.setClickable(true);
	    gvitem.lockIv.setVisibility(View.VISIBLE);
	}

	// Cleared first because a recycled row still holds the previous brand's icons; each non-empty
	// URL gets a new ImageView loaded by ImageLoader with 5 px right padding.
	gvitem.markIconLayout.removeAllViews();
	if (info.markIcons != null) {
	    for (String markUrl : info.markIcons) {
		if(TextUtils.isEmpty(markUrl)) continue;
		ImageView iconImageView = new ImageView(context);
		iconImageView.setPadding(0, 0, 5, 0);
		ImageLoader.getInstance().displayImage(markUrl, iconImageView);
		gvitem.markIconLayout.addView(iconImageView);
	    }
	}

	// The listener is rebound on each bind so it captures this row's info and position, not those
	// of the brand the recycled view showed before.
	final View rightView = gvitem.rView;
	final View leftView = gvitem.lView;
	gvitem.lockIv.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// 执行解锁动画
		if(info.isLock != 0) {
		// Only a locked brand animates; isLock is set to 0 right after the animation starts, so a
		// second tap does nothing and the next bind draws the row unlocked.
		leftView.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.VISIBLE);
		lockAnimation(v, leftView, rightView, position, brandListener);
		info.isLock = 0;
		}
	    }
	});
	
	// Only the expanded brand shows its child layout. Cached JSON is parsed and drawn; with no
	// cache the progress text is shown. A request is sent whenever the brand is not marked loaded,
	// so a drawn cached list sends none, while each bind during progress sends another.
	if(expandId == info.brandId) {
	    gvitem.childLayout.setVisibility(View.VISIBLE);
	    String jsonStr = CacheFileUtil.getCacheSync(RECIEPT_BRAND_SHOP_LIST_CACHE_KEY + expandId);
	    if(!TextUtils.isEmpty(jsonStr)) {
		GvipShopListByBrandIdParser parser = new GvipShopListByBrandIdParser();
		parser.parser(jsonStr);
		addContentLayout(convertView, expandId, parser.scanShopList, position);
	    } else {
		addContentProgressLayout(expandId, convertView);
	    }
	    if(!isContentLoaded(expandId)) {
		// The returned task id is mapped to the brand so onSuccessful and onNetError can find it.
		int taskId = getShopListByBrandId(expandId);
		progressBrandIdMap.put(taskId, expandId);
	    }
	} else {
	    gvitem.childLayout.setVisibility(View.GONE);
	}
	return convertView;
    }

    /**
     * Takes effect on the next redraw; notifyDataSetChanged is not called here.
     */
    public void setSortMode(boolean isSortMode) {
        this.isSortMode = isSortMode;
    }

    /**
     * Orders labels with "@" first, "#" last and the rest by String.compareTo. Example: "@" vs "A"
     * gives -1, "A" vs "#" gives -1, "#" vs "Z" gives 1, "B" vs "A" gives 1. Equal labels give 0,
     * and Collections.sort is stable, so such rows keep their relative order.
     */
    public class BrandLockComparator implements Comparator<ScanBrandInfo> {

        @Override
        public int compare(ScanBrandInfo object1, ScanBrandInfo object2) {
            if (object1.getSortStr().equals(object2.getSortStr())) {
                return 0;
            } else if (object1.getSortStr().equals("@") || object2.getSortStr().equals("#")) {
                return -1;
            } else if (object1.getSortStr().equals("#") || object2.getSortStr().equals("@")) {
                return 1;
            } else {
                return object1.getSortStr().compareTo(object2.getSortStr());
            }
        }

    }

    /**
     * Only one brand can be expanded; setting a new id collapses the previous one on redraw, and
     * an id matching no row collapses all.
     */
    public void showContentLayout(long brandId) {
	this.expandId = brandId;
	notifyDataSetChanged();
    }

    public boolean isContentLayoutShowing(long brandId) {
	return expandId == brandId;
    }

    /**
     * Replaces the child layout with a centered progress text and marks the brand not loaded. Does
     * nothing for a view without a GroupView tag.
     */
    private void addContentProgressLayout(long brandId, View itemView) {
	if(itemView == null || itemView.getTag() == null) {
	    return;
	}
	GroupView gvitem = (GroupView) itemView.getTag();
	gvitem.childLayout.removeAllViews();
	TextView textView = new TextView(context);
	textView.setText("加载中...");
	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	lp.gravity = Gravity.CENTER;

	gvitem.childLayout.addView(textView, lp);
	loadedContentBrandMap.put(brandId, false);
    }

    /**
     * containsKey is checked first because get returns null for a missing brand, and unboxing null
     * would throw.
     */
    private boolean isContentLoaded(long brandId) {
	return loadedContentBrandMap.containsKey(brandId) && loadedContentBrandMap.get(brandId);
    }

    /**
     * Draws one header and one shop block per city group into the child layout. Only the first
     * group's block starts open, and the child layout's own tag, separate from the item view's
     * GroupView tag, holds the block open now. scanShopList must not be null, as its size is read.
     */
    private void addContentLayout(View itemView, final long brandId, ArrayList<ScanShopListInfo> scanShopList, final int position) {
        if(itemView == null || itemView.getTag() == null) {
            return;
        }
        final GroupView gvitem = (GroupView) itemView.getTag();
        gvitem.childLayout.removeAllViews();
        // Replaces the progress state with the loaded flag, so an empty scanShopList also counts
        // as loaded and the next getView does not request the list again.
        loadedContentBrandMap.put(brandId, true);
        for(int i = 0; i < scanShopList.size(); i++) {
            View shopParentLayout = inflater.inflate(R.layout.item_scan_brand_shop_layout, null);
            TextView titlTextView = (TextView) shopParentLayout.findViewById(R.id.titleTextView);
            final LinearLayout shopLayout = (LinearLayout) shopParentLayout.findViewById(R.id.shopLayout);
            ScanShopListInfo info = scanShopList.get(i);

            // The title shows the city and its shop count, so a group with 3 shops shows the city
            // name followed by (3).
            titlTextView.setText(info.cityCnStr + "(" + info.shopList.size() + ")家门店");
            ArrayList<ShopBaseInfo> list = info.shopList;
            for(int j = 0; j < list.size(); j++) {
                View shopItemLayout = inflater.inflate(R.layout.item_scan_brand_shop_item_layout, null);
                TextView shopNameTextView = (TextView) shopItemLayout.findViewById(R.id.shopNameTextView);
                TextView distanceTextView = (TextView) shopItemLayout.findViewById(R.id.distanceTextView);

                final ShopBaseInfo shop = list.get(j);
                shopNameTextView.setText(shop.shopName);
                // The distance is divided by 1000 before formatting, so 1500 becomes the string
                // "1.5" passed to StringUtil with 2 as its second argument.
                distanceTextView.setText(StringUtil.getFormatDecimalString(shop.shopDistance / (double) 1000 + "", 2) + "公里");

                shopLayout.addView(shopItemLayout);

                shopItemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the brand up by id in the current list at click time; if it is no
                        // longer listed, the click does nothing.
                        ScanBrandInfo mBrandInfo = null;
                        for (ScanBrandInfo brand : mlist) {
                            if(brand.brandId == brandId){
                                mBrandInfo = brand;
                                break;
                            }
                        }
                        if(mBrandInfo != null) {
                            ScanRecieptExample.startActivity(context, shop, mBrandInfo, 1);
                        }
                    }
                });
            }
            // The first group starts open and is recorded in the child layout's tag as the open
            // block.
            if(i == 0) {
                shopLayout.setVisibility(View.VISIBLE);
                gvitem.childLayout.setTag(shopLayout);
            } else {
                shopLayout.setVisibility(View.GONE);
            }
            gvitem.childLayout.addView(shopParentLayout);
            loadedContentBrandMap.put(brandId, true);
            // Works as an accordion: tapping the open block closes it and clears the tag; tapping
            // a closed one opens it, hides the block recorded in the tag, records itself and
            // scrolls the list to this brand's row.
            titlTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shopLayout.getVisibility() == View.VISIBLE) {
                        shopLayout.setVisibility(View.GONE);
                        gvitem.childLayout.setTag(null);
                    } else {
                        shopLayout.setVisibility(View.VISIBLE);
                        Object object = gvitem.childLayout.getTag();
                        if(object != null && object instanceof View) {
                            View preVisiableLayout = (View) object;
                            preVisiableLayout.setVisibility(View.GONE);
                        }
                        gvitem.childLayout.setTag(shopLayout);
                        // 滚动到当前品牌
                        listView.setSelection(position);
                    }
                }
            });
        }
    }

    /**
     * Sends the request with this adapter as the callback and the shop-list token; the returned
     * int is the task id the callbacks receive.
     */
    private int getShopListByBrandId(long brandId) {
	return GApp.instance().getWtHttpManager().getRecieptShopListByBrandId(this, brandId, TOKEN_GET_SHOP_LIST_BY_BRAND_ID);
    }

    
    /** 解锁动画 */
    private void lockAnimation(final View lockView, View leftView, View rightView,
	    final int position, final OnBrandListener brandListener) {
        // The lock icon is hidden while the left half slides left by its own width and the right
        // half slides right, both fading out over 1000 ms; fill-after keeps the halves in their
        // end state.
        lockView.setVisibility(View.GONE);
        final AnimationSet sets = new AnimationSet(false);
        final AnimationSet sets2 = new AnimationSet(false);
        Animation an1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f);

        Animation an2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f);

        final Animation alpha1 = new AlphaAnimation(1, 0);
        sets.addAnimation(alpha1);
        sets.addAnimation(an1);
        sets.setDuration(1000);
        sets.setFillEnabled(true);
        sets.setFillAfter(true);

        // Both sets share one alpha animation instance; only the right half's set has a listener,
        // so its end alone brings the lock icon back and calls onUnLock.
        sets2.addAnimation(alpha1);
        sets2.addAnimation(an2);
        sets2.setDuration(1000);
        sets2.setFillEnabled(true);
        sets2.setFillAfter(true);
        sets2.setAnimationListener(new AnimationListener() {
        	@Override
        	public void onAnimationStart(Animation arg0) {
        	}

        	@Override
        	public void onAnimationRepeat(Animation arg0) {
        	}

        	@Override
        	public void onAnimationEnd(Animation arg0) {
        		lockView.setVisibility(View.VISIBLE);
        		// brandListener must be set by now, as it is called without a null check; it
        		// receives the row position and the lock icon.
        		brandListener.onUnLock(position, lockView);
        	}
        });
        leftView.setAnimation(sets);
        leftView.startAnimation(sets);

        rightView.setAnimation(sets2);
        rightView.startAnimation(sets2);
    }

    /** 上锁品牌 */
    public void showLockNoticeView(final View itemView) {
        // Shows the notice icon in the given row, keeps it fully visible for 800 ms, fades it out
        // over 500 ms, then hides it. A null view does nothing.
        if(itemView != null) {
            final View view = itemView.findViewById(R.id.noticeIconView);
            view.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setStartOffset(800);
            anim.setDuration(500);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * View holder stored as the item view's tag by getView; addContentProgressLayout and
     * addContentLayout read it back from that tag.
     */
    public class GroupView {
	TextView brandNameTextView;
	TextView descTv;
	ImageView itemNew;
	ImageView lockIv;
	View shadowView;
	ViewGroup childLayout;
	View bgLayout;
	View lView;
	View rView;
	View noticeIconView;
	LinearLayout markIconLayout;
	TextView indexTextView;
    }

    /**
     * Told when a row's unlock animation ends, with the row position and the lock icon view.
     */
    public interface OnBrandListener {
	public void onUnLock(int position, View view);
    }

    /**
     * Left empty; a cancellation changes no state.
     */
    @Deprecated
    @Override
    public void onCacel(int token) {
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
	// A reply that is null or not successful changes nothing: the task entry and the progress text
	// stay, and the next bind of the expanded row sends the request again.
	if(token == TOKEN_GET_SHOP_LIST_BY_BRAND_ID) {
	    if (resultData != null && ResultData.hasSuccess(resultData)) {
		GvipShopListByBrandIdParser parser = (GvipShopListByBrandIdParser) resultData.inflater();
		// The task entry is removed only on success, and loadedContentBrandMap is left alone. The
		// redraw reads the cache saved just above and draws the shops, which marks them loaded.
		// The cache is keyed by the requested brand, as parser.brandId is 0 for an empty list.
		CacheFileUtil.saveCache(RECIEPT_BRAND_SHOP_LIST_CACHE_KEY + progressBrandIdMap.get(taskId), resultData.getDataStr());
		progressBrandIdMap.delete(taskId);
		notifyDataSetChanged();
	    }
	}
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
	if(token == TOKEN_GET_SHOP_LIST_BY_BRAND_ID) {
	    // The task id must be in the map, as its Long is unboxed to long. The brand's load state
	    // is dropped, and the row collapses if it is still expanded.
	    long brandId = progressBrandIdMap.get(taskId);
	    progressBrandIdMap.delete(taskId);
	    loadedContentBrandMap.remove(brandId);
	    if(expandId == brandId) {
		expandId = -1;
	    }
	    notifyDataSetChanged();
	}
    }

}
