/*
 * Static wrappers around picture-in-picture and color-space calls. They create a params builder,
 * enter picture-in-picture on PlayerActivity, look up the sRGB color space, set a configuration's
 * color mode, clip out a rectangle from a canvas, and set or null the color-space and config
 * fields of BitmapFactory.Options.
 */
package com.torlavio.tv;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;

public abstract class PipCompat {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void noOp() {
    }

    public static void setColorMode(Configuration config, int colorMode) {
        config.colorMode = colorMode;
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options optionsIn) {
        // Null leaves the color space choice to the decoder.
        optionsIn.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options optionsIn, ColorSpace colorSpace) {
        optionsIn.inPreferredColorSpace = colorSpace;
    }

    public static void clipOutRect(Canvas srcCanvas, RectF rectF) {
        srcCanvas.clipOutRect(rectF);
    }

    public static void enterPictureInPicture(PlayerActivity activity, PictureInPictureParams params) {
        // The boolean result of enterPictureInPictureMode is not passed back to the caller.
        activity.enterPictureInPictureMode(params);
    }

    public static void clearOutColorSpace(BitmapFactory.Options optionsIn) {
        optionsIn.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options optionsIn) {
        optionsIn.outConfig = null;
    }
}
