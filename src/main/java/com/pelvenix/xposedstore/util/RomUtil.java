/*
 * Reads device and ROM facts from Build fields and from getprop output. runCommand runs one
 * command and returns only the first line of its output. getUiName probes a fixed list of
 * properties to name the vendor UI.
 */
package com.pelvenix.xposedstore.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {
    /**
     * UI_NAMES and UI_PROPS are parallel arrays: the name at index i is returned when the property
     * at the same index is non-empty, so both must keep the same length and order.
     */
    private static final String[] UI_NAMES = {"EMUI", "MIUI", "TouchWizUI", "NubiaUI"};


    private static String PROP_EMUI = "getprop ro.build.version.emui";
    private static String PROP_MIUI = "getprop ro.miui.ui.version.name";
    private static String PROP_KNOX = "getprop ro.config.knox";
    private static String PROP_NUBIA = "getprop ro.build.nubia.rom.name";
    private static final String[] UI_PROPS = {PROP_EMUI, PROP_MIUI, PROP_KNOX, PROP_NUBIA};

    public static String getModel(){
        return Build.MODEL;
    }

    /**
     * Returns null if the command cannot be started or prints nothing. Lines after the first are
     * never read.
     */
    private static String runCommand(String cmd){
        String result = null;
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            result = reader.readLine();
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return result;
    }

    public static int getSdkInt(){
        return Build.VERSION.SDK_INT;
    }

    public static String getReleaseVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getAbi(){
        String abi;
        // From Lollipop on, the first 64-bit ABI is preferred, then the first supported ABI, then
        // the first 32-bit ABI. Before Lollipop, CPU_ABI2 is used only if it names an arm64 ABI;
        // otherwise CPU_ABI is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0){
            abi = Build.SUPPORTED_64_BIT_ABIS[0];
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0){
            abi = Build.SUPPORTED_ABIS[0];
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.SUPPORTED_32_BIT_ABIS != null && Build.SUPPORTED_32_BIT_ABIS.length > 0){
            abi = Build.SUPPORTED_32_BIT_ABIS[0];
        } else if (!TextUtils.isEmpty(Build.CPU_ABI2) && Build.CPU_ABI2.contains("arm64")) {
            abi = Build.CPU_ABI2;
        }else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }


    public static String getUiName(){
        // Probes run in array order and the first non-empty value wins, starting one process per
        // probe and up to four in all. For example, an empty EMUI property with a set MIUI
        // property gives "MIUI". A set knox property maps to "TouchWizUI".
        for (int i = 0; i < UI_PROPS.length; i++){
            String value = runCommand(UI_PROPS[i]);
            if (!TextUtils.isEmpty(value)){
                return UI_NAMES[i];
            }
        }
        return "AndroidUI";
    }

    public static boolean is360Ui(){
        String uiVersion = runCommand("getprop ro.build.uiversion");
        // The match ignores case, because the value is upper-cased before the contains check.
        return !TextUtils.isEmpty(uiVersion) && uiVersion.toUpperCase().contains("360UI");
    }

}
