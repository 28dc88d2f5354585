// Stand-in for the channel reader that decodes a hidden channel value from an APK file: it decodes nothing and answers null (no channel).
package de.robv.android.xposed.utils;

import java.io.File;

public final class MCPTool {
    private MCPTool() {
    }

    public static String readContent(File file, String password) {
        return null;
    }
}
