/*
 * Shows a floating icon button on top of an activity's content that opens a member web page
 * through Funmilyframework.OpenMemberWeb when tapped. If moving is allowed, the icon can be
 * dragged within the screen and snaps to the nearer side edge when released; three seconds later
 * it slides half off that edge and fades. All state is static, so only one icon is tracked at a
 * time. MemberButton must run first, because it stores the activity, both drawables, the size and
 * the padding that showBarIcon, the touch listeners, the delayed iConSet runnable and
 * onConfigurationChanged all read. StaticTime is the flag iConSet checks before tucking the icon
 * away.
 */
package com.milelix.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.milelix.tools.FParame;

import java.io.IOException;
import java.util.HashMap;

/**
 *  MilelixBarIcon 自動生成圖標
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainButton {
    final static String TAG = "Launcher";
    static FrameLayout.LayoutParams params;
    static FrameLayout.LayoutParams barparams;
    /**
     * Keyed by "width" and "height" from FParame.getScreen; width and height cache these values to
     * clamp dragging and to choose the snapping side.
     */
    static HashMap<String, Integer> screen;
    static int width;
    static int height;
    public static int leftMargin = 0;
    public static int topMargin = 0;
    static long DownTime;
    private static boolean _isCanMove;
    private static FrameLayout rootlayout;
    private static ImageButton bar;
    static View view;
    private static Activity mActivity;
    /**
     * iconImage is the normal background and _iconImage the pressed one, which is shown while a
     * touch is in progress.
     */
    private static Drawable iconImage, _iconImage;
    /**
     * Only the value 1 lets a scheduled iConSet tuck the icon away; a touch sets 0, so a pending
     * tuck does nothing when it fires.
     */
    private static int StaticTime;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads this class, and iConSet runs there.
     */
    private static Handler handler = new Handler();
    private static int _Iconheight,_Iconwidth,_getPaddingLeft,_getPaddingTop,_getPaddingRight,_getPaddingBottom;

    /**
     *  初始化
     * @param activity
     * @param isCanMove 是否可以移動
     * @param Iconheight 圖標高度
     * @param Iconwidth 圖標寬度
     * @param getPaddingLeft 圖標左內邊距
     * @param getPaddingTop 圖標上內邊距
     * @param getPaddingRight 圖標右內邊距
     * @param getPaddingBottom 圖標下內邊距
     */
    public static void MemberButton(Activity activity, boolean isCanMove, int Iconheight, int Iconwidth, int getPaddingLeft, int getPaddingTop, int getPaddingRight, int getPaddingBottom) {
        _isCanMove = isCanMove;
        mActivity = activity;

        if (rootlayout != null) {
            rootlayout = null;
        }

        if (iconImage != null) {
            iconImage = null;
        }

        if (_iconImage != null) {
            _iconImage = null;
        }

        // If either asset fails to open, the exception is printed and that drawable stays null.
        try {
            iconImage = Drawable.createFromStream(mActivity.getAssets().open("milelix/images/main.png"), null);
            _iconImage = Drawable.createFromStream(mActivity.getAssets().open("milelix/images/main2.png"), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any value other than 1 holds off a tuck until showBarIcon sets the flag again and
        // schedules one.
        StaticTime = 100;
        _Iconheight = Iconheight;
        _Iconwidth = Iconwidth;
        _getPaddingLeft = getPaddingLeft;
        _getPaddingTop = getPaddingTop;
        _getPaddingRight = getPaddingRight;
        _getPaddingBottom = getPaddingBottom;
        showBarIcon(mActivity);
    }

    /**
     *
     * Bar自动生成图标，设置头图标等。
     */
    @SuppressLint("NewApi")
    public static void showBarIcon(Activity activity) {
        // The time string is parsed as an int for the view id; Integer.valueOf throws
        // NumberFormatException if it is not a decimal number that fits in an int.
        int id = Integer.valueOf(FParame.getThisUnixTime());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootlayout = new FrameLayout(mActivity);

		/**
		 * 生产ImagButton
		 * param1：图片设置
		 * param2：图标的长度和宽度
		 * param3：id
		 */
        barparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // With TOP gravity, barparams.leftMargin and topMargin alone set where the icon sits;
        // drag, snap and tuck all move it by changing these margins.
        barparams.gravity = Gravity.TOP;
        barparams.height = _Iconheight;
        barparams.width = _Iconwidth;
        bar = new ImageButton(mActivity);
        bar.setBackground(iconImage);
        bar.setId(id);
        //設置內邊距
        bar.setPadding(_getPaddingLeft, _getPaddingTop, _getPaddingRight, _getPaddingBottom);
        bar.setAdjustViewBounds(true);
        bar.setScaleType(ImageView.ScaleType.FIT_XY);
        //添加ImageButton i到Layout
        rootlayout.addView(bar, barparams);
        //添加Layout到View
        mActivity.addContentView(rootlayout, params);
        // The screen size is read again here so that the clamping and snapping below use the
        // current dimensions.
        screen = FParame.getScreen(mActivity);
		/*獲取螢幕的width與height */
        width = screen.get("width");
        height = screen.get("height");
        //將圖標層置於最前
        rootlayout.bringToFront();
        if (_isCanMove == false) {
            StaticTime = 0;
            // Fixed icon: any touch event switches to the pressed image, and ACTION_DOWN opens the
            // web page through CallWebView, which restores the normal image; returning false
            // leaves the event to the button's default handling.
            bar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    bar.setBackground(_iconImage);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        CallWebView();
                    }
                    return false;
                }
            });
        } else {
            bar.setOnTouchListener(new View.OnTouchListener() {

                // lastX/lastY hold the previous raw pointer position used for drag deltas;
                // LocalX/LocalY keep the down position so an unmoved release counts as a tap.
                int lastX, lastY, LocalX, LocalY;

                public boolean onTouch(View v, MotionEvent event) {
                    bar.setBackground(_iconImage);
                    // Clearing the flag and restoring full opacity undoes the half-hidden state
                    // that iConSet leaves behind, where alpha is 60.
                    StaticTime = 0;
                    iconImage.setAlpha(255);

                    int ea = event.getAction();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    switch (ea) {
                        //當點下
                        case MotionEvent.ACTION_DOWN:
                            DownTime = Long.parseLong(FParame.getThisUnixTime());
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            LocalX = (int) event.getRawX();
                            LocalY = (int) event.getRawY();
                            break;
                        //當放開
                        case MotionEvent.ACTION_UP:
                            bar.setBackground(iconImage);
                            view = v;
                            //按下時間短於150毫秒或位置未變，視為點擊
                            if (event.getEventTime() - event.getDownTime() < 150) {
                                CallWebView();
                            } else if (LocalX == (int) event.getRawX() && LocalY == (int) event.getRawY()) {
                                CallWebView();
                            }
                            //取得點下區域為會移動後的動畫效果
                            int btn_size = v.getWidth();
                            int xs = 0;
                            int left = barparams.leftMargin;
                            Animation animation;
                            barparams.leftMargin = 0;
                            if (x > width / 2) {
                                xs = width - btn_size;
                                if (v.getWidth() + x >= width) {
                                    animation = new TranslateAnimation(0, 0, 0, 0);
                                } else {
                                    // The animation's offsets are relative to the new margin, so
                                    // the icon slides in from one button width to the left; if its
                                    // right side already reached the screen edge, it does not
                                    // move.
                                    animation = new TranslateAnimation(-btn_size, 0, 0, 0);
                                }
                            } else {
                                // On the left side the icon starts from its previous leftMargin
                                // and slides to 0.
                                animation = new TranslateAnimation(left, 0, 0, 0);
                            }

                            animation.setDuration(300);
                            bar.startAnimation(animation);
                            //貼齊螢幕邊緣
                            barparams.leftMargin = xs;
                            rootlayout.requestLayout(); //使生效
                            // Setting the flag and calling onStart with the release x schedules
                            // the half-hide three seconds later on the chosen side.
                            StaticTime = 1;
                            onStart(x);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            /* 如果點下時間大於100毫秒才會開始有移動動作 */
                            if (event.getEventTime() - event.getDownTime() >= 100) {
                                x = (int) event.getRawX();
                                y = (int) event.getRawY();
                                int dx = ((int) event.getRawX()) - lastX;
                                int dy = ((int) event.getRawY()) - lastY;
                                //控件的左上右下
                                int l = v.getLeft() + dx;
                                int b = v.getBottom() + dy;
                                int r = v.getRight() + dx;
                                int t = v.getTop() + dy;
                                // 下面判斷保證了移動區域不能超出打屏幕範圍
                                if (l < 0) {
                                    l = 0;
                                    r = l + v.getWidth();
                                }
                                if (t < 0) {
                                    t = 0;
                                    b = t + v.getHeight();
                                }
                                if (r > width) {
                                    r = width;
                                    l = r - v.getWidth();
                                }
                                if (b > height) {
                                    b = height;
                                    t = b - v.getHeight();
                                }
                                // Writing the clamped position into barparams lets later layout
                                // passes keep it, while v.layout below moves the view at once.
                                barparams.topMargin = t;
                                barparams.leftMargin = l;
                                v.setLayoutParams(barparams);
                                rootlayout.requestLayout(); //使生效
                                //動態獲取上面的變化
                                lastX = (int) event.getRawX();
                                lastY = (int) event.getRawY();
                                //更新界面
                                v.layout(l, t, r, b);
                                v.postInvalidate();
                            }
                            break;
                    }

                    return false;
                }
            });

        }
        // Schedules the first half-hide using the icon's current x on screen.
        StaticTime = 1;
        int[] location = new int[2];
        bar.getLocationOnScreen(location);     //获取在整个屏幕内的绝对坐标
        int x = location[0];
        onStart(x);
    }

    /**
     *
     * 觸擊後執行的動作，打開Web
     */
    public static void CallWebView() {
        // Restores the normal image, which the touch listeners switch to the pressed one.
        bar.setBackground(iconImage);
        Funmilyframework.OpenMemberWeb(mActivity);
    }

    /**
     *
     * 隱藏自動生成圖標
     */
    public static void hideBarIcon() {
        if (rootlayout != null) {
            // Removal is posted to the UI thread so this can be called from another thread;
            // rootlayout is checked for null only when the call is made, not when run() executes.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ViewGroup parent = (ViewGroup) rootlayout.getParent();
                    parent.removeView(rootlayout);
                }

            });
        }
    }

    /**
     * The x passed to onStart; iConSet compares it with half the screen width to choose the side
     * to hide on.
     */
    static int iconX;

    private static Runnable iConSet = new Runnable() {
        public void run() {
            if (StaticTime == 1) {
                // Half the button is computed as btn_size / 10 * 5 in integer math, e.g. 120 gives
                // 60 and 125 gives 12*5=60. With width 1080 and a 120-wide button, right gives
                // leftMargin 1080-120+60=1020 and left gives -60, so half the icon is off screen.
                int btn_size = _Iconwidth;
                int left = barparams.leftMargin;
                int xs;
                Animation animation;
                barparams.leftMargin = 0;
                xs = 0 - btn_size / 10 * 5;
                if (iconX > (width / 2)) {
                    xs = width - btn_size + btn_size / 10 * 5;
                    if (iconX + _Iconwidth >= width) {
                        // Starting 60 px to the left of the new margin, the slide begins from the
                        // snapped spot at 960.
                        animation = new TranslateAnimation(-btn_size / 10 * 5, 0, 0, 0);
                    } else {
                        animation = new TranslateAnimation(-btn_size / 10 * 5, 0, 0, 0);
                    }

                } else {
                    xs = 0 - btn_size / 10 * 5;
                    // Starting 60 px to the right of -60, the slide begins from the left edge at
                    // 0.
                    animation = new TranslateAnimation(btn_size / 10 * 5, 0, 0, 0);
                }
                animation.setDuration(200);
                bar.startAnimation(animation);
                barparams.leftMargin = xs;
                rootlayout.requestLayout(); //使生效
                iconImage.setAlpha(60);
                // Removing callbacks drops any other pending posts of this runnable, e.g. ones
                // queued by repeated onStart calls.
                handler.removeCallbacks(iConSet);
            } else {
                handler.removeCallbacks(iConSet);
            }
        }
    };

    /**
     * 延遲3秒後將圖標半隱藏於螢幕邊緣
     *
     * @param value 圖標在螢幕上的x座標
     */
    public static void onStart(int value) {
        iconX = value;
        // Each call queues another post and does not cancel earlier ones; iConSet clears those
        // left over when it runs.
        handler.postDelayed(iConSet, 3000);            //先等3秒
    }

    /**
     * After a rotation the screen size is read again and a new half-hide is scheduled from the
     * icon's current x; mActivity and bar must already be set by MemberButton.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        screen = FParame.getScreen(mActivity);
		/*獲取螢幕的width與height */
        width = screen.get("width");
        height = screen.get("height");
        StaticTime = 1;
        int[] location = new int[2];
        bar.getLocationOnScreen(location);     //获取在整个屏幕内的绝对坐标
        int x = location[0];
        onStart(x);
    }

}
