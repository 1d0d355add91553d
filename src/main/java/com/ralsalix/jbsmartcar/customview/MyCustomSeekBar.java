/*
 * A horizontal slider view that maps a value from 860 to 1100 to the x position of a pointer
 * bitmap drawn over a scale bitmap. onSizeChanged scales both bitmaps and works out pixels per
 * unit over the 240-unit span. Touches move the pointer and report the value through
 * OnSeekBarProgressChange, while setProgress moves it from code, either directly or through
 * BarAnimation. canChange stays false during a drag, so setProgress calls are dropped until the
 * finger lifts. Bitmaps are recycled on detach and decoded again on attach, and touchX and
 * currentProgress are kept across instance-state saves.
 */
package com.ralsalix.jbsmartcar.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralsalix.jbsmartcar.R;

/**
 * @Description：自定义mSeekBar进度控件
 */

public class MyCustomSeekBar extends View {

    //绘制图片的画笔
    private Paint mPaint;
    //指示器初始x坐标
    private float touchX;
    ///底部刻度线图片
    private Bitmap ruleBitMap;
    //指示器图片
    private Bitmap pointBitmap;
    //是否能够被拖动
    private boolean canChange = true;
    //当前的进度值
    private int currentProgress = 860;
    //动画的进度差值
    private int animationValue;
    //转换系数：进度值对应像素值
    private float percentageValue;
    //指示器的宽度
    private float pointWidth;
    //滑动条轨迹的宽度
    private float sliderWidth;
    /**
     * With animationValue, this gives the start and size of the move that BarAnimation draws;
     * currentProgress already holds the end value while it runs.
     */
    private int startValue;//动画开始的地方
    //动画效果的时间
    private final int animationTime = 300;
    /**
     * Created on the first animated setProgress and reused after that.
     */
    private BarAnimation animation;

    /**
     * Must be set before the first touch, since onTouchEvent calls it without a null check.
     */
    private OnSeekBarProgressChange mOnSeekBarProgressChange;

    public boolean getCanChange() {
        return canChange;
    }

    public MyCustomSeekBar(Context context) {
        this(context, null);
        init();
    }

    public MyCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * description：初始化画笔，提前准备指示器和刻度线图片资源
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);//设置风格为实线式样。
        mPaint.setFilterBitmap(true);//设置是否使用双线性过滤来绘制Bitmap,设置为TRUE，使用双线性过滤来绘图，就会显著提高显示的图像质量，但会降低绘制速度；反之亦是。
        mPaint.setAntiAlias(true);//设置画笔的锯齿效果
        mPaint.setDither(true);//设置是否使用图像抖动处理，会使绘制出来的图片颜色更加平滑和饱满，图像更加清晰
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer_to_the);
        ruleBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.slider_scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the offered sizes whatever the mode, so wrap_content takes all the space the parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * description：获取控件的宽高，初始化两个图片的大小，初始指示器的位置
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //初始化两个图片
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, (int) (getWidth() * 0.08), (int) (h * 0.7f), true);
        // pointWidth is half the pointer's width, and the track is inset by it on both sides so
        // the pointer's center can reach each end. For a 1000 px wide view the pointer is 80 px
        // wide, pointWidth is 40, the track is 920 px and percentageValue is 920 / 240 ≈ 3.83 px
        // per unit.
        pointWidth = getWidth() * 0.08f / 2;
        sliderWidth = w - pointWidth * 2;
        ruleBitMap = Bitmap.createScaledBitmap(ruleBitMap, (int) sliderWidth, (int) (h * 0.6f), true);
        //开始计算进度值对应像素值的转换系数
        percentageValue = sliderWidth / 240;//最大值和最小值的差
        //初始化
        if (touchX == 0) {
            //如果初始状态为0，则指示器处于初始位置
            touchX = pointWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The scale starts at pointWidth so its ends line up with the pointer's center at 860 and
        // 1100, and it sits in the lower 60% of the height.
        canvas.drawBitmap(ruleBitMap, pointWidth, getHeight() * 0.4f, mPaint);
        // touchX is the pointer's center, so its left edge is drawn half a width further left.
        canvas.drawBitmap(pointBitmap, touchX - pointWidth, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //根据当前指示器位置来判断
        float x = event.getX();
        // Inside the track the value grows from 860 by one for every percentageValue pixels, so in
        // the 1000 px example x = 500 gives 460 / 3.83 ≈ 120 and so 980. Touches beyond either end
        // clamp to 860 or 1100.
        if (x > pointWidth && x < getWidth() - pointWidth) {
            //处于中间位置
            touchX = x;
            currentProgress = (int) ((x - pointWidth) / percentageValue + 860);
        } else if (x <= pointWidth) {
            //最小位置
            currentProgress = 860;
            touchX = pointWidth;
        } else if (x >= getWidth() - pointWidth) {
            //最大位置
            touchX = getWidth() - pointWidth;
            currentProgress = 1100;
        }
        // DOWN and MOVE both report onProgressChange and block setProgress; only UP or CANCEL
        // unblocks it and reports the final value through onTouchUpChange.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            //该事件终止或者抬起
            canChange = true;
            mOnSeekBarProgressChange.onTouchUpChange(currentProgress);
        } else {
            //正在变化
            canChange = false;
            mOnSeekBarProgressChange.onProgressChange(currentProgress);
        }
        postInvalidate();
        return true;
    }

    /**
     * description：设置进度值
     * param：currentProgress：进度值
     */
    public void setProgress(int currentProgress, boolean isAnimation) {

        //先进行判断
        if (!canChange) {
            return;
        }
        // Values outside 860 to 1100 are ignored rather than clamped.
        if (currentProgress < 860 || currentProgress > 1100) {
            return;
        }
        if (currentProgress == this.currentProgress) {
            return;
        }
        if (isAnimation) {
            //进行动画显示
            //差值
            animationValue = currentProgress - this.currentProgress;
            //开始时的位置
            startValue = this.currentProgress;
            //直接重新赋值
            this.currentProgress = currentProgress;
            //开始进行动画
            if (animation == null) {
                animation = new BarAnimation();
                animation.setDuration(animationTime);
            }
            // The value is already final, so only touchX moves during the animation.
            startAnimation(animation);
        } else {
            // touchX reverses the touch mapping: 980 gives 120 × 3.83 + 40 ≈ 500 px in the 1000 px
            // example.
            this.currentProgress = currentProgress;
            //设置指示器的位置
            touchX = (currentProgress - 860) * percentageValue + pointWidth;
            postInvalidate();
        }
    }

    public void setOnSeekBarProgressChange(OnSeekBarProgressChange onSeekBarProgressChange) {
        this.mOnSeekBarProgressChange = onSeekBarProgressChange;
    }

    public interface OnSeekBarProgressChange {
        //正在拖动进度条
        void onProgressChange(int currentProgress);

        //完成动作，抬起了，拖动值不再改变
        void onTouchUpChange(int currentProgress);
    }

    /**
     * @Description：自定义Animation实现指示器的动画效果
     */
    private class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1, so a move from 900 by 100 is drawn at 950 halfway
            // through, then converted to pixels as in setProgress.
            float currentValue = startValue + animationValue * interpolatedTime;
            touchX = (currentValue - 860) * percentageValue + pointWidth;
            postInvalidate();
        }
    }

    // The bitmaps released at detach are made again when the view is attached once more.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ruleBitMap is null after onDetachedFromWindow. If the view already has a size,
        // onSizeChanged runs again to rescale both bitmaps; otherwise layout calls it later.
        if (ruleBitMap == null) {
            pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer_to_the);
            ruleBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.slider_scale);
            if (getWidth() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    //释放掉bitmap
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ruleBitMap != null) {
            // Recycling frees the pixel memory at once, and nulling the fields lets
            // onAttachedToWindow see that they must be decoded again.
            ruleBitMap.recycle();
            ruleBitMap = null;
        }
        if (pointBitmap != null) {
            pointBitmap.recycle();
            pointBitmap = null;
        }
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under "super_data" so that onRestoreInstanceState can
        // hand it back.
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putFloat("touchX", touchX);
        bundle.putInt("currentProgress", currentProgress);
        bundle.putParcelable("super_data", superData);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState. A restored nonzero touchX is kept by a
        // later onSizeChanged, which resets only a zero position.
        Bundle bundle = (Bundle) state;
        touchX = bundle.getFloat("touchX");
        currentProgress = bundle.getInt("currentProgress");
        Parcelable superData = bundle.getParcelable("super_data");
        super.onRestoreInstanceState(superData);
    }
}
