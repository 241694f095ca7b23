/*
 * Draws a progress bar with a rounded border, a fill proportional to progress/maxProgress, and a
 * status label that turns white where the fill passes under it. Attributes are read in the
 * constructor. Paints, the fill rectangle and the off-screen bitmap wait for the first onLayout
 * because they need the measured size. A background thread started there calls postInvalidate
 * every 20 ms while the bar is running. Stopping, including setProgress reaching the maximum,
 * switches the colour and interrupts that thread, and setStop(false) starts a new one.
 */
package com.ixmebex.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.common.theone.R;

public class FlikerProgressBar extends View implements Runnable{

    private Paint borderPaint,progressPaint,textPaint;
    /**
     * Current value, from 0 up to maxProgress; setProgress clamps anything at or above the
     * maximum.
     */
    private float progress;
    /**
     * Set to 100 by the constructor, so progress reads as a percentage.
     */
    private float maxProgress;
    private int radius;
    private int textSize;
    private int borderWidth;
    private RectF progressRect;
    private String progressText;
    private int loadingColor;
    private int stopColor;
    /**
     * Off-screen bitmap painted with the fill colour up to the progress edge, then used as a
     * shader so the fill takes the rounded shape of progressRect.
     */
    private Bitmap cacheBitmap;
    private int currentColor;
    /**
     * When stopped, refreshing halts and setProgress is ignored. The finished flag only changes
     * the label, and stop() sets it together with stopped.
     */
    private boolean stopped;
    private boolean finished;
    private Thread loadingThread;
    private Rect textBounds;
    private Canvas cacheCanvas;
    private Xfermode xfermode = new  PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * Height in dp used when the parent gives an AT_MOST height, as wrap_content does.
     */
    private int defaultHeightDp = 35;

    public FlikerProgressBar(Context context) {
        this(context,null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxProgress = 100;
        readAttributes(attrs);
    }

    /**
     * Truncates rather than rounds: 35 dp at density 1.5 gives 52.5, which is returned as 52.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void drawBorder(Canvas canvas) {
        borderPaint.setColor(currentColor);
        canvas.drawRoundRect(progressRect,radius,radius,borderPaint);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        try{
            // The fallbacks are raw pixels: 12 px text, no corner radius and a 1 px border. The
            // array is recycled in finally even if a lookup throws.
            textSize = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_textSize , 12.0f);
            loadingColor = typedArray.getColor(R.styleable.FlikerProgressBar_loadingColor, Color.parseColor("#40c4ff"));
            stopColor = typedArray.getColor(R.styleable.FlikerProgressBar_stopColor,Color.parseColor("#ff9800"));
            radius = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_radius,0);
            borderWidth = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_borderWidth,1);
        } finally {
            typedArray.recycle();
        }
    }

    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);

        textBounds = new Rect();
        // Inset by borderWidth on every side so the stroked border and the fill stay inside the
        // view. It needs the measured size, which is why this runs from onLayout.
        progressRect = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);
        currentColor = stopped ? stopColor: loadingColor;
        // Also starts the refresh thread, so the paints must already exist.
        initBitmap();
    }

    private void drawClippedText(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        final int textWidth = textBounds.width();
        final int textHeight = textBounds.height();
        // Centres the label using the bounds drawProgressText computed earlier in the same onDraw.
        // The difference is halved in integer arithmetic, so width 401 and text 80 give x = 160.
        final float x = (getMeasuredWidth() - textWidth) / 2;
        final float y = (getMeasuredHeight() + textHeight) / 2;
        // Pixel position of the fill's right edge; for example, progress 50 of 100 on a 400 px
        // view gives 200.
        final float progressRight = (((float) progress / maxProgress) * getMeasuredWidth());
        // Runs only once the fill reaches the label. The clip runs from x to the smaller of the
        // fill edge and x plus 1.1 text widths, so only the covered part is redrawn in white. With
        // x = 160, text 80 and edge 200, columns 160 to 200 turn white.
        if (progressRight > x) {
            canvas.save();
            canvas.clipRect(x,0,Math.min(progressRight,x + textWidth * 1.1f),getMeasuredHeight());
            canvas.drawText(progressText,x,y,textPaint);
            canvas.restore();
        }
    }

    private void initBitmap() {
        // Smaller than the view by borderWidth in each dimension.
        cacheBitmap = Bitmap.createBitmap(
                getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth,
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        loadingThread = new Thread(this);
        // 启动刷新线程，每20ms重绘一次
        loadingThread.start();
    }

    private void drawProgress(Canvas canvas) {
        progressPaint.setColor(currentColor);
        final float progressRight = (((float) progress / maxProgress) * getMeasuredWidth());
        cacheCanvas.save();
        // Paints the cache only left of the fill edge. save and restore keep this clip from
        // limiting later drawing on the cache.
        cacheCanvas.clipRect(0,0,progressRight,getMeasuredHeight());
        cacheCanvas.drawColor(currentColor);
        cacheCanvas.restore();
        // Drawing progressRect through this shader shows the cached pixels only inside the rounded
        // rectangle, which gives the fill its rounded corners.
        BitmapShader bitmapShader = new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        progressPaint.setShader(bitmapShader);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    }

    private void drawProgressText(Canvas canvas) {
        textPaint.setColor(currentColor);
        // The label and its bounds are recomputed on every draw and stored in fields that
        // drawClippedText reads afterwards.
        progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);

        final int textWidth = textBounds.width();
        final int textHeight = textBounds.height();
        final float x = (getMeasuredWidth() - textWidth) / 2;
        final float y = (getMeasuredHeight() + textHeight) / 2;
        canvas.drawText(progressText, x, y, textPaint);
    }

    /**
     * Finished takes priority over stopped. Finished shows the completion label, stopped shows the
     * resume label, and otherwise the running label shows progress cast to int, so 42.7 appears as
     * 42%.
     */
    private String getProgressText() {
        String progressText;
        if (!finished) {
            if (!stopped) {
                progressText = "下载中" + (int) progress + "%";
            } else {
                progressText = "继续";
            }
        } else {
            progressText = "下载完成";
        }
        return progressText;
    }

    public void stop() {
        finished = true; // 标记为下载完成
        setStop(true);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        drawProgress(canvas);
        drawProgressText(canvas);
        drawClippedText(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh thread so it no longer posts invalidations for a detached view.
        if (loadingThread != null) loadingThread.interrupt();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // cacheBitmap doubles as the set-up flag, so paints and the thread are created only on the
        // first layout and are not rebuilt on later layouts.
        if (cacheBitmap == null) { // 如果没有初始化过画笔则初始化画笔
            initPaints();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width always follows the spec size; only the height depends on the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // 根据heightSpec的mode确定高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST uses the 35 dp default regardless of the spec size, for example 70 px at density
        // 2. EXACTLY and UNSPECIFIED take the spec's size.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = dpToPx(defaultHeightDp);
                break;
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void run() {
        try {
            // 如果被暂停（静止）或被打断则停止线程
            while (!stopped && !loadingThread.isInterrupted()) {
                // postInvalidate rather than invalidate because this runs off the UI thread.
                postInvalidate();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进度并刷新
     */
    public void setProgress(float currentProgress) {
        // Ignored while stopped, so values arriving after completion or a pause leave the bar as
        // it is.
        if (!stopped) {
            if (currentProgress < maxProgress) {
                progress = currentProgress;
            } else {
                // Reaching or passing the maximum clamps to it and calls stop(), which marks the
                // bar finished and stops the refresh thread.
                progress = maxProgress;
                stop();
            }
            // invalidate must run on the UI thread, so callers must call setProgress from it.
            invalidate();
        }
    }

    /**
     * true switches to the stop colour and interrupts the refresh thread. false switches back to
     * the loading colour and starts a fresh Thread, since a thread that has ended cannot be
     * started again.
     */
    public void setStop(boolean stop) {
        stopped = stop;
        if (stopped) {
            currentColor = stopColor;
            loadingThread.interrupt();
        } else {
            currentColor = loadingColor;
            loadingThread = new Thread(this);
            loadingThread.start();
        }
        invalidate();
    }
}
