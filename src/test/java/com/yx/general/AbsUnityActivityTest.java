/*
 * Checks AbsUnityActivity's Unity-facing calls under Robolectric by watching the Log lines of
 * Platform, Store, SponsorPay and UnityPlayer, plus SharedPreferences and shadowed system
 * services. Each test flips the static switches on Game, builds a fresh activity with start() and
 * reads results through logs(tag). logs(tag) drains the main looper first, because Platform and
 * Store reply through handlers posted there. setUp resets the switches before every test, since
 * statics would otherwise carry values from one test into the next.
 */
package com.yx.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.billing.Store;
import com.yx.example.ExampleGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The jobs of shared/JOBS.md, each through a game activity as Unity's scripts would call it. */
@RunWith(RobolectricTestRunner.class)
public class AbsUnityActivityTest {

    /** The example game, with the switches that a game sets turned by the test. */
    public static class Game extends ExampleGame.Game {
        /**
         * Static because Robolectric creates the activity itself, so a test can only reach it
         * through class state set before start().
         */
        static boolean platform, sponsorPay, testTime;
        static String sponsorPayAppId;

        @Override
        public boolean isPlatform() {
            return platform;
        }

        @Override
        public boolean isSponsorPay() {
            return sponsorPay;
        }

        @Override
        public boolean isTestTime() {
            return testTime;
        }

        @Override
        public String getSponsorPayAppId() {
            return sponsorPayAppId;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Game> controller;

    @Before
    public void setUp() {
        Game.platform = true;
        Game.sponsorPay = false;
        Game.testTime = false;
        Game.sponsorPayAppId = "app";
    }

    /**
     * setup() runs create, start and resume, so every Platform log begins with onCreate and
     * onResume; the controller is kept for pausing and destroying later.
     */
    private Game start() {
        controller = Robolectric.buildActivity(Game.class).setup();
        return controller.get();
    }

    /**
     * Idles the main looper before reading, so that handler messages posted by showAds, purchase
     * and the like have run; messages come back in logging order. Calling it and ignoring the
     * result just drains the looper.
     */
    private static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Builds the strings UnityPlayer logs, e.g. unity("onResume()") gives
     * ["AndroidBridge.onResume()"].
     */
    private static List<String> unity(String... methods) {
        List<String> messages = new ArrayList<>();
        for (String method : methods) {
            messages.add("AndroidBridge." + method);
        }
        return messages;
    }

    /**
     * This file name must be the one the activity writes, since the AAA, adFree and preference
     * assertions read from it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.yx.sniper", Context.MODE_PRIVATE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void lifecycleReachesUnityPlatformAndSponsorPay() {
        Game.sponsorPay = true;
        // Posted before start, so a count of zero afterwards shows that startup clears the app's
        // notifications; the single scheduled alarm shows that startup registers the reminder.
        notifications().notify(9, new Notification());
        Game game = start();
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications()).size());
        // Set here so the last assertion shows that teardown takes the keep-screen-on flag off
        // again.
        game.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This purchase message is still queued when destroy runs Store.onDestroy, which removes
        // it, so the Store log stays empty.
        game.purchase(0);
        controller.pause().stop().destroy();
        assertEquals(unity("onResume()", "onPause()", "onDestroy()"), logs("Unity"));
        assertEquals(List.of("onCreate", "onResume", "onPause", "onDestroy"), logs("Platform"));
        assertEquals(List.of("start app"), logs("SponsorPay"));
        assertTrue(logs("Store").isEmpty());
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void emptySponsorPayAppIdIsLoggedAndPlatformStillResumes() {
        Game.sponsorPay = true;
        // An empty id makes SponsorPay.start throw; the logs show the activity catches it, logs
        // its message under the SponsorPay tag and still resumes the platform.
        Game.sponsorPayAppId = "";
        start();
        assertEquals(List.of("SponsorPay needs an app id"), logs("SponsorPay"));
        assertEquals(List.of("onCreate", "onResume"), logs("Platform"));
    }

    @Test
    public void platformOffSendsNothingToGameCenterButSavesPurchase() {
        // With the platform off, none of these calls reaches Platform or Store, yet the direct
        // onPurchaseSuccess(5) still saves 5 under AAA; Unity gets only lifecycle events, with no
        // purchase message.
        Game.platform = false;
        Game game = start();
        game.showAds();
        game.showExitAds();
        game.showFeatureview();
        game.moreGames();
        game.purchase(0);
        game.getTime();
        game.onPurchaseSuccess(5);
        controller.pause().stop().destroy();
        assertTrue(logs("Platform").isEmpty());
        assertTrue(logs("Store").isEmpty());
        assertEquals(5, prefs().getInt("AAA", -1));
        assertEquals(unity("onResume()", "onPause()", "onDestroy()"), logs("Unity"));
    }

    @Test
    public void smallAdShowsOnceUntilHidden() {
        Game game = start();
        assertTrue(game.isFullScreenSmallIsReady());
        game.showAds();
        // Drains the looper so the first request has run; the second showAds then sees the small
        // ad showing and sends nothing.
        logs("Platform");
        game.showAds();
        assertTrue(game.isFullScreenSmallIsShowing());
        assertFalse(game.isFullScreenSmallIsReady());
        game.hideAds();
        // The final onFullSCreenClosed line comes from the activity's close listener, not from
        // Platform, and appears because the hide request found an ad showing.
        assertEquals(List.of("onCreate", "onResume", "show small full-screen ad", "hide full-screen ad",
                "onFullSCreenClosed"), logs("Platform"));
        assertFalse(game.isFullScreenSmallIsShowing());
    }

    @Test
    public void closedExitAdTellsUnity() {
        Game game = start();
        game.showExitAds();
        logs("Platform");
        assertTrue(game.isFullScreenShowing());
        game.showExitAds();
        game.hideExitAds();
        assertEquals(List.of("onCreate", "onResume", "show full-screen ad", "hide full-screen ad",
                "onFullSCreenClosed"), logs("Platform"));
        assertFalse(game.isFullScreenShowing());
        // The close listener sends onFullScreenClosed to Unity once the hide request closes a
        // showing ad.
        assertEquals(unity("onResume()", "onFullScreenClosed()"), logs("Unity"));
    }

    @Test
    public void adFreeShowsNoAds() {
        Game game = start();
        game.setAdFree(true);
        game.showAds();
        game.showExitAds();
        game.showFeatureview();
        game.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM);
        assertEquals(List.of("onCreate", "onResume"), logs("Platform"));
        // False although Platform would report ready, so the readiness check also weighs the
        // ad-free flag.
        assertFalse(game.isFullScreenSmallIsReady());
    }

    @Test
    public void featureViewShowsAtEachPositionAndHides() {
        Game game = start();
        game.showFeatureview();
        // Position 4 yields no log line, so this position is ignored.
        game.showFeatureviewRect(4);
        game.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM);
        game.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM_LEFT);
        game.showFeatureviewRect(AbsUnityActivity.LAND_TOP_RIGHT);
        game.hideFeatureview();
        // The bottom rect spans x 150 to 650 and y 408 to 480, that is, 500 wide and centred in
        // 800, with (800 - 500) / 2 = 150, and 72 high at the foot of 480, with 480 - 72 = 408.
        // Bottom-left starts at x 0; top-right spans x 350 to 800 at the top.
        assertEquals(List.of("onCreate", "onResume", "show feature view",
                "show feature view Rect(150, 408 - 650, 480)", "show feature view Rect(0, 408 - 500, 480)",
                "show feature view Rect(350, 0 - 800, 72)", "hide feature view"), logs("Platform"));
    }

    @Test
    public void moreGamesAsksGameCenter() {
        start().moreGames();
        assertEquals(List.of("onCreate", "onResume", "more games"), logs("Platform"));
    }

    @Test
    public void rateOpensMarketPageAndSwallowsFailure() {
        Game game = start();
        game.rate("com.example.game");
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // checkActivities(true) makes Robolectric's startActivity throw ActivityNotFoundException
        // when nothing resolves the intent. The second rate returns normally with nothing started,
        // which shows the activity catches that exception.
        shadowOf(app).checkActivities(true);
        game.rate("com.example.game");
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void adFreeAndPreferencesAreStoredAsIntegers() {
        Game game = start();
        game.setAdFree(true);
        assertTrue(game.getAdFree());
        assertEquals(1, prefs().getInt("adFree", -1));
        game.setAdFree(false);
        assertFalse(game.getAdFree());
        assertEquals(0, prefs().getInt("adFree", -1));
        game.setPref("music", true);
        assertTrue(game.getPref("music"));
        assertEquals(1, prefs().getInt("music", -1));
        game.setPref("music", false);
        assertFalse(game.getPref("music"));
    }

    @Test
    public void preferencesMissingNotIntOrNotOneAreFalseAndDoNotTouchAdFree() {
        Game game = start();
        // commit() writes synchronously, so getPref sees these values; only an int 1 counts as
        // true, so the string "1", the int 2 and a missing key all read false.
        prefs().edit().putString("name", "1").putInt("level", 2).commit();
        assertFalse(game.getPref("name"));
        assertFalse(game.getPref("level"));
        assertFalse(game.getPref("missing"));
        // A preference named adFree leaves getAdFree false, so setPref and the ad-free flag are
        // kept apart.
        game.setPref("adFree", true);
        assertFalse(game.getAdFree());
    }

    @Test
    public void purchaseIsUnpaidUntilStorePaysThenSavedAndToldToUnity() {
        Game game = start();
        game.purchase(3);
        // purchase(3) posts index 3, which Store maps to the fourth SKU, coins_3000, and logs as
        // unpaid.
        assertEquals(List.of("purchase coins_3000: not paid"), logs("Store"));
        assertFalse(prefs().contains("AAA"));
        // Only a result with Store.REQUEST_CODE, RESULT_OK and a matching SKU triggers that goods'
        // success, which saves index 3 under AAA and tells Unity.
        game.onActivityResult(Store.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Store.EXTRA_SKU, "coins_3000"));
        assertEquals(3, prefs().getInt("AAA", -1));
        assertEquals(unity("onResume()", "onPurchaseSuccess(3)"), logs("Unity"));
        // Any other request code goes on to UnityPlayerActivity, which logs the code and RESULT_OK
        // as -1.
        game.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(List.of("onActivityResult 7 -1"), logs("UnityPlayerActivity"));
    }

    @Test
    public void serverTimeReachesUnity() {
        Game game = start();
        game.getTime();
        // Index 2 because onCreate and onResume come first; the regular time call is chosen since
        // testTime is false.
        assertEquals("getServerTime", logs("Platform").get(2));
        String time = logs("Unity").get(1);
        assertTrue(time, time.startsWith("AndroidBridge.onGetServerTime("));
        // Platform answers with the machine clock, so the digits of the message parse to a
        // positive value.
        assertTrue(time, Long.parseLong(time.replaceAll("\\D", "")) > 0);
    }

    @Test
    public void testServerTimeAndFailedTime() {
        Game.testTime = true;
        Game game = start();
        game.getTime();
        assertEquals("getTestServerTime", logs("Platform").get(2));
        // Clearing the log drops the onResume and server-time messages, so what follows checks
        // only the direct listener call.
        ShadowLog.clear();
        // A time of 0 is treated as a failure: Unity is told nothing, and one line is logged under
        // ServerTime.
        new AbsUnityActivityServerTimeListener(game).onServerTimeRecived(0);
        assertTrue(logs("Unity").isEmpty());
        assertEquals(1, logs("ServerTime").size());
    }

    @Test
    public void deviceFacts() {
        Game game = start();
        assertEquals(35, game.getAndroidVersion());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi connected with mobile down counts as online; removing the Wi-Fi info then reads as
        // offline, so a disconnected mobile network alone is not enough.
        assertTrue(game.isNetworkOk());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(game.isNetworkOk());

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:12:34:56");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The result is the device id followed directly by the Wi-Fi MAC, with no separator.
        assertEquals("35693803564380902:00:00:12:34:56", game.getUuid());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), game.getStorageRoot());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, the root falls back to the download cache directory.
        assertEquals(Environment.getDownloadCacheDirectory().toString(), game.getStorageRoot());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensGame() {
        ComponentName launcher = new ComponentName(app, Game.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter for Game lets getLaunchIntentForPackage find an activity, which the
        // notification's tap intent needs.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Taken before Register, so the trigger time of now plus a day must be at least this value
        // plus a day.
        long before = System.currentTimeMillis();
        Game game = start();
        AbsAlarmReceiver.Register(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // start() already armed one alarm; calling Register again still leaves one, because the
        // same PendingIntent replaces the earlier alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + AlarmManager.INTERVAL_DAY);

        // Firing delivers the broadcast to AbsAlarmReceiver, and idling runs its onReceive so the
        // notification is posted before it is inspected.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager shown = shadowOf(notifications());
        assertEquals(1, shown.size());
        Notification notification = shown.getAllNotifications().get(0);
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        game.clearNotification();
        assertEquals(0, shown.size());
    }
}
