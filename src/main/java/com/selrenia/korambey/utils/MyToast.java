/*
 * Shows Android toasts but drops requests arriving within 1000 ms (short) or 2000 ms (long) of the
 * last shown toast, using static state shared by every caller.
 */
package com.selrenia.korambey.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private static long mPrevTime = 0;
    /**
     * Starts at zero, so the first call always shows.
     */
    private static long mTimeDiff = 0;
    private static final long SHORT_LENGTH = 1000;
    private static final long LONG_LENGTH = 2000;

    public static void putToast(Context context, String text, boolean short_length) {
        long currTime = System.currentTimeMillis();
        // Drop the toast while the previous one is presumably still on screen
        if (currTime - mPrevTime >= mTimeDiff) {
            // After a long toast at t=0, calls are dropped until t=2000.
            mTimeDiff = (short_length ? SHORT_LENGTH : LONG_LENGTH);
            mPrevTime = currTime;
            Toast.makeText(context, text, (short_length ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)).show();
        }
    }
}
