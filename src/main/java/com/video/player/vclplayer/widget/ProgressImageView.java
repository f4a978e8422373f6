package com.video.player.vclplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows upload progress: while the progress is between 0 and 1 the part of the
 * image not yet uploaded is dimmed from the top down, and the percentage is written in the middle.
 */
public class ProgressImageView extends ImageView {
    private float progress;
    private final Paint shadePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0 && progress < 1) {
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, height * (1 - progress), shadePaint);
            canvas.drawText((int) (progress * 100) + "%", width / 2f, height / 2f, textPaint);
        }
    }
}
