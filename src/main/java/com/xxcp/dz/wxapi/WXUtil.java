/*
 * Prepares bitmaps for sharing: a centred square crop for thumbnails, an opaque copy on a white
 * backdrop, and PNG bytes for the message payload. The methods are independent; a caller can crop
 * or flatten first and encode last.
 */
package com.xxcp.dz.wxapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/*
 * 微信分享用的图片处理
 */
public class WXUtil {

    // 居中裁出最大的正方形，缩成正方形缩略图时不变形
    public static Bitmap convertThumbBitmap(Bitmap bmp) {
        // The square side is the shorter edge; for a 300x200 image it is 200, so the crop starts
        // at x = (300 - 200) / 2 = 50, y = 0.
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
    }

    // 不透明的 ARGB_8888 副本，透明部分为白色（微信把透明显示为黑色）
    public static Bitmap convertShareBitmap(Bitmap bmp) {
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White is painted before the source is drawn so that transparent source pixels blend onto
        // white rather than staying transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, 0, 0, null);
        return result;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written every byte to the stream; the caller
        // must not use the bitmap afterwards when needRecycle is true.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
