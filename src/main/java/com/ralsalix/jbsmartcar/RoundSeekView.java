/*
 * Draws a square dial made of a scaled background ring and a pointer bitmap rotated by mAngle
 * degrees. Dragging turns the pointer by the change in touch angle and reports a value from 875 to
 * 1079 through onVolueChangeListener; isEnd is true only when the finger lifts. setVolue maps a
 * value in 875..1080 back to an angle. It is ignored while a finger is down, so external updates
 * do not fight a drag. Bitmaps are decoded in init, rescaled in onSizeChanged and recycled on
 * detach.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆盘
 */

public class RoundSeekView extends View{
    private Bitmap bgImage;
    private Bitmap pointImage;
    private Paint bgPaint;
    /**
     * False from ACTION_DOWN until ACTION_UP; setVolue does nothing while it is false.
     */
    private boolean canChangle = true;
    private int centerX;
    private int centerY;
    private float imageWidth;
    private float bgLeft;
    private float bgTop;
    /**
     * Pointer rotation in degrees, brought back into 0..359 after each touch step.
     */
    private int mAngle = 0;
    /**
     * Touch angle of the previous event; each move adds the difference between it and the new
     * angle to mAngle.
     */
    private int lastTouchAngle = 0;
    private int touchAngle = 0;
    private Matrix mMatrix = new Matrix();
    private onVolueChangeListener listener;
    private onTouchChangleListener touchChangleListener;

    public RoundSeekView(Context context) {
        super(context);
        init();
    }

    public RoundSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);
        bgPaint.setDither(true);
        bgImage = BitmapFactory.decodeResource(getResources(),R.drawable.fm_controller_line);
        pointImage = BitmapFactory.decodeResource(getResources(),R.drawable.fm_controller_point);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpace = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpace = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the smaller available size, so the view is square: 600 by 400 measures
        // as 400 by 400.
        int min = Math.min(widthSpace,heightSpace);
        this.setMeasuredDimension(min,min);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w/2;
        centerY = h/2;
        // Half the side length, used as the pivot of the pointer bitmap, which is scaled to w by w
        // below.
        imageWidth = w/2.0f;
        // Background is 60% of the width and centred. For w=500, bgSize=300 and bgLeft=bgTop=100.
        int bgSize = (int) (w*0.6f);
        bgLeft = centerX-bgSize/2.0f;
        bgTop = centerY-bgSize/2.0f;
        // Each call replaces the field with a scaled copy of the current bitmap.
        bgImage = Bitmap.createScaledBitmap(bgImage,bgSize,bgSize,true);
        pointImage = Bitmap.createScaledBitmap(pointImage,w,w,true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mMatrix.reset();
        mMatrix.setTranslate(centerX,centerY);
        mMatrix.setRotate(mAngle,imageWidth,imageWidth);
        // In the square view centerX - imageWidth is 0, so the rotated pointer covers the whole
        // view and turns about its centre.
        mMatrix.postTranslate(centerX - imageWidth,centerY - imageWidth);

        canvas.drawBitmap(bgImage,bgLeft,bgTop,bgPaint);
        canvas.drawBitmap(pointImage,mMatrix,bgPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchX = event.getX()-centerX;
        float touchY = event.getY()-centerY;
        float len = (float) Math.sqrt(touchX*touchX+touchY*touchY);//偏离中心点的距离
        if(action == MotionEvent.ACTION_DOWN){
            lastTouchAngle = computeCurrentAngle(len,event.getX(),event.getY());
            // Blocks setVolue for the whole drag.
            canChangle = false;

            if(touchChangleListener!=null)
                touchChangleListener.onStartTouch();
        }else if(action == MotionEvent.ACTION_UP) {
            canChangle = true;
            touchAngle = computeCurrentAngle(len,event.getX(),event.getY());
            mAngle = mAngle+(touchAngle-lastTouchAngle);
            // Java's % keeps the sign, so -30 stays -30 here and the next step turns it into 330.
            mAngle = mAngle % 360;
            if(mAngle<0){
                mAngle = 360+mAngle;
            }
            if(touchChangleListener!=null)
                touchChangleListener.onStopTouch();
            invalidate();
            // Degrees map linearly onto 875 plus up to 204: mAngle 180 gives 875 + (int) 102.5 =
            // 977.
            if(listener!=null)
                listener.onVolueChangle(875+(int)((mAngle/360f)*205),true);

            lastTouchAngle = touchAngle;

        }else if(action == MotionEvent.ACTION_MOVE){
            canChangle = false;
            // If the new angle differs from lastTouchAngle by 270 or more, the touch is treated as
            // crossing 0, and the shorter way round is taken, which is at most 90 degrees.
            touchAngle = computeCurrentAngle(len,event.getX(),event.getY());
            // 越过0度时按最短方向计算转过的角度
            if(Math.abs(touchAngle-lastTouchAngle)>=270) {
                // Wrap example: last=350, touch=10 adds 360-350+10=20. Last=10, touch=350 subtracts
                // 10+(360-350)=20.
                if(touchAngle>lastTouchAngle){
                    mAngle = mAngle-(lastTouchAngle+(360-touchAngle));
                }else{
                    mAngle = mAngle+(360-lastTouchAngle+touchAngle);
                }
            }else{
                mAngle = mAngle+(touchAngle-lastTouchAngle);
            }

            // Each step changes mAngle by less than 270 from a value in 0..359, so one addition of
            // 360 or one % 360 brings it back into 0..359.
            if(mAngle<0){
                mAngle = 360+mAngle;
            }else{
                mAngle=mAngle%360;
            }
            lastTouchAngle = touchAngle;

            invalidate();
            if(listener!=null)
                listener.onVolueChangle(875+(int)((mAngle/360f)*205),false);
        }
        return true;
    }

    private void  getAngle(){

    }

    private int computeCurrentAngle(float len,float x,float y){
        double radians = Math.acos((x-centerY) / len);
        // acos yields 0 to 180 degrees. A touch above centerY is negated and then shifted by 360,
        // so the result lies in 0..359. A NaN from acos casts to 0.
        int angle = (int) (radians * 180/Math.PI);
        if(y<centerY){
            angle=-angle;
        }
        if(angle<0){
            angle+=360;
        }
        return angle;
    }

    public void setVolue(int mValue){
        //875-1080
        if(canChangle){
            if(mValue>=875&&mValue<=1080) {
                // Inverse of the listener mapping: 977 gives (102 / 205) * 360, truncated to 179,
                // and 1080 gives 360, which draws the same as 0.
                mAngle = (int) (((mValue-875)/(float)205)*360);
                invalidate();
            }
        }
    }

    public void setOnTouchChangleListener(onTouchChangleListener touchChangleListener){
        this.touchChangleListener = touchChangleListener;
    }

    public void setOnVolueChangeListener(onVolueChangeListener listener){
        this.listener = listener;
    }

    /**
     * Frees both bitmaps and drops the references; called from onDetachedFromWindow.
     */
    private void recycleImageBitmap(){
        if(bgImage!=null){
            bgImage.recycle();
            bgImage = null;
        }
        if(pointImage!=null){
            pointImage.recycle();
            pointImage = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleImageBitmap();
    }

    public interface onVolueChangeListener{
        /**
         * isEnd is false for each move event and true once, on ACTION_UP.
         */
        public void onVolueChangle(int mValue,boolean isEnd);
    }

    public interface onTouchChangleListener{
        public void onStartTouch();
        public void onStopTouch();
    }
}
