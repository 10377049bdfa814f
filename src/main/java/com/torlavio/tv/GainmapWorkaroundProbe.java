package com.torlavio.tv;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import supply.ValueSupplier;
import values.ValueSource;

/**
 * Computes, on demand, whether the gainmap decode workaround is needed. It also serves as the
 * Volley error listener, which only logs the error.
 */
public final class GainmapWorkaroundProbe implements Response.ErrorListener, ValueSupplier, ValueSource {
    @Override // supply.ValueSupplier
    public Object get() {
        int i = Build.VERSION.SDK_INT;
        boolean needsWorkaround = false;
        // Only API level 34 is probed; every other level returns false without allocating
        // anything.
        if (i == 34) {
            // A failed hardware copy of a tiny bitmap marks the workaround as needed
            Bitmap probeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            Bitmap hardwareCopy = probeBitmap.copy(Bitmap.Config.HARDWARE, false);
            // The probe bitmap is recycled straight away; the hardware copy is recycled only after
            // it has been checked and logged.
            probeBitmap.recycle();
            if (hardwareCopy == null) {
                needsWorkaround = true;
            }
            if (Log.isLoggable("GainmapWorkaroundCalc", 2)) {
                Log.v("GainmapWorkaroundCalc", "calculateNeedsGainmapDecodeWorkaround=" + needsWorkaround);
            }
            if (hardwareCopy != null) {
                hardwareCopy.recycle();
            }
        }
        return Boolean.valueOf(needsWorkaround);
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        Log.d("Error", volleyError.toString());
    }
}
