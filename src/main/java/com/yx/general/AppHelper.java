package com.yx.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppHelper {

    /** Opens the market page of the package; throws when no market can show it. */
    public static void rate(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
