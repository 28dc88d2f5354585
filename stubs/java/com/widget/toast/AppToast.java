// Stand-in for the toast widget library the app was built with (not served by any registry): a plain android.widget.Toast.
package com.widget.toast;

import android.content.Context;
import android.widget.Toast;

public final class AppToast {
    private final Toast toast;

    private AppToast(Toast toast) {
        this.toast = toast;
    }

    public static AppToast makeText(Context context, CharSequence text, int duration) {
        return new AppToast(Toast.makeText(context, text, duration));
    }

    public static AppToast makeText(Context context, int resId, int duration) {
        return new AppToast(Toast.makeText(context, resId, duration));
    }

    public void show() {
        toast.show();
    }
}
