/*
 * A square dial view that shows an FM frequency and a voltage, both stored in tenths, with a
 * pointer bitmap rotated over a background bitmap. One full turn of the pointer spans the 240
 * units from 860 to 1100. Dragging turns the pointer by each change in touch angle about the
 * center, converts the accumulated angle to a frequency and reports it through
 * onValueChangeListener. setValue sets both values from code, either directly or animated by
 * BarAnimation, and is ignored while canChange is false during a drag. Bitmaps are recycled on
 * detach and decoded again on attach, and rotateAngle and currentFM survive instance-state saves.
 */
package com.ralsalix.jbsmartcar.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralsalix.jbsmartcar.R;

/**
 * @Description：自定义指南针view调整fm
 */

public class WheelFMView extends View {

    //背景图片
    private Bitmap bgImage;
    //指针图片
    private Bitmap pointImage;
    //画笔
    private Paint bgPaint;
    private Matrix mMatrix = new Matrix();
    //指针选中的角度
    private float rotateAngle;
    /**
     * The angle in radians, from atan2, of the last touch point; each move is measured from it.
     */
    private float currentAngle;
    //一个圈的弧度
    private double twoPI = 2 * Math.PI;
    //当前fm值
    private int currentFM = 860;
    private Paint textPaint;//画笔
    //中心点坐标
    private float centerX;
    private float centerY;
    private Paint mhzPaint;//画笔
    private Paint vPaint;//画笔
    //电压值
    private int currentV = 121;

    /**
     * Screen density, used to turn the dp text sizes and text offsets into pixels.
     */
    private float densityValue;//密度值
    //回调监听
    private onValueChangeListener listener;
    private boolean canChange = true;

    //动画效果的时间
    private final int animationTime = 300;
    /**
     * With animationValue, this gives the start and size of the move that BarAnimation draws;
     * currentFM already holds the end value.
     */
    private int startValue;//动画开始的地方
    private BarAnimation animation;
    //动画的fm差值
    private int animationValue;

    public WheelFMView(Context context) {
        super(context);
        init(context);
    }

    public WheelFMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelFMView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        densityValue = getContext().getResources().getDisplayMetrics().density;
        //提前准备图片资源
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);//设置是否使用双线性过滤来绘制Bitmap,设置为TRUE，使用双线性过滤来绘图，就会显著提高显示的图像质量，但会降低绘制速度；反之亦是。
        bgPaint.setDither(true);
        pointImage = BitmapFactory.decodeResource(getResources(), R.drawable.fm_compass_pointer);
        bgImage = BitmapFactory.decodeResource(getResources(), R.drawable.fm_compass);

        // light.ttf must be present in the app's assets, since createFromAsset fails without it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "light.ttf");
        //数字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(35 * densityValue);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#00FFFF"));
        //MHz
        mhzPaint = new Paint();
        mhzPaint.setAntiAlias(true);
        mhzPaint.setTextSize(12 * densityValue);
        mhzPaint.setTextAlign(Paint.Align.CENTER);
        mhzPaint.setColor(Color.parseColor("#00FFFF"));
        //V
        vPaint = new Paint();
        vPaint.setTypeface(typeface);
        vPaint.setAntiAlias(true);
        vPaint.setTextSize(12 * densityValue);
        vPaint.setTextAlign(Paint.Align.CENTER);
        vPaint.setColor(Color.parseColor("#00FFFF"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取大小
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is a square whose side is the smaller of the two offered sizes.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int size = Math.min(w, h);
        //确定中心点坐标
        centerX = size / 2f;
        centerY = size / 2f;
        // Both bitmaps fill the same square, so rotating the pointer about the center keeps it on
        // the dial.
        bgImage = Bitmap.createScaledBitmap(bgImage, size, size, true);
        pointImage = Bitmap.createScaledBitmap(pointImage, size, size, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //在画布上画指南针图片
        //重置矩阵,并按当前角度绕中心旋转
        mMatrix.reset();
        mMatrix.setTranslate(centerX, centerY);
        // rotateAngle is in radians, so it is converted to degrees and applied about the center,
        // turning only the pointer while the background stays fixed.
        mMatrix.setRotate((float) Math.toDegrees(rotateAngle), centerX, centerY);
        canvas.drawBitmap(bgImage, 0, 0, bgPaint);
        canvas.drawBitmap(pointImage, mMatrix, bgPaint);
        //显示文字
        canvas.drawText(String.format("%.1f", (float) currentFM / 10), centerX, centerY + 17 * densityValue, textPaint);
        canvas.drawText("MHZ", centerX, centerY - 20 * densityValue, mhzPaint);
        // The frequency text just above divides by ten in the same way, so 985 shows as 98.5 and a
        // voltage of 121 shows as 12.1V.
        canvas.drawText(String.format("%.1f", (float) currentV / 10) + "V", centerX, centerY + 37 * densityValue, vPaint);//12.2v
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断手势轨迹
        //中心点到当前点的向量x
        float x = event.getX() - centerX;
        //中心点到当前点的向量y
        float y = event.getY() - centerY;
        //简单判断向量的象限:当x>0,y>0,第四象限；x<0,y>0,第三象限;x<0,y<0,第二象限；x>0,y<0,第一象限
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //表示摁下的话
            currentAngle = (float) Math.atan2(y, x);//第一次触摸时
        } else {
            // atan2 returns values from -π to π, so crossing the line left of the center makes one
            // step's diff nearly a full turn, which the modulo mapping below maps to nearly the
            // same frequency.
            float touchAngle = (float) Math.atan2(y, x);
            float diff = touchAngle - currentAngle;//这时候判断手势动作的弧度为diff
            // rotateAngle keeps adding up across gestures and is never reduced, so it can hold
            // many turns in either direction.
            rotateAngle += diff;//计算当前的角度
            //判断当前是第四象限还是第三象限
            if (rotateAngle < 0) {
                // A negative angle loses its whole turns and is shifted up by one full turn before
                // it is mapped. For example, -π/2 and -5π/2 become 3π/2, which is 0.75 × 240 = 180,
                // giving 1040. A positive π gives 0.5 × 240 = 120, giving 980; past one full turn
                // whole turns are taken off, so 250 steps give 870, while exactly one turn stays
                // at 1100.
                currentFM = (int) Math.round((float) (rotateAngle % twoPI + twoPI) / twoPI * 240) + 860;
            } else {
                // In Java the remainder keeps the sign, so an angle of 0 gives -1 % 240 = -1 and
                // so 860, 240 steps give 1100, and 241 steps wrap to 861.
                currentFM = ((int) Math.round(rotateAngle / twoPI * 240) - 1) % 240 + 861;
            }
            postInvalidate();
            // Keeping this angle makes the next event add only its own movement.
            currentAngle = touchAngle;//每次移动后保存当前角度
            // DOWN only records the angle, and each later event reports through the listener,
            // which must be set first; only UP or CANCEL lets setValue run again.
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                //该事件终止或者抬起
                canChange = true;
                listener.onTouchUpChange(currentFM);
            } else {
                //正在变化
                canChange = false;
                listener.onValueChange(currentFM);
            }
        }
        return true;
    }

    public boolean getCanChange() {
        return canChange;
    }

    /**
     * description：设置fm和v值
     */
    public void setValue(int fm, int v, boolean isAnimation) {
        //先进行判断
        if (!canChange) {
            return;
        }
        // An out-of-range frequency is ignored entirely, so its voltage is not stored either.
        if (fm < 860 || fm > 1100) {
            return;
        }
        // The call is skipped only when both values are unchanged; a new voltage alone still
        // redraws, and when animated it animates over a difference of 0.
        if (fm == this.currentFM && this.currentV == v) {
            return;
        }
        //保存v值
        this.currentV = v;
        if (isAnimation) {
            //进行动画显示
            //差值
            animationValue = fm - this.currentFM;
            //开始时的位置
            startValue = this.currentFM;
            //直接重新赋值
            this.currentFM = fm;
            //开始进行动画
            if (animation == null) {
                animation = new BarAnimation();
                animation.setDuration(animationTime);
            }
            // currentFM is already the target, so the digits jump at once while only the pointer
            // turns over 300 ms.
            startAnimation(animation);
        } else {
            //直接赋值
            this.currentFM = fm;
            // This reverses the touch mapping: 980 is 120 / 240 = 0.5 of a turn, which is π
            // radians.
            double currentPercentage = ((float) ((this.currentFM - 860)) / 240);
            rotateAngle = (float) (currentPercentage * twoPI);
            postInvalidate();
        }
    }

    public void setOnValueChangeListener(onValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @Description：调频值回调接口
     */
    public interface onValueChangeListener {
        void onValueChange(int fm);

        void onTouchUpChange(int fm);
    }

    // The bitmaps released at detach are made again when the view is attached once more.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // bgImage is null after onDetachedFromWindow. With a known size, onSizeChanged runs again
        // to rescale both bitmaps; otherwise layout calls it later.
        if (bgImage == null) {
            pointImage = BitmapFactory.decodeResource(getResources(), R.drawable.fm_compass_pointer);
            bgImage = BitmapFactory.decodeResource(getResources(), R.drawable.fm_compass);
            if (getWidth() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    //释放掉bitmap
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bgImage != null) {
            // Recycling frees the pixel memory, and nulling the fields lets onAttachedToWindow
            // decode them again.
            bgImage.recycle();
            bgImage = null;
        }
        if (pointImage != null) {
            pointImage.recycle();
            pointImage = null;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // currentV is not saved, so a recreated view shows its initial 121 until setValue runs.
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putFloat("rotateAngle", rotateAngle);
        bundle.putInt("currentFM", currentFM);
        bundle.putParcelable("super_data", superData);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; rotateAngle and currentFM are restored
        // together so the pointer and the digits agree.
        Bundle bundle = (Bundle) state;
        rotateAngle = bundle.getFloat("rotateAngle");
        currentFM = bundle.getInt("currentFM");
        Parcelable superData = bundle.getParcelable("super_data");
        super.onRestoreInstanceState(superData);
    }

    /**
     * @Description：自定义Animation实现指针的动画效果
     */
    private class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // A move from 860 by 240 is at 920 a quarter of the way through, which is 0.25 of a
            // turn, or π/2 radians.
            float currentValue = startValue + animationValue * interpolatedTime;
            double currentPercentage = ((currentValue - 860) / 240);
            rotateAngle = (float) (currentPercentage * twoPI);
            postInvalidate();
        }
    }
}
