/*
 * Image view that clips bitmap images to a shape chosen by an int type, read from the setCicleType
 * attribute or set by setArgChangedDo. For a BitmapDrawable, onDraw copies the bitmap and passes
 * it to createCircleImage, which scales it and masks it with the shape through SRC_IN. onDraw then
 * draws the result at the top-left and recycles the working bitmaps held in the shared fields.
 * Vector, nine-patch and other drawables, and type 2, go to the stock ImageView drawing. onMeasure
 * sizes bitmap images to the offered width at the bitmap's aspect ratio.
 */
package com.oblanix.bbtim.testim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.VectorDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.oblanix.bbtim.R;

public  class ImImageView extends AppCompatImageView {
    /**
     * Working bitmaps for one draw pass; each onDraw builds them anew and recicle releases them,
     * so they are not valid between draws.
     */
    Bitmap out, target, doBitmap;
    /**
     * Shape type; 0 is the default when no attribute is given.
     */
    int rect = 0;

    public ImImageView(Context context) {
        super(context);
    }

    public ImImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LogoImageView);
        rect = a.getInt(R.styleable.LogoImageView_setCicleType, 0);
        a.recycle();
    }

    public void setArgChangedDo(int rect) {
        this.rect = rect;
        // invalidate schedules a redraw so the new shape takes effect.
        invalidate();
    }

    /**
     * 矢量图和点九图直接交给原版ImageView的onDraw绘制，其余位图按rect类型裁剪后绘制
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= 23 && getDrawable() instanceof VectorDrawable) {
            super.onDraw(canvas);
        } else if (getDrawable() instanceof NinePatchDrawable || getDrawable() instanceof VectorDrawableCompat) {
            super.onDraw(canvas);
        } else if (getDrawable() instanceof BitmapDrawable && rect != 2) {
            // Works on a copy, so the recycling at the end of onDraw never touches the drawable's
            // own bitmap.
            doBitmap = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            if (doBitmap != null) {
                int w = getWidth(), h = getHeight();
                // min is the shorter side of the view; types 0 and 4 recompute it from the aspect
                // ratio inside createCircleImage.
                doBitmap = createCircleImage(doBitmap, Math.min(w, h));
                canvas.drawBitmap(doBitmap, 0, 0, null);
            }
        } else {
            super.onDraw(canvas);
        }
        // Only the drawn frame survives; the next onDraw copies and scales the bitmap again.
        recicle();
    }

    private void recicle() {
        if (out != null) {
            out.recycle();
        }
        if (target != null) {
            target.recycle();
        }
        if (doBitmap != null) {
            doBitmap.recycle();
        }
    }

    /**
     * draw circle image
     * 按rect类型裁剪：圆角（0），圆形（1），圆角正方形（3），上圆角（4）
     */
    public Bitmap createCircleImage(Bitmap source, int min) {

        // Example: a 400x300 bitmap in a 200 px wide view gives r = 2 and min = 150, so out and
        // target are both 200x150.
        if (rect == 0 || rect == 4) {//重置图片大小
            double r = source.getWidth() / (double) this.getWidth();
            min = (int) (source.getHeight() / r);
            out = Bitmap.createScaledBitmap(source, this.getWidth(), min, false);

        } else {
            // Circle and square types scale to a min x min square, while target still spans the
            // full view width.
            out = Bitmap.createScaledBitmap(source, min, min, false);
        }
        target = Bitmap.createBitmap(
                this.getWidth(), min, Bitmap.Config.ARGB_8888);


        /**
         * 产生一个同样大小的画布
         */
        Canvas canvas = new Canvas(target);
        Rect dst = new Rect(0, 0, this.getWidth(), min);//设置整个画布
        /**
         * 首先绘制形状
         */
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);//对位图进行滤波处理
        paint.setDither(true);//优化
        // Starts from a fully transparent canvas so pixels outside the shape stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the coverage of this fill matters; SRC_IN below keeps bitmap pixels just where the
        // shape was drawn.
        paint.setColor(Color.parseColor("#BAB399"));
        if (rect == 0) {
            RectF r = new RectF();
            r.left = 0;
            r.top = 0;
            r.right = out.getWidth();
            r.bottom = out.getHeight();
            canvas.drawRoundRect(r, dip2px(getContext(), 5), dip2px(getContext(), 5), paint);
        } else if (rect == 3) {
            RectF r = new RectF();
            r.left = 0;
            r.top = 0;
            r.right = out.getWidth();
            // Bottom equals the width, so the rounded shape is square.
            r.bottom = out.getWidth();
            canvas.drawRoundRect(r, dip2px(getContext(), 5), dip2px(getContext(), 5), paint);
        } else if (rect == 4) {

            RectF r = new RectF();
            r.left = 0;
            r.top = 0;
            r.right = out.getWidth();
            r.bottom = out.getHeight();
            canvas.drawRoundRect(r, dip2px(getContext(), 10), dip2px(getContext(), 10), paint);
            // Filling the lower half squares off the bottom corners, leaving only the top two
            // rounded.
            canvas.drawRect(new RectF(0, out.getHeight() / 2, out.getWidth(), out.getHeight()), paint);
        } else if (rect == 1) {
            // Circle centred in the width with a radius of half the width, e.g. 150 for a 300 px
            // square.
            canvas.drawCircle(out.getWidth() / 2,
                    out.getWidth() / 2, out.getWidth() / 2,
                    paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        /**
         * 使用SRC_IN
         */
        canvas.drawBitmap(out, dst, dst, paint);
        return target;
    }

    /**
     * 适配dp
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 5 dp at density 2.75 is 13.75, which
        // becomes 14.
        return (int) (dipValue * scale + (float) 0.5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= 23 && getDrawable() instanceof VectorDrawable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (getDrawable() instanceof NinePatchDrawable || getDrawable() instanceof VectorDrawableCompat) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (getDrawable() instanceof BitmapDrawable) {
            Bitmap temp = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height keeps the bitmap's aspect ratio at the offered width: a 400x300 bitmap at
            // width 200 measures 200x150.
            double r = temp.getWidth() / (double) width;
            int height = (int) (temp.getHeight() / r);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
