/*
 * Runs a sample game activity through one full lifecycle under Robolectric and prints what the
 * bridge and its callees log. The activity is built and resumed, a few Unity-side calls are made,
 * and the main looper is drained so that requests posted to handlers actually run. The activity is
 * then torn down; nothing is asserted, so the test fails only on an exception.
 */
package com.yx.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yx.general.AbsUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's example: a game's activity extending AbsUnityActivity, run under Robolectric as
 * Android's host. Run it alone with: mvn -q test -Dtest=ExampleGame
 * It prints what Unity (tag "Unity") and the stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** A game's activity: the seven settings that AbsUnityActivity asks of it. */
    public static class Game extends AbsUnityActivity {

        /**
         * Array order is the purchase index: purchase(0) buys coins_100 and purchase(11) buys
         * ad_free.
         */
        private static final String[] SKUS = {
                "coins_100", "coins_500", "coins_1200", "coins_3000", "ammo_small", "ammo_large",
                "rifle_gold", "rifle_silver", "scope_zoom", "vest_armor", "energy_refill", "ad_free"};

        @Override
        public boolean isSponsorPay() {
            return true;
        }

        @Override
        public boolean isTestTime() {
            return false;
        }

        @Override
        public boolean isPlatform() {
            return true;
        }

        @Override
        public String getSponsorPayAppId() {
            return "example-sponsorpay-app";
        }

        @Override
        public String getPurchaseId() {
            return "example-purchase-id";
        }

        @Override
        public String[] getSkuId() {
            return SKUS;
        }

        @Override
        public String getAdmobId() {
            return "example-admob-id";
        }
    }

    @Test
    public void run() {
        // Set before the activity is built, so the lifecycle logs from setup() are printed too.
        ShadowLog.stream = System.out;
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        game.showAds();
        game.purchase(0);
        game.getTime();
        game.setPref("sound", true);
        // Store and Platform answer through handlers on the main looper, so without idling, their
        // logs and the ad state read below would lag behind.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("small ad showing: " + game.isFullScreenSmallIsShowing()
                + ", pref sound: " + game.getPref("sound") + ", Android SDK " + game.getAndroidVersion());
        game.hideAds();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
