/*
 * Checks KumaApiHelper's message dialog, the messages it sends to the Menu_Friend game object as
 * logged under the Unity tag, and the device id it derives. The id stays the same across calls and
 * changes once the telephony shadow reports a device id.
 */
package jp.valdefen.tennis;

import static jp.valdefen.tennis.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KumaApiHelperTest {
    private StartActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(StartActivity.class);
    }

    @Test
    public void messageDialogShowsTheMessage() {
        KumaApiHelper.ShowMessageDialog("Hello", "OK");
        // The dialog is posted to the main looper, so it is run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title comes from invite_title, not from either argument.
        assertEquals(activity.getString(R.string.invite_title), shadowOf(dialog).getTitle());
        assertEquals("Hello", shadowOf(dialog).getMessage());
    }

    @Test
    public void messagesGoToMenuFriend() {
        KumaApiHelper.UnitySendMessage("OnInvite", "done");
        // The method and message given are sent to the Menu_Friend object.
        assertEquals("Menu_Friend.OnInvite(done)", unityMessages().get(0));
    }

    @Test
    public void uniqueIdIsKeptForTheDevice() {
        String id = KumaApiHelper.getUniqueId();
        assertFalse(id.isEmpty());
        // A second call returns the same value.
        assertEquals(id, KumaApiHelper.getUniqueId());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting a device id changes the result, so the id is built from it once one is
        // available.
        shadowOf(telephony).setDeviceId("358240051111110");
        // SHA-256 in lowercase hex of "5:" and the MD5 of the salted device id.
        assertEquals("7971b18f8969e3db9db7d59d1bc88dba1d0f1b698aada22af71eed4d5c2ea5b9", KumaApiHelper.getUniqueId());
    }
}
