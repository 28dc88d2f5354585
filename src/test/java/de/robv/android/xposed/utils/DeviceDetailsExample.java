/*
 * Prints each MachineUtils getter once, after initializing it with the Robolectric application and
 * its telephony service. Nothing is asserted, so it fails only if init or a getter throws, and the
 * values shown come from Robolectric's simulated device.
 */
package de.robv.android.xposed.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example of the device library: run with mvn -B -q test -Dtest=DeviceDetailsExample. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsExample {
    @Test
    public void printDeviceDetails() {
        Context context = RuntimeEnvironment.getApplication();
        // The getters below are called only after init has been given the context and telephony
        // manager.
        MachineUtils.init(context, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        System.out.println("model:        " + MachineUtils.getModel());
        System.out.println("OS version:   " + MachineUtils.getOSVersion());
        System.out.println("screen:       " + MachineUtils.getScreenDensity());
        System.out.println("network:      " + MachineUtils.getNetworkInfo());
        System.out.println("sd card path: " + MachineUtils.getExternalSdCardPath());
        System.out.println("path:         " + MachineUtils.getPath());
        System.out.println("universal id: " + MachineUtils.getUniversalID());
    }
}
