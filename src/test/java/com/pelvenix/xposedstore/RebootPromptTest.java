/*
 * Checks the dialogs shown after a module package is added. The @Before installs a package flagged
 * as a module, turns all four prompt preferences on, broadcasts PACKAGE_ADDED to a Host activity
 * and idles so a dialog appears. Tests running with the ActiveFramework shadow expect the reboot
 * prompt; the test without it expects the framework-missing notice. prompt checks which dialog
 * came up, each test then clicks a button, and the hit flags are read back from AppPrefs.
 */
package com.pelvenix.xposedstore;

import static com.pelvenix.xposedstore.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvenix.xposedstore.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A store module just installed brings the reboot prompt or the framework-missing notice. */
@RunWith(RobolectricTestRunner.class)
public class RebootPromptTest {
    private static final String MODULE = "com.example.module.clock";

    /**
     * Host adds nothing but an empty onPackageEvent, so the dialogs come from BaseActivity's code.
     */
    public static class Host extends BaseActivity {
        @Override
        public void onPackageEvent(String action, String pkgName) {
        }
    }

    /** The active framework replaces getActiveXposedVersion at run time; this shadow does the same. */
    @Implements(XposedApp.class)
    public static class ActiveFramework extends ShadowApplication {
        @Implementation
        public static int getActiveXposedVersion() {
            return 89;
        }
    }

    private Host host;

    @Before
    public void installModuleAndOpenScreen() {
        PackageInfo info = new PackageInfo();
        info.packageName = MODULE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MODULE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("xposedmodule", true);
        host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(host.getPackageManager()).installPackage(info);
        // Every launch shows each prompt once again (SplashActivity); the hit flags start on.
        AppPrefs.setNeedToShowActiveReboot(host, true);
        AppPrefs.setNeedToShowFrameNotActive(host, true);
        AppPrefs.setHitActiveReboot(host, true);
        AppPrefs.setHitFrameNotActive(host, true);
        // The broadcast is queued on the paused main looper; idling delivers it and lets the
        // dialog show before each test.
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MODULE)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the latest dialog's content text first, so a test fails at once if the other prompt
     * came up.
     */
    private Dialog prompt(int contentRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(contentRes),
                ((TextView) dialog.findViewById(R.id.check_box_dialog_content_tv)).getText().toString());
        return dialog;
    }

    @Test
    @Config(shadows = ActiveFramework.class)
    public void rebootNowOnAPhoneWithoutRootSaysSo() throws Exception {
        prompt(R.string.need_to_reboot).findViewById(R.id.check_box_dialog_confirm_btn).performClick();
        // The toast comes some time after the click, so the looper is idled for up to 5 s until
        // one exists; here it must be the not-root toast, and the hit flag stays on.
        idleUntil(5000, () -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.reboot_fail_not_root), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.isHitActiveReboot(host));
    }

    @Test
    @Config(shadows = ActiveFramework.class)
    public void rebootLaterStoresNeverRemindAndDoesNotReboot() throws Exception {
        Dialog dialog = prompt(R.string.need_to_reboot);
        ((CheckBox) dialog.findViewById(R.id.check_box_dialog_checkbox)).setChecked(true);
        dialog.findViewById(R.id.check_box_dialog_cancel_btn).performClick();
        // A condition that never holds makes idleUntil idle for the whole 500 ms, giving any
        // delayed reboot work time to post a toast.
        idleUntil(500, () -> false);
        assertNull(ShadowToast.getLatestToast());
        // Cancelling with the box checked turns the reboot hit flag off.
        assertFalse(AppPrefs.isHitActiveReboot(host));
    }

    @Test
    public void frameworkMissingNoticeStoresNeverRemind() {
        Dialog dialog = prompt(R.string.not_install_frame);
        CheckBox never = (CheckBox) dialog.findViewById(R.id.check_box_dialog_checkbox);
        // The never-remind box starts unchecked.
        assertFalse(never.isChecked());
        never.setChecked(true);
        dialog.findViewById(R.id.check_box_dialog_confirm_btn).performClick();
        // Confirming with the box checked turns the framework-missing hit flag off.
        assertFalse(AppPrefs.isHitFrameNotActive(host));
    }
}
