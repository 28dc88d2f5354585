/*
 * Checks that MachineUtils.getUniversalID returns a non-empty id under Robolectric with external
 * storage not mounted, and that a second call returns the same value.
 */
package de.robv.android.xposed.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MachineUtilsTest {
    /** With no external storage mounted and no /system/etc/vold.fstab, the id is still made, then read back. */
    @Test
    public void universalIdWithoutMountedStorage() {
        Context app = RuntimeEnvironment.getApplication();
        MachineUtils.init(app, (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Guards the scenario: if storage were mounted, the test would exercise a different path.
        assertFalse(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
        String id = MachineUtils.getUniversalID();
        assertFalse(id.isEmpty());
        // The second call must read back the id made by the first.
        assertEquals(id, MachineUtils.getUniversalID());
    }
}
