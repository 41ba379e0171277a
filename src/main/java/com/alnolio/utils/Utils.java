package com.alnolio.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import java.util.Arrays;

public class Utils {

    /**
     * Request code of the crop result, PokeSignup's PIC_CROP.
     */
    public static final int PIC_CROP = 2;

    /**
     * One id for a set of user ids whatever their order: the ids sorted and joined.
     */
    public static String orderGroupId(String[] ids) {
        String[] ordered = ids.clone();
        Arrays.sort(ordered);
        StringBuilder groupId = new StringBuilder();
        for (String id : ordered) {
            groupId.append(id);
        }
        return groupId.toString();
    }

    /**
     * Asks the phone's crop screen for a square crop of the picture, returned as "data".
     */
    public static void performCrop(Activity activity, Uri picUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        cropIntent.putExtra("return-data", true);
        activity.startActivityForResult(cropIntent, PIC_CROP);
    }

    /**
     * A copy of the bitmap with its corners rounded to a quarter of its shorter side.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
