// Stand-in for the obfuscated helper that decodes the hidden channel value from the manifest's meta-data: it decodes nothing and answers null (no channel).
package com.a.a.a;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static String a(Context context, String key, String value) {
        return null;
    }
}
