/*
 * Exercises AppHelper, KumaApiHelper, KumaInstallChecker, AdidHelper and AppConsts against a
 * StartActivity that is set up under Robolectric before each test and gives these static helpers
 * their context. Results are read back from Robolectric's shadows: shown dialogs, started
 * activities and services, the clipboard, toasts, killed processes, log lines and installed
 * packages. Many helpers post their work to the main looper, so tests idle it before reading
 * results. The adid test sends to a local AdidServer whose URL is passed in through a system
 * property.
 */
package jp.valdefen.tennis;

import static jp.valdefen.tennis.TestSupport.unityMessages;
import static jp.valdefen.tennis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import adidserver.AdidServer;
import jp.valdefen.adid.AdidHelper;
import jp.valdefen.config.Config;
import jp.valdefen.libs.AssetService;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private StartActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(StartActivity.class);
    }

    @Test
    public void adsRemovedFollowsTheConfig() {
        // Returns 0 with the default config and 1 once ENABLE_AD_VIEW is saved as false in the
        // default preferences.
        assertEquals(0, AppHelper.isAdsRemoved());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ENABLE_AD_VIEW", false).commit();
        assertEquals(1, AppHelper.isAdsRemoved());
    }

    @Test
    public void quitShowsOneDialogAtATimeAndEndsTheProcess() {
        AppHelper.quit();
        // A second quit while the first dialog is still open adds no dialog, as the count of 1
        // shows.
        AppHelper.quit();
        AlertDialog dialog = latestAlertDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.dialog_message_quit), shadowOf(dialog).getMessage());

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Once the negative button has closed the dialog, quit can show a new one, and that
        // dialog's positive button kills the process.
        AppHelper.quit();
        click(latestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shutDownTellsUnityThenEnds() {
        AppHelper.PrepareKillProcess();
        // Unity hears about the shutdown first; the finish and the kill come only with
        // ProcessKillCommit.
        assertEquals("PlayerStatus.ApplicationTerminate()", unityMessages().get(0));

        AppHelper.ProcessKillCommit();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void invitationDialogCopiesMailsAndCancels() {
        AppHelper.ShowInvitationCodeView("Invite", "Your code", "ABC123");
        // The repeated call is ignored while the dialog shows; the neutral button copies the code
        // and shows a toast.
        AppHelper.ShowInvitationCodeView("Invite", "Your code", "ABC123");
        click(latestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());

        AppHelper.ShowInvitationCodeView("Invite", "Your code", "ABC123");
        click(latestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The send intent is read from the EXTRA_INTENT of the intent that was actually started.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail body is the invite_mail_body string filled in with the code.
        assertEquals(activity.getString(R.string.invite_mail_body, "ABC123"), mail.getStringExtra(Intent.EXTRA_TEXT));

        AppHelper.ShowInvitationCodeView("Invite", "Your code", "ABC123");
        click(latestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AppHelper.ShowInvitationCodeView("Invite", "Your code", "ABC123");
        latestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AppHelper.ShowInvitationCodeView("Invite", "Your code", "ABC123");
        latestAlertDialog();
        // Five dialogs, one each from the calls at the neutral, positive, negative and back steps
        // plus the last one still open, which shows that every way of closing lets the next one
        // show.
        assertEquals(5, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void localeIsTheCountryCode() {
        // The country part of the default locale in the test environment.
        assertEquals("US", AppHelper.getLocale());
    }

    @Test
    public void installReferrerIsStoredAndOpensTheAffiliatePageOnce() {
        // Sent to this package only, so the app's own receiver saves the referrer; the looper run
        // delivers it.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName())
                .putExtra("referrer", "a=12&p=34&c=4100"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a=12&p=34&c=4100", AppHelper.GetInstallReferrerAtInstall());

        // c=4100 opens the first affiliate page with the whole referrer URL-encoded.
        assertTrue(AppHelper.CheckReferrerSendToAppBrowser());
        assertEquals("http://s.publisher.example/ad/cnt_tennis.php?referrer=a%3D12%26p%3D34%26c%3D4100",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The second call returns false and starts nothing, so the page opens only once.
        assertFalse(AppHelper.CheckReferrerSendToAppBrowser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void referrerSearchTypeChoosesThePage() {
        Config config = activity.getConfig();
        // Empty, no c value, c=5000 and a non-numeric c all open nothing.
        for (String referrer : new String[] {"", "a=1&p=2", "c=5000", "c=x"}) {
            config.setReferrerAtInstalled(referrer);
            assertFalse(referrer, AppHelper.CheckReferrerSendToAppBrowser());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // c=6500 picks the second page instead.
        config.setReferrerAtInstalled("c=6500");
        assertTrue(AppHelper.CheckReferrerSendToAppBrowser());
        assertEquals("http://s.publisher.example/ad/cnt2_tennis.php?referrer=c%3D6500",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void urlsOpenInTheBrowserAndTheStore() {
        AppHelper.OpenURL("https://example.com/a");
        AppHelper.BootBrowserIntent("https://example.com/b");
        KumaApiHelper.OpenURL("https://example.com/c");
        KumaApiHelper.GoGooglePlayMyself();
        // The latest start comes first.
        for (String url : new String[] {"market://details?id=jp.valdefen.tennis", "https://example.com/c",
                "https://example.com/b", "https://example.com/a"}) {
            // Every helper, including GoGooglePlayMyself with its market URL, starts an
            // ACTION_VIEW intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
    }

    @Test
    public void installedPackagesAreFoundAndKumaHomeLaunches() {
        assertEquals(0, AppHelper.checkInstallPackage("jp.valdefen.ktbnews"));
        assertFalse(KumaInstallChecker.checkInstallKumaHome());

        TestSupport.install(activity, "jp.valdefen.ktbnews", 0);
        TestSupport.install(activity, "com.example.preinstalled", ApplicationInfo.FLAG_SYSTEM);
        assertEquals(1, AppHelper.checkInstallPackage("jp.valdefen.ktbnews"));
        // A package flagged FLAG_SYSTEM is not counted, so it still gives 0.
        assertEquals(0, AppHelper.checkInstallPackage("com.example.preinstalled"));
        assertTrue(KumaInstallChecker.checkInstallKumaHome());

        KumaInstallChecker.launchKumaHomeApp();
        // Launching uses an explicit component in the installed package, and the market call opens
        // that package's store page.
        assertEquals("jp.valdefen.ktbnews.KtbNewsTabActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        KumaInstallChecker.launchKumaHomeMarket();
        assertEquals("market://details?id=jp.valdefen.ktbnews", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyToClipboardPutsTheText() {
        AppHelper.copyToClipboard("hello");
        // The copy is posted to the main looper, so the looper is run before the clipboard is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reviewWithoutTheStoreIsLoggedAsFailed() throws Exception {
        AppHelper.goReview();
        // The review request fails here and the helper logs it; waitFor keeps the looper running
        // until that log line appears.
        waitFor(() -> ShadowLog.getLogsForTag("AppHelper").stream()
                .anyMatch(item -> item.msg.equals("[goReview] Failed ReviewManager add Listener.")));
    }

    @Test
    public void oldCacheDirectoryIsDeletedWithItsContents() throws Exception {
        File cache = activity.getCacheDir();
        File nested = new File(cache, "assets47/sub");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "a.bundle").createNewFile());
        File kept = new File(cache, "assets48");
        assertTrue(kept.mkdirs());

        AppHelper.deleteOldCacheDirectory();
        // assets47 goes together with its nested folder and file, while assets48 stays.
        assertFalse(new File(cache, "assets47").exists());
        assertTrue(kept.exists());
    }

    @Test
    public void showListStartsTheAssetServiceThatLogsTheFolder() {
        // showList returns 0 and starts AssetService with the folder name in the asset extra.
        assertEquals(0, AppHelper.showList("bundles"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("bundles", started.getStringExtra("asset"));

        // The service, built from the very intent that was started, logs the listed file path and
        // then stops itself.
        AssetService service = Robolectric.buildService(AssetService.class, started).create().startCommand(0, 1).get();
        assertEquals("bundles/README.txt", ShadowLog.getLogsForTag("AssetService").get(0).msg);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void adidIsPostedAsAFormThenNotAgainBeforeTheNextSendTime() throws Exception {
        AdidServer server = new AdidServer();
        System.setProperty("jp.valdefen.adid.url", server.getUrl());
        // The two-argument AdidHelper call is expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AdidHelper.sendAdidWithUid(activity.getApplication(), "uid"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        AppHelper.sendAdidWithUid("player-8", true);
        // The next send time is saved once the post finishes, which marks that it is done.
        waitFor(() -> preferences.contains("VALDEFEN_ADID_NEXT_SEND_TIME"));
        List<String> posted = ShadowLog.getLogsForTag("AdidServer").stream().map(item -> item.msg).collect(Collectors.toList());
        // The server logs each form field separately; uid, os, bundleid and debug are matched
        // exactly, and adid is only checked for being non-empty.
        assertTrue(posted.containsAll(List.of("uid=player-8", "os=Android", "bundleid=jp.valdefen.tennis", "debug=1")));
        assertTrue(posted.stream().anyMatch(field -> field.matches("adid=.+")));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(preferences.getLong("VALDEFEN_ADID_NEXT_SEND_TIME", 0));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
        // The next send time lies in the future on a whole hour.
        assertEquals(List.of(0, 0, 0), List.of(next.get(Calendar.MINUTE), next.get(Calendar.SECOND), next.get(Calendar.MILLISECOND)));

        AppHelper.sendAdidWithUid("player-8", true);
        // A short wait in case a post were made; the log count must not grow before the saved send
        // time.
        Thread.sleep(300);
        assertEquals(posted.size(), ShadowLog.getLogsForTag("AdidServer").size());

        // A failed post keeps the saved user, so the next call retries.
        server.stop();
        AppHelper.sendAdidWithUid("player-9", true);
        waitFor(() -> ShadowLog.getLogsForTag("AdidHelper").stream().anyMatch(item -> item.msg.equals("Post result: false")));
        // The saved user is still player-8 and not player-9.
        assertEquals("player-8", preferences.getString("VALDEFEN_ADID_USER_ID", ""));
    }

    @Test
    public void productNameIsTheFirstIdThatContainsTheGivenOne() {
        // jewel5 and jewel50_2 each get their own name, and removeads gets the empty string.
        assertEquals(activity.getString(R.string.item_name_jewel5), AppConsts.getProductNameById("jewel5", activity));
        assertEquals(activity.getString(R.string.item_name_jewel50_2), AppConsts.getProductNameById("jewel50_2", activity));
        assertEquals("", AppConsts.getProductNameById("removeads", activity));
    }


    /**
     * Runs the looper after the click so that the button's posted work has taken effect.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlertDialog() {
        // Shown dialogs are posted to the main looper, so it is run before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
