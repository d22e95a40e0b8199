/*
 * Drives GameActivity through Robolectric against the stubbed SDKs. It checks the activity's
 * effects through what the stubs log under the AdPlugin, Unity and Games tags, through toasts, and
 * through the activities it starts. Most tests call launch(), which resets GameActivity's statics
 * and clears the log, then call the activity's public bridge methods. Before asserting, they idle
 * the main looper so that posted work and stub callbacks have run. Billing tests either refuse the
 * billing bind or bind FakeBillingService, and then replay the purchase flow's result through
 * onActivityResult.
 */
package com.peldera.basketball.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Used both for the market URLs the activity builds and for looking up the package's signing
     * info.
     */
    private static final String PACKAGE = "com.peldera.basketball.master";
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    /** Launches GameActivity as Android does; the statics that outlive a test are set first. */
    private GameActivity launch() {
        // Static fields keep their values across tests in one JVM, so each launch sets them first.
        // Otherwise a previous test's login or purchase state would leak in.
        GameActivity.mIsAutoLogin = true;
        GameActivity.mIsLoginFromLB = false;
        GameActivity.mIAPStatus = 0;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Runs the work queued during launch, such as the client's connect callback when auto
        // login is saved. This happens before the log is cleared, so each test sees only the
        // output of its own calls.
        idle();
        ShadowLog.clear();
        return game;
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted tasks until it is idled. Without this
        // call, callbacks posted by the stubs or the activity would not yet have run when a test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text, in logging order, so assertions can compare plain lists.
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        return messages;
    }

    private Intent started(int requestCode) {
        // Takes the oldest start not yet taken and checks its request code. A plain startActivity
        // is recorded with request code -1. If nothing is left, started is null and this fails
        // with a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void launchShowsTheUnityPlayerAndStartsTheAds() {
        // Builds the activity without launch(), so the splash interstitial and hideBanner logged
        // while starting remain in the log.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(List.of("showSplashInterstitial", "hideBanner"), logs("AdPlugin"));
    }

    @Test
    public void bannerAndInterstitialPagesReachTheAdPlugin() {
        launch();
        game.showBanner(true);
        game.showBanner(false);
        // Pages 0, 1 and 2 map to pause, win and lose. The expected list shows 7 mapped to win,
        // the same as 1.
        for (int n : new int[] {0, 1, 2, 7}) {
            game.showPauseInterstitial(n);
        }
        assertEquals(List.of("showBanner", "hideBanner", "showInterstitial pause", "showInterstitial win",
                "showInterstitial lose", "showInterstitial win"), logs("AdPlugin"));
    }

    @Test
    public void rewardedVideoSendsTheMessageOfItsType() {
        launch();
        game.checkHasVideo();
        // Sends types 1 to 4 with amounts 10, 20, 30 and 40. Only three reward messages are
        // expected, so type 4 with amount 40 sends nothing to Unity.
        for (int type = 1; type <= 4; type++) {
            game.showVideo(type, 10 * type);
            idle();
        }
        assertEquals(List.of("GlobalData.OnMessageCheckVideo(true)", "GlobalData.OnMessageVideoReward(10)",
                "GlobalData.OnMessageVideoRelive(20)", "GlobalData.OnMessageVideoDoubleUp(30)"), logs("Unity"));
    }

    @Test
    public void exitClosesTheGameButTheBackKeyDoesNot() {
        // The back key leaves the activity running. exitGame finishes it, and idling first lets a
        // finish queued on the UI thread run.
        launch().onBackPressed();
        assertFalse(game.isFinishing());
        game.exitGame();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void signInReportsThePlayerAndLogoutTurnsAutoLoginOff() {
        launch().AutoLogin(true);
        game.googleLogin();
        idle();
        assertEquals(List.of("GlobalData.OnMessageGoogleLogin(true)",
                "GlobalData.OnMessageGoogleUserName(" + System.getProperty("user.name") + ")"), logs("Unity"));
        assertEquals(1, game.googleLoginStatus());
        game.googleLogin();
        idle();
        // A second login while connected only shows a toast.
        assertEquals("You've already logged in Google Play.", ShadowToast.getTextOfLatestToast());
        game.googleLogout();
        idle();
        assertFalse(GameActivity.mGoogleApiClient.isConnected());
        assertEquals(0, game.googleLoginStatus());
        assertFalse(game.GetIsAutoLogin());
        game.googleLogin();
        idle();
        // Error code 4 with no resolution intent cannot be resolved, so the status stays at 0.
        game.onConnectionFailed(new ConnectionResult(4, null));
        assertEquals(0, game.googleLoginStatus());
        // The client connected during the idle above. Disconnecting it means the RESULT_OK below
        // must connect afresh.
        GameActivity.mGoogleApiClient.disconnect();
        // A cancelled result for request 6001 leaves the status at 0. An OK result reconnects, and
        // after idling the status is 1.
        game.onActivityResult(6001, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, game.googleLoginStatus());
        game.onActivityResult(6001, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, game.googleLoginStatus());
    }

    @Test
    public void savedAutoLoginConnectsOnTheFirstStartOnly() {
        // commit() writes synchronously, so the flag is stored before onCreate reads it during
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("GoogleAutoLogin", 0).edit()
                .putBoolean("GoogleAutoLoginFlag", true).commit();
        launch();
        assertEquals(1, game.googleLoginStatus());
        // A stop followed by a start leaves the client disconnected, even though the saved flag is
        // still true.
        controller.stop().start();
        idle();
        assertFalse(GameActivity.mGoogleApiClient.isConnected());
        assertEquals(0, game.googleLoginStatus());
    }

    @Test
    public void leaderboardsOpenAfterConnectingAndScoresNeedAConnection() {
        // The score 300 is uploaded while nothing is connected, and the Games log below shows it
        // never reaches Games. googleLB connects first, and the leaderboard screen starts only
        // after idling.
        launch().googleUploadLB(300, 1);
        idle();
        game.googleLB();
        idle();
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", started(5001).getAction());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // Once connected, googleLB opens the leaderboards again with request 5001.
        game.googleLB();
        idle();
        started(5001);
        // Type 2 goes to the time attack board. Because 300 was never submitted, the best stays at
        // 120.
        game.googleUploadLB(120, 2);
        idle();
        assertEquals(List.of("submitScore leaderboard_time_attack 120, best 120"), logs("Games"));
    }

    @Test
    public void shareAndRateOpenTheirPages() {
        launch().googleShare();
        Intent share = started(-1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Basketball Master - Play Free!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tap market://details?id=" + PACKAGE + " to start.", share.getStringExtra(Intent.EXTRA_TEXT));
        game.googleLike();
        Intent rate = started(-1);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PACKAGE, rate.getDataString());
        game.facebookLike();
        assertEquals("https://www.facebook.com/ExampleStudioPage/", started(-1).getDataString());
    }

    @Test
    public void analyticsCallsReachUmengAndPrintTheirLines() {
        launch();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so every println reaches the buffer. The finally block restores stdout
        // even when a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            game.umengOnEventValue("score", "level", "3", 42);
            game.umengStartLv("3");
            game.umengFailLv("3", "time");
            game.umengFinishLv("3");
            game.umengSetPlayerLevel(5);
            game.umengPay(1.5f, "coins", 100);
            game.umengUse("hint", 2);
            game.umengBuy("hint", 2, 20);
        } finally {
            System.setOut(out);
        }
        // Strips carriage returns so line endings compare the same on any OS.
        String text = printed.toString().replace("\r", "");
        for (String lines : new String[] {"score\nlevel\n3\n42\n", "====umengStartLv====\n3\n", "====umengFailLv====\n3\n",
                "====umengFinishLv====\n3\n", "====umengSetPlayerLevel====\n5\n", "====umengPay====\n1.5\ncoins\n100\n",
                "====umengUse====\nhint\n2\n"}) {
            // contains() checks each block on its own, so other printed lines and their order do
            // not affect the check.
            assertTrue(lines, text.contains(lines));
        }
    }

    @Test
    public void postMsgShowsAToast() {
        launch();
        GameActivity.PostMsg("Well played");
        // The toast is queued to the main looper, which is why the test idles before reading it.
        idle();
        assertEquals("Well played", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyHashIsTheBase64OfTheSignaturesSha1() throws Exception {
        launch();
        byte[] signature = {1, 2, 3, 4};
        // Sets the signatures on the package info Robolectric keeps for this package, which
        // getHashKey reads.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                new Signature[] {new Signature(signature)};
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(signature), Base64.DEFAULT);
        assertEquals(expected, game.getHashKey());
        // Base64.DEFAULT ends its output with a newline, and the key keeps it.
        assertTrue(expected.endsWith("\n"));
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = null;
        // With no signatures, getHashKey returns null.
        assertNull(game.getHashKey());
    }

    @Test
    public void purchaseWithoutABillingServiceIsUnavailable() {
        // Refusing this bind action makes the billing connection fail. DoBilling then shows the
        // upgrade toast and sets status 2.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        launch().DoBilling("coins");
        idle();
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to new version.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, GameActivity.GetBillingStatus());
    }

    @Test
    public void completedPurchaseIsConsumedAndReachesTheGame() throws Exception {
        FakeBillingService billing = new FakeBillingService();
        // AsyncTask bodies run inline, so the billing background steps finish within the idle
        // calls below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Binding for the billing service now returns the fake's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        launch().DoBilling("android.test.purchased");
        idle();
        // DoBilling launches the buy through an intent sender. Its request code is reused so the
        // replayed results reach the same handler.
        int request = shadowOf(game).getLastIntentSenderRequest().requestCode;
        // A cancelled buy with response 1 sets status 2.
        game.onActivityResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(2, GameActivity.GetBillingStatus());

        game.DoBilling("android.test.purchased");
        idle();
        // A new DoBilling call resets the status to 0 while the buy is pending.
        assertEquals(0, GameActivity.GetBillingStatus());
        game.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", billing.purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
        idle();
        assertEquals(1, GameActivity.GetBillingStatus());
        assertEquals(List.of("GlobalData.OnMessageBillingSuccess(android.test.purchased)"), logs("Unity"));
        assertEquals(List.of("token-android.test.purchased"), billing.consumed);
    }
}
