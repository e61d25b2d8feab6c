/*
 * Puts a draggable floating button over an activity's content view. The constructor inflates the
 * layout, pins it to the top end, finds the content FrameLayout and records the screen width. show
 * and dismiss add or remove the view, guarded by _isShowing. The touch listener moves the view
 * with the finger, snaps it to the left or right edge on release, and turns a quick release into a
 * click that calls the supplied OnClick.
 */
package com.elsatia.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elsatia.utils.ResourceUtil;

public class FloatCommonView {

    private View _view;
    /**
     * These hold the view position and the raw pointer position at ACTION_DOWN. Each move is
     * computed from them rather than from the previous move, so offsets do not pile up.
     */
    private float _originalViewRawX;
    private float _originalViewRawY;
    private float _originalPtRawX;
    private float _originalPtRawY;

    private boolean _isShowing;
    private FrameLayout _container;
    private int _screenWidth;
    private OnClick _click;
    /**
     * This is the ACTION_DOWN time in milliseconds; a release within 150 ms of it is treated as a
     * click.
     */
    private long _lastTouchDownTime;

    public interface  OnClick{
        void click();
    }

    public FloatCommonView(Activity activity, OnClick click) {
        this._click = click;
        this._view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity,"sdk_float_win"),null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.TOP;
        // The margins are in pixels: 80 on top, and the right margin keeps its default of 0 from
        // the new LayoutParams.
        lp.setMargins(0,80,lp.rightMargin,0);

        this._view.setLayoutParams(lp);

        try{
            // If this lookup fails, _container stays null and both show and dismiss return early,
            // so the view is never attached.
            this._container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }catch (Exception e){
            e.printStackTrace();
        }

        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        _screenWidth =  dm.widthPixels;
        addListener();
    }

    /**
     * Repeated calls add the view only once, because _isShowing is set on the first add.
     */
    public void show(){
        if(_isShowing||_container==null){
            return;
        }
        _isShowing = true;
        _container.addView(_view);
    }

    public void dismiss(){
        if(!_isShowing || _container==null){
            return;
        }
        _isShowing = false;
        _container.removeView(_view);
    }

    private void addListener(){
        _view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action ignores pointer-index bits, so only the three listed actions
                // are handled and all others fall through.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("ACTION_DOWN", "down");
                        _originalViewRawX = _view.getX();
                        _originalViewRawY = _view.getY();

                        _originalPtRawX = event.getRawX();
                        _originalPtRawY = event.getRawY();

                        _lastTouchDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("ACTION_MOVE", "move");
                        // Example: the view is down at x 100 and the finger at rawX 500; moving
                        // the finger to 560 gives an offset of 60 and a new x of 160.
                        float offsetX = event.getRawX() - _originalPtRawX;
                        float offsetY = event.getRawY() - _originalPtRawY;

                        float newViewX = _originalViewRawX + offsetX;
                        float newViewY = _originalViewRawY + offsetY;

                       _view.setX(newViewX);
                       _view.setY(newViewY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("ACTION_UP", "up");

                        // snap to the nearer screen edge
                        int middle = _screenWidth/2;
                        // This compares the view's left edge with half the screen width. Example:
                        // on a 1080 px screen the middle is 540, so x 300 snaps to 0 and x 600
                        // snaps to 1080 minus the view width.
                        if(_view.getX()<middle){
                            _view.setX(0);
                        }else{
                            _view.setX(_screenWidth -_view.getWidth());
                        }

                        // Removing and re-adding makes the view the container's last child, so it
                        // is drawn above its siblings.
                        _container.removeView(_view);
                        _container.addView(_view);

                        // Only elapsed time is checked, so a fast drag released within 150 ms also
                        // counts as a click. performClick triggers the click listener below.
                        if((System.currentTimeMillis() -_lastTouchDownTime) < 150){
                            Log.e("ACTION_UP", "click");
                            v.performClick();
                        }

                        break;
                }
                // Returning true consumes every event, so the view keeps receiving the move and up
                // events of the gesture.
                return  true;
            }

        });

        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Click", "click");
                _click.click();
            }
        });
    }






}
