/*
 * Checks what StartActivity wires up when it starts: the application context in AppConsts, the
 * activity in AppHelper, and a wake lock held while the saved screen lock mode is off. The mode is
 * saved through Config, and the wake lock follows both the mode and the activity's pause and
 * resume.
 */
package jp.valdefen.tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import jp.valdefen.config.Config;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void startWiresTheBridgesAndKeepsTheScreenAwake() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        assertSame(activity.getApplicationContext(), AppConsts.appContext);
        assertSame(activity, AppHelper.activity);
        // The default mode is "false", and with it the wake lock is held.
        assertEquals("false", AppHelper.getScreenLockMode());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void screenLockModeIsSavedAndTheWakeLockFollowsIt() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // The lock the activity took during setup, kept here to check as the mode changes.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        // Turning the mode on releases the wake lock and saves the mode in Config.
        AppHelper.setScreenLockMode("true");
        assertFalse(wakeLock.isHeld());
        assertTrue(new Config(controller.get()).getScreenLockMode());

        // Only the exact "true" turns it on.
        AppHelper.setScreenLockMode("TRUE");
        assertTrue(wakeLock.isHeld());
        // Any other text, TRUE included, saves the mode as off, so it reads back as "false".
        assertEquals("false", AppHelper.getScreenLockMode());

        // Away from the front the lock is let go, and the saved mode is applied on return.
        controller.pause();
        assertFalse(wakeLock.isHeld());
        controller.resume();
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        // Each call is posted to the main looper, so the window flag changes only after the looper
        // has run.
        AppHelper.SetKeepScreenOn();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        AppHelper.ClearKeepScreenOn();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
