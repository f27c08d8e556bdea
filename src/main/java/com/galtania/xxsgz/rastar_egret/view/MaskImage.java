/*
 * Draws a progress bar as a custom ImageView. At construction it scales the fill and background
 * resources to a size taken from the screen and composes them into one ARGB_8888 bitmap, which is
 * shown centred without scaling. setProgress redraws that same bitmap through the shared canvas
 * and paint. It shifts the fill sideways so that only the matching share of it lands on the
 * background.
 */
package com.galtania.xxsgz.rastar_egret.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.galtania.xxsgz.rastar_egret.R;

@SuppressLint("AppCompatCustomView")
public class MaskImage extends ImageView {

    private Bitmap srcBmp;   //进度部分位图
    private Bitmap shadeBmp; //进度条位图
    private Bitmap dstBmp;   //目标图形
    private Paint paint;
    private Canvas canvas;
    private int srcWidth;    //进度的宽度
    private int srcHeight;

    public MaskImage(Context context, AttributeSet attr){

        super(context, attr);
        initial(context);
    }

    private void initial(Context context){

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Bitmap srcBmpTem = BitmapFactory.decodeResource(this.getResources(), R.drawable.progress);
        // Width is 550/672 of the screen width and height is 37/1120 of the screen height, with
        // integer division done before rounding; a 1080x1920 display gives 883x63.
        srcWidth = Math.round(dm.widthPixels * 550 /672);
        srcHeight = Math.round(dm.heightPixels * 37/1120);
        srcBmp =  Bitmap.createBitmap(srcWidth, srcHeight, srcBmpTem.getConfig());

        Canvas tempCanvas = new Canvas(srcBmp);

        Matrix mMatrix = new Matrix();
        // The background is scaled with the fill's ratios, so it fills the target exactly only
        // when both resources have the same pixel size.
        float sx = (float)(1.0 * srcWidth/srcBmpTem.getWidth());
        float sy = (float)(1.0 * srcHeight/srcBmpTem.getHeight());
        mMatrix.setScale(sx, sy);
        tempCanvas.drawBitmap(srcBmpTem, mMatrix, null);


        Bitmap shadeBmpTem = BitmapFactory.decodeResource(this.getResources(), R.drawable.progress_bg);
        shadeBmp = Bitmap.createBitmap(srcWidth, srcHeight, shadeBmpTem.getConfig());

        tempCanvas = new Canvas(shadeBmp);
        tempCanvas.drawBitmap(shadeBmpTem, mMatrix, null);

        dstBmp =  Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(dstBmp);
        // SRC_IN keeps the fill only where the background already drawn on dstBmp has alpha, so
        // the fill takes the shape of the bar.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(shadeBmp, 0, 0, null);
        canvas.drawBitmap(srcBmp, 0, 0, paint);
        setImageBitmap(dstBmp);
        setScaleType(ScaleType.CENTER);
    }

    public void setProgress(int cur){

        float offset;

        if(cur <= 100){
            // The offset is srcWidth times (cur/100 - 1). With srcWidth 883, a cur of 40 shifts
            // the fill 529.8 px left and leaves about 353 px visible. A cur of 100 or above gives
            // 0, a full bar, and a cur of 0 moves the fill wholly off the left edge.
            offset = srcWidth * (float) (1.0*cur * 0.01 - 1);
        }
        else{
            offset = 0;
        }
        canvas.drawBitmap(shadeBmp, 0, 0, null);
        canvas.drawBitmap(srcBmp, offset, 0, paint);
        setImageBitmap(dstBmp);
    }

}
