/*
 * Checks the flags CheatAppsChecker reports, first on a bare Robolectric device and then with
 * packages installed. checkRooted returns a bit set, and every check masks out MASK_ON_BLUESTACKS
 * so that the results do not depend on that bit.
 */
package jp.valdefen.tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheatAppsCheckerTest {
    private StartActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(StartActivity.class);
    }

    @Test
    public void cleanDeviceHasNoToolOrRootBits() {
        // A bare device sets no root or tool bits and finds no tools.
        assertEquals(0, CheatAppsChecker.checkRooted() & ~CheatAppsChecker.MASK_ON_BLUESTACKS);
        assertEquals(0, CheatAppsChecker.isInstalledTools());
    }

    @Test
    public void toolsAndRootAppsAreDetectedAndListed() {
        TestSupport.install(activity, "com.hexview.android.memspector", 0);
        TestSupport.install(activity, "jp.kbc.ma34.devicefaker.pro", 0);
        TestSupport.install(activity, "com.cih.game_cih", ApplicationInfo.FLAG_SYSTEM);
        TestSupport.install(activity, "eu.chainfire.supersu", 0);
        // init runs after the installs and before the checks.
        CheatAppsChecker.init(activity);

        int detected = CheatAppsChecker.checkRooted();
        // Negative means the sign bit is set along with the others.
        assertTrue(detected < 0);
        // The package flagged FLAG_SYSTEM adds no bit; the root app sets MASK_ROOTED and the two
        // tools set their own masks.
        assertEquals(CheatAppsChecker.MASK_ROOTED | CheatAppsChecker.MASK_HAS_MEMSPECTOR | CheatAppsChecker.MASK_HAS_DEVICEFAKER,
                detected & ~CheatAppsChecker.MASK_ON_BLUESTACKS);
        assertTrue(CheatAppsChecker.isDeviceRooted());
        String listed = CheatAppsChecker.getDetectedList();
        // The list names the root app first, then the tools, and ends with the root app again,
        // each name followed by a comma.
        assertTrue(listed, listed.startsWith("SuperSU,Memspector,DeviceFaker,") && listed.endsWith(",SuperSU,"));
    }
}
