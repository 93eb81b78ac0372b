/*
 * Hosts draggable tag views on top of ordinary FrameLayout children. Each tag is added with its
 * position held in leftMargin/topMargin and marked with the string tag "tag", which hit testing,
 * listing and removal use to tell tags apart. dispatchTouchEvent claims a touch that starts on a
 * tag and drags it through moveTagPosition while moving is enabled. On release it reports a click
 * when the touch was short and nearly still. Touches elsewhere go to the normal dispatch.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 标签布局
 * 
 */
public class TagLayout extends FrameLayout {
    /**
     * Compared against getTag().toString(), so any tag object whose string form is "tag" also
     * counts as a tag view.
     */
    private static final String TAG_KEY = "tag";
    private boolean touchMoveEnable = true; // 控制tagview移动开关
    /**
     * Set on the first onMeasure. Before that, addTagView cannot rely on this layout's size and
     * skips pulling a tag back inside the right and bottom edges.
     */
    private boolean isMeasure = false;// 是否已经计算过子view的大小
    private OnTagClickListener onTagClickListener;

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加标签view
     * 
     * @param view
     *            标签view
     * @param leftTopX
     *            左上角x坐标（相对于frameLayout坐上角）
     * @param leftTopY
     *            左上角y坐标（相对于frameLayout坐上角）
     */
    public void addTagViewByLeftTop(View view, int leftTopX, int leftTopY) {
        if (leftTopX < 0) {
            leftTopX = 0;
        }
        if (leftTopY < 0) {
            leftTopY = 0;
        }

        // The view's existing params must be FrameLayout params or null; any other type makes this
        // cast throw.
        LayoutParams llp = (LayoutParams) view.getLayoutParams();
        if (llp == null) {
            llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        llp.leftMargin = leftTopX;
        llp.topMargin = leftTopY;
        view.setTag(TAG_KEY);
        addView(view, llp);
    }

    /**
     * 添加标签view
     * 
     * @param view
     *            标签view
     * @param centerPointX
     *            标签中心点x坐标（相对于frameLayout坐上角）
     * @param centerPointY
     *            标签中心点y坐标（相对于frameLayout坐上角）
     */
    public void addTagView(View view, int centerPointX, int centerPointY) {
        // Sizes come from getViewWidth/getViewHeight, which measure a view that has not been laid
        // out yet.
        int viewWidth = getViewWidth(view);
        int viewHeight = getViewHeight(view);
        int left = centerPointX - viewWidth / 2;
        int top = centerPointY - viewHeight / 2;
        int right = centerPointX + viewWidth / 2;
        int bottom = centerPointY + viewHeight / 2;
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        // Example: center x 50 with width 40 gives left 30 and right 70. In a 60 px wide layout,
        // left becomes 30 - 10 = 20, so the tag ends at the edge.
        if (isMeasure) {
            if (right > getViewWidth(this)) {
                left = left - (right - getViewWidth(this));
            }
            if (bottom > getViewHeight(this)) {
                top = top - (bottom - getViewHeight(this));
            }
        }

        LayoutParams llp = (LayoutParams) view.getLayoutParams();
        if (llp == null) {
            llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        llp.leftMargin = left;
        llp.topMargin = top;
        view.setTag(TAG_KEY);
        addView(view, llp);
    }

    public void moveTagPosition(View view, float offsetX, float offsetY) {
        float newLeft;
        // Each axis moves only if the whole view stays strictly inside the layout after the
        // offset; otherwise that axis keeps its position. With left 5 and offsetX -10 the new left
        // would be -5, so x stays 5.
        if (view.getLeft() + offsetX > 0 && view.getRight() + offsetX < getWidth()) {
            // newLeft > boundLeft && newLeft + view.getWidth() < boundRight
            newLeft = view.getLeft() + offsetX;
        } else {
            newLeft = view.getLeft();
        }

        float newTop;
        if (view.getTop() + offsetY > 0 && view.getBottom() + offsetY < getHeight()) {
            newTop = view.getTop() + offsetY;
        } else {
            newTop = view.getTop();
        }

        if (newLeft > 0 || newTop > 0) {
            LayoutParams llp = (LayoutParams) view.getLayoutParams();
            if (llp == null) {
                llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            llp.leftMargin = (int) newLeft;
            llp.topMargin = (int) newTop;
            // Setting the params requests a new layout, so the margins become the view's new left
            // and top.
            view.setLayoutParams(llp);
        }
    }

    /**
     * Returns the tag with the lowest child index whose bounds strictly contain the point, or
     * null. Points exactly on an edge miss.
     */
    private View getTouchTagView(float x, float y) {
        int count = getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            if (view.getTag() == null || !TAG_KEY.equals(view.getTag().toString())) {
                continue;
            }
            if (view.getLeft() < x && view.getTop() < y && view.getRight() > x && view.getBottom() > y) {
                return view;
            }
        }

        return null;
    }

    /**
     * 获取所有hotSpot，标签view
     */
    public ArrayList<View> getAllTagView() {
        // Results follow child order, and non-tag children are skipped.
        ArrayList<View> viewList = new ArrayList<>();
        int count = getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            if (view.getTag() == null || !TAG_KEY.equals(view.getTag().toString())) {
                continue;
            }
            viewList.add(view);
        }
        return viewList;
    }

    /**
     * 移除所有hotSpot标签view
     */
    public void removeAllTagView() {
        int count = getChildCount();
        View view;
        // 倒序遍历，移除时不会跳过后面的子view
        for (int i = count - 1; i >= 0; i--) {
            view = getChildAt(i);
            if (view == null || view.getTag() == null || !TAG_KEY.equals(view.getTag().toString())) {
                continue;
            }
            removeView(view);
        }
    }

    /**
     * 获取标签view中心位置坐标
     */
    public int[] getViewCenterPosition(View view) {
        int[] position = new int[2];

        // Center is left/top plus half the size, using the same size fallback as placement.
        position[0] = view.getLeft() + getViewWidth(view) / 2;
        position[1] = view.getTop() + getViewHeight(view) / 2;

        return position;
    }

    /**
     * 
     * @param touchMoveEnable
     *            false为不响应触摸移动
     */
    public void setTouchMoveEnable(boolean touchMoveEnable) {
        this.touchMoveEnable = touchMoveEnable;
    }

    /**
     * Falls back from the laid-out width to the measured width, then to measure(0, 0). A spec of 0
     * is UNSPECIFIED with size 0, so the view reports its desired width.
     */
    public int getViewWidth(View v) {
        int width = v.getWidth();
        if (width <= 0) {
            width = v.getMeasuredWidth();
        }
        if (width <= 0) {
            v.measure(0, 0);
            width = v.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Same fallback order as getViewWidth, applied to height.
     */
    public int getViewHeight(View v) {
        int height = v.getHeight();
        if (height <= 0) {
            height = v.getMeasuredHeight();
        }
        if (height <= 0) {
            v.measure(0, 0);
            height = v.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        isMeasure = true;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Touch state for one gesture: the down point, the last move point, the down time and the tag
     * being dragged. It is reset on any action other than down and move.
     */
    float downX, downY;
    float lastMoveX = 0, lastMoveY = 0;
    long downTime = 0;
    View moveView = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            lastMoveX = downX;
            lastMoveY = downY;
            moveView = getTouchTagView(lastMoveX, lastMoveY);
            if (moveView != null) {
                downTime = System.currentTimeMillis();
                // Returning true without calling super keeps the down event from the children,
                // while this view still receives the rest of the gesture.
                ret = true;

            } else {
                ret = super.dispatchTouchEvent(ev);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (moveView != null && touchMoveEnable) {
                float moveX = ev.getX();
                float moveY = ev.getY();
                // Offsets are measured from the previous move event, not the down point, so each
                // step moves the tag by the finger's latest change.
                moveTagPosition(moveView, moveX - lastMoveX, moveY - lastMoveY);
                lastMoveX = moveX;
                lastMoveY = moveY;
                ret = true;
            } else {
                ret = super.dispatchTouchEvent(ev);
            }

            break;
        default:
            // A click needs under 200 ms from down and under 10 px on each axis between the down
            // point and the last move point. With moving disabled the last point stays at the down
            // point, so only the time limit applies.
            if (ev.getAction() == MotionEvent.ACTION_UP && moveView != null) {
                if (System.currentTimeMillis() - downTime < 200 && Math.abs(lastMoveX - downX) < 10
                        && Math.abs(lastMoveY - downY) < 10) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onClick(moveView);
                    }
                }
            }
            // Up, cancel and any other action end the gesture and are still passed to the normal
            // dispatch.
            moveView = null;
            ret = super.dispatchTouchEvent(ev);
            break;
        }

        return ret;
    }

    public interface OnTagClickListener {
        void onClick(View tagView);
    }

}
