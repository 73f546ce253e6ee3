/*
 * Reports the device's SDK level as an int, the number that VERSION_CODES constants are compared
 * against.
 */
package com.yx.hardware;

import android.os.Build;

public class AndroidVersion {

    /** The SDK level of the device. */
    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }
}
