package com.ralsalix.jbsmartcar.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralsalix.jbsmartcar.R;

/**
 * @Description：列表中正在播放的动画条
 * Three bars in the theme colour. While playing they rise and fall, each on its own phase;
 * stilled, they stand at fixed heights.
 */
public class PlayingAnimationBar extends View {

    private static final int BAR_COUNT = 3;
    //每帧间隔
    private static final int FRAME_TIME = 120;
    private Paint mPaint;
    private boolean isPlaying;
    //当前帧
    private int frame;

    public PlayingAnimationBar(Context context) {
        super(context);
        init();
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * true moves the bars, false stills them.
     */
    public void setPlayAnimation(boolean play) {
        isPlaying = play;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and gaps share the width equally: 3 bars and 2 gaps make 5 parts.
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            if (isPlaying) {
                level = 0.2f + 0.8f * (float) Math.abs(Math.sin((frame + i * 3) * 0.4));
            } else {
                level = 0.3f + 0.2f * i;
            }
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), mPaint);
        }
        if (isPlaying) {
            frame++;
            postInvalidateDelayed(FRAME_TIME);
        }
    }
}
