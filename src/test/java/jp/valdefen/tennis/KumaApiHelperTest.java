package jp.valdefen.tennis;

import static jp.valdefen.tennis.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import jp.valdefen.util.Crypto;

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
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.invite_title), shadowOf(dialog).getTitle());
        assertEquals("Hello", shadowOf(dialog).getMessage());
    }

    @Test
    public void messagesGoToMenuFriend() {
        KumaApiHelper.UnitySendMessage("OnInvite", "done");
        assertEquals("Menu_Friend.OnInvite(done)", unityMessages().get(0));
    }

    @Test
    public void uniqueIdIsKeptForTheDevice() throws Exception {
        String id = KumaApiHelper.getUniqueId();
        assertFalse(id.isEmpty());
        assertEquals(id, KumaApiHelper.getUniqueId());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("358240051111110");
        String fromDevice = KumaApiHelper.getUniqueId();
        assertNotEquals(id, fromDevice);
        assertEquals(Crypto.encrypt("5:" + Crypto.encryptMD5("358240051111110:YOUR_UNIQUE_ID_SALT")), fromDevice);
    }

    @Test
    public void cryptoGivesLowercaseHexDigests() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Crypto.encryptMD5("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Crypto.encrypt("abc"));
        assertNotEquals(Crypto.getGuestSeed(), Crypto.getGuestSeed());
    }
}
