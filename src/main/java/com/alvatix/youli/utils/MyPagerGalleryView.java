/*
 * Drives an auto-advancing Gallery from one main-thread Handler. start() stores the image source
 * and dot settings, builds the dots and adapter, then schedules switchTask, which reposts itself
 * while there are at least two images. Selection changes from the timer or the user both go
 * through the item-selected listener, which keeps the dots in step. Touch, attach and detach
 * always cancel before rescheduling, so at most one timer is pending. Until start() is called,
 * count is 0 and no adapter is set.
 */
package com.alvatix.youli.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 自动轮播的图片画廊（轮播图）。start 传入图片地址（或本地图片资源 id）、切换间隔和指示点布局后，
 * 每隔 switchMillis 毫秒在主线程切到下一张，到最后一张后回到第一张；指示点显示当前是第几张。
 * 点击当前图片时回调 MyOnItemClickListener.onItemClick(当前下标)。
 */
@SuppressWarnings("deprecation")
public class MyPagerGalleryView extends Gallery {

    /** 图片点击回调 */
    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    /**
     * Bound to the main looper, so switchTask always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Starts as an empty array; start() may set it to null, which makes the adapter use localIds.
     */
    private String[] imageUrls = new String[0];
    private int[] localIds;
    /**
     * Number of images in the active source; every bound in this class comes from it.
     */
    private int count = 0;
    /**
     * Default interval, also used by start() when given zero or a negative value.
     */
    private int switchMillis = 3000;
    private LinearLayout dotsLayout;
    private int focusedDotRes, normalDotRes;
    /**
     * Set by start() and never cleared. Touch-up and reattach restart the timer only once this is
     * true.
     */
    private boolean started = false;
    private MyOnItemClickListener myOnItemClickListener;

    /** 定时切到下一张 */
    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one image the task does nothing and does not repost, so the chain ends.
            if (count > 1) {
                int next = getSelectedItemPosition() + 1;
                // Wraps around: with 3 images and item 2 selected, next is 3, which resets to 0.
                if (next >= count) {
                    next = 0;
                }
                setSelection(next);
                handler.postDelayed(this, switchMillis);
            }
        }
    };

    public MyPagerGalleryView(Context context) {
        super(context);
        init();
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // No gaps, no dimmed side items and no faded edges, so each frame looks like a plain
        // image.
        setSpacing(0);
        setUnselectedAlpha(1f);
        setFadingEdgeLength(0);
        setSoundEffectsEnabled(false);
        // The single place where dots follow the selection, covering both timed switches and user
        // swipes.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDot(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions inside 0..count-1 are forwarded.
                if (myOnItemClickListener != null && position >= 0 && position < count) {
                    myOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * 开始轮播
     *
     * @param context      上下文
     * @param imageUrls    网络图片地址（为 null 时使用 localIds）
     * @param localIds     本地图片资源 id，可为 null
     * @param switchMillis 切换间隔（毫秒）
     * @param dotsLayout   指示点布局，可为 null
     * @param focusedDotRes 当前页指示点图片
     * @param normalDotRes  其它页指示点图片
     */
    public void start(Context context, String[] imageUrls, int[] localIds, int switchMillis,
                      LinearLayout dotsLayout, int focusedDotRes, int normalDotRes) {
        // Cancels any earlier schedule first so a repeated start() does not run two timers.
        handler.removeCallbacks(switchTask);
        this.context = context;
        this.imageUrls = imageUrls;
        this.localIds = localIds;
        this.switchMillis = switchMillis > 0 ? switchMillis : 3000;
        this.dotsLayout = dotsLayout;
        this.focusedDotRes = focusedDotRes;
        this.normalDotRes = normalDotRes;
        // imageUrls wins when both sources are given; with neither, count is 0 and nothing is
        // shown.
        if (imageUrls != null) {
            count = imageUrls.length;
        } else if (localIds != null) {
            count = localIds.length;
        } else {
            count = 0;
        }
        // Dots are built before the adapter so showDot finds count children when the first
        // selection arrives.
        initDots();
        setAdapter(new ImageAdapter());
        if (count > 0) {
            // Selects and highlights the first item directly instead of waiting for the selection
            // callback.
            setSelection(0);
            showDot(0);
        }
        started = true;
        // Scheduled even for a single image; switchTask then sees count <= 1 and stops.
        handler.postDelayed(switchTask, this.switchMillis);
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }

    /** 按图片数生成指示点 */
    private void initDots() {
        if (dotsLayout == null) {
            return;
        }
        // Old dots are always removed, so restarting with fewer images leaves no stale dots.
        dotsLayout.removeAllViews();
        if (count <= 1) {
            return;
        }
        // 3 dp on each side puts neighbouring dots 6 dp apart.
        int margin = Tools.dip2px(context, 3);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(normalDotRes);
            dotsLayout.addView(dot);
        }
    }

    /** 高亮第 position 个指示点 */
    private void showDot(int position) {
        // Skips when there are no dots or they are out of step with count, for example a single
        // image where initDots added none.
        if (dotsLayout == null || dotsLayout.getChildCount() != count) {
            return;
        }
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            ((ImageView) dotsLayout.getChildAt(i)).setImageResource(i == position ? focusedDotRes : normalDotRes);
        }
    }

    /** 一次滑动只切换一张 */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Turns a fling into one D-pad step instead of Gallery's multi-item fling. A finger moving
        // right (positive velocity) shows the previous item, and moving left shows the next.
        int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Returning true consumes the fling so the default scroll does not also run.
        return true;
    }

    /** 手指按下时暂停轮播，抬起后重新计时 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(switchTask);
        } else if (started && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Removes before posting so a full interval starts from release and no duplicate timer
            // remains.
            handler.removeCallbacks(switchTask);
            handler.postDelayed(switchTask, switchMillis);
        }
        // The event still reaches Gallery, so dragging, fling detection and item clicks keep
        // working.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only after start(); before that there is nothing to rotate.
        if (started) {
            handler.removeCallbacks(switchTask);
            handler.postDelayed(switchTask, switchMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while off-screen so the handler queue neither switches an invisible view
        // nor keeps it referenced.
        handler.removeCallbacks(switchTask);
        super.onDetachedFromWindow();
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses a recycled ImageView when the Gallery supplies one.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (imageUrls != null) {
                // Clears the view first so a recycled one does not show the previous image while
                // the new one loads.
                imageView.setImageDrawable(null);
                Tools.ImageLoaderShow(context, imageUrls[position], imageView);
            } else {
                // Reached only when imageUrls is null; count then came from localIds, so position
                // is in range.
                imageView.setImageResource(localIds[position]);
            }
            return imageView;
        }
    }
}
