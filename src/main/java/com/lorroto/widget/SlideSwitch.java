/*
 * Draws an on/off switch from three bitmaps and changes it by touch. While a finger is down,
 * onDraw places the slider at the finger's x position, held inside the track. On release, the
 * state is taken from the half of the track the finger was last in, and the listener is called
 * only when the state actually changes. setToggleState changes the state from code and redraws
 * without calling the listener.
 */
package com.lorroto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorroto.R;

/**
 * 自定义开关控件
 */

public class SlideSwitch extends View {
    private Bitmap switchBitMapK;
    private Bitmap switchBitMapG;
    private Bitmap slideBitMap;
    /**
     * True from ACTION_DOWN until ACTION_UP; it selects the branch of onDraw that follows the
     * finger.
     */
    private boolean isSliding = false;
    private int currentX;
    private boolean currentState;
    private int switchBitMapWidth;
    private int switchBitMapHeight;
    private int slideBitMapWidth;
    private OnToggleStateChangedListener mChangedListener;

    //初始化Bitmap
    private void initBitmap(){
        // The bitmaps are decoded once in the constructor, and their sizes are cached. The off
        // background switchBitMapG sets the view's size.
        slideBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_background_12);
        switchBitMapG = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_background_09);
        switchBitMapK = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_background_12);

        slideBitMapWidth = slideBitMap.getWidth();
        switchBitMapWidth = switchBitMapG.getWidth();
        switchBitMapHeight = switchBitMapG.getHeight();
    }
    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //控件宽高为背景的宽高
        setMeasuredDimension(switchBitMapWidth, switchBitMapHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画出背景
        canvas.drawBitmap(switchBitMapG,0,0,null);
        //滑动画布中的滑动按钮
        if(isSliding){

            // The slider's right edge follows the finger. With a 100px track and a 40px slider,
            // x=30 gives left -10, which is held at 0; x=120 gives 80, which is held at 60.
            int left = currentX - slideBitMapWidth;
            if( left < 0){
                left = 0;
            }else if(left > switchBitMapWidth - slideBitMapWidth){
                left = switchBitMapWidth - slideBitMapWidth;
            }
            //画滑块
            canvas.drawBitmap(slideBitMap,left,3,null);
        }else{
            //不被触摸的时候,根据开关状态绘制,currentState为true时开关打开
            if (currentState){
                // The on background is drawn over the off background already painted, and the
                // slider sits at the right end; in the off state it sits at the left.
                canvas.drawBitmap(switchBitMapK, 0, 0, null);
                //画滑块
                canvas.drawBitmap(slideBitMap, (switchBitMapWidth - slideBitMapWidth), 3, null);
            }else{
                //画滑块
                canvas.drawBitmap(slideBitMap, 0, 3, null);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isOn = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指触摸时，按钮开始滑动
                isSliding = true;
                currentX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                // currentX comes from the last DOWN or MOVE event, not from the UP event itself.
                // With a 100px track, a last x of 51 means on and 50 means off, because only
                // values above the centre count.
                int center = switchBitMapWidth / 2;
                if (currentX > center){
                    isOn = true;
                }else{
                    isOn = false;
                }
                //对开关状态进行判断并做相应的处理
                if (isOn != currentState){
                    currentState = isOn;
                    if(mChangedListener != null){
                        mChangedListener.onToggleStateChanged(isOn);
                    }

                }
                break;
            default:
                break;
        }
        //重新绘制
        invalidate();
        // Returning true for every event keeps this view receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    //开关监听接口

    public interface OnToggleStateChangedListener {
        void onToggleStateChanged(boolean statu);
    }

    //获取监听的对象
    public OnToggleStateChangedListener getmChangedListener() {
        return mChangedListener;
    }
    //对监听的对象进行设置
    public void setmChangedListener(OnToggleStateChangedListener mChangedListener) {
        this.mChangedListener = mChangedListener;
    }
    //对开关状态的取值
    public boolean isToggleState() {
        return currentState;
    }
    //设置开关的状态
    public void setToggleState(boolean currentState) {
        // The listener is not called here; only a touch release that changes the state notifies
        // it.
        this.currentState = currentState;

        invalidate();
    }


}
