/*
 * Base Unity player activity that connects a twelve-item billing Store, the Platform ad and
 * game-center calls, and Unity lifecycle messages, leaving ids and feature switches to subclasses.
 * The constructor builds the Store with one Goods per SKU position, and each Goods routes its
 * success to onPurchaseSuccess with that position. It keeps the Store's billing handler so
 * purchase(index) can post the index to it. Lifecycle callbacks forward resume, pause and destroy
 * to the shared UnityHandler and, when isPlatform() is true, to Platform. Most Platform calls
 * catch exceptions and log them, and boolean flags persist as 0/1 ints in one SharedPreferences
 * file.
 */
package com.yx.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.sponsorpay.SponsorPay;
import com.unity3d.player.UnityPlayerActivity;
import com.yx.hardware.AndroidVersion;
import com.yx.uabridge.UnityHandler;

import java.io.File;
import java.util.Map;

/**
 * Subclasses supply every id and switch through the abstract methods, and Unity-side code calls
 * the public methods below.
 */
public abstract class AbsUnityActivity extends UnityPlayerActivity {
    
    /**
     * Created in the constructor and never reassigned here; onActivityResult still null-checks it
     * before delegating.
     */
    private Store store;
    /**
     * Captured once from the Store; purchase posts the item index as this handler's message what.
     */
    public Handler billHandler;
    
    protected UnityHandler unityHandler = UnityHandler.getInstance();
    /**
     * Defaults to false and changes only through setAdFree; it blocks the show and ready calls but
     * never the hide calls.
     */
    protected boolean isAdFree;
    
    /**
     * Position codes read by showFeatureviewRect; any other value makes that method do nothing.
     */
    public static final int LAND_BOTTOM = 1;
    public static final int LAND_BOTTOM_LEFT = 2;
    public static final int LAND_TOP_RIGHT = 3;
    
    public AbsUnityActivity() {
        super();
        
        // getSkuId() and getPurchaseId() run during superclass construction, before subclass field
        // initializers, so they must return values that need no instance state; getSkuId() must
        // have at least twelve entries or this throws ArrayIndexOutOfBoundsException.
        store = new Store(
                getPurchaseId(),
                new Goods(getSkuId()[0]) {

                    @Override
                    public void onPurchaseSuccess() {
                        // Each Goods passes its own position in getSkuId() (0 through 11), so a
                        // success for the fifth id reports index 4.
                        AbsUnityActivity.this.onPurchaseSuccess(0);
                    }

                },
                new Goods(getSkuId()[1]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(1);
                    }

                },
                new Goods(getSkuId()[2]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(2);
                    }

                },
                new Goods(getSkuId()[3]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(3);
                    }

                },
                
                new Goods(getSkuId()[4]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(4);
                    }

                },
                
                new Goods(getSkuId()[5]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(5);
                    }

                },
                
                new Goods(getSkuId()[6]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(6);
                    }

                },
                
                new Goods(getSkuId()[7]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(7);
                    }

                },
                
                new Goods(getSkuId()[8]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(8);
                    }

                },
                
                new Goods(getSkuId()[9]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(9);
                    }

                },
                
                new Goods(getSkuId()[10]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(10);
                    }

                },
                new Goods(getSkuId()[11]) {

                    @Override
                    public void onPurchaseSuccess() {
                        AbsUnityActivity.this.onPurchaseSuccess(11);
                    }

                }

        );
        
        // Taken after the Store exists; purchase relies on this field being non-null.
        billHandler = store.getBillingHandler();
        
    }
    
    // Override these in your game
    public abstract boolean isSponsorPay();
    /**
     * Chooses which server-time request getTime issues: true uses the test call.
     */
    public abstract boolean isTestTime();
    /**
     * Gates every Platform call and purchase; when false, ads, more games, purchases and server
     * time do nothing.
     */
    public abstract boolean isPlatform();
    public abstract String getSponsorPayAppId();
    public abstract String getPurchaseId();
    /**
     * Must hold at least twelve SKU ids in the same order Unity uses for purchase indices.
     */
    public abstract String[] getSkuId();
    public abstract String getAdmobId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so notifications posted while the game was closed are cleared at
        // launch.
        AbsAlarmReceiver.Register(this);
        NotificationHelper.clearNotification(this);
        try {
            if (isPlatform()) {
                // The two listeners forward full-screen-close and server-time events back to Unity
                // through this activity's unityHandler.
                Platform.onCreate(this, new AbsUnityActivityFullScreenCloseListener(this),
                        new AbsUnityActivityServerTimeListener(this));
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unity is told first; the SponsorPay and Platform calls below sit in separate try blocks
        // so a failure in one does not skip the other.
        unityHandler.sendMessage(UnityHandler.Message.onResume);
        
        try {
            if (isSponsorPay()) {
                // Started on every resume with this activity as context and null for the two
                // optional arguments.
                SponsorPay.start(getSponsorPayAppId(), null, null, this);
            }
        } catch (RuntimeException e) {
            Log.d("SponsorPay", String.valueOf(e.getLocalizedMessage()));
        }
        try {
            if (isPlatform()) {
                Platform.onResume();
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityHandler.sendMessage(UnityHandler.Message.onPause);
        try {
            if (isPlatform()) {
                Platform.onPause();
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unityHandler.sendMessage(UnityHandler.Message.onDestroy);
        try {
            if (isPlatform()) {
                Platform.onDestroy();
                // The Store is released only under isPlatform(), so it stays alive when Platform
                // is disabled.
                store.onDestroy();
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
        // Runs after the Platform cleanup regardless of whether that cleanup threw.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * Empty hooks; subclasses override them to record analytics events.
     */
    public void logEvent(String eventId) {
    }
    
    public void logEvent(String eventId, Map<String , String> map) {
    }
    
    /*
     * Returns if the small full screen ad is ready.
     */
    public boolean isFullScreenSmallIsReady() {
        try {
            // Reports false when ad-free, when Platform is off, or when the query throws.
            if (isPlatform() && !isAdFree) {
                return Platform.isFullScreenSmallIsReady();
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
        return false;
    }
    
    /*
     * Returns if the small full screen ad is showing.
     */
    public boolean isFullScreenSmallIsShowing() {
        try {
            if (isPlatform()) {
                return Platform.isFullScreenSmallShowing();
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
        return false;
    }
    
    /*
     * Returns if the full screen ad is showing.
     */
    public boolean isFullScreenShowing() {
        try {
            if (isPlatform()) {
                return Platform.isFullScreenShowing();
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
        return false;
    }
    
    /*
     * Shows the exit full screen ad.
     */
    public void showExitAds() {
        try {
            // Skipped while a full-screen ad is already showing, so repeated calls do not queue
            // duplicate requests.
            if (isPlatform() && !isFullScreenShowing() && !isAdFree) {
                Message msg = Platform.getHandler(AbsUnityActivity.this).obtainMessage(17, true);
                Platform.getHandler(AbsUnityActivity.this).sendMessage(msg);
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /*
     * Hides the full screen ad.
     */
    public void hideExitAds() {
        try {
            if (isPlatform()) {
                // Sends the same message as hideAds and ignores isAdFree, so an ad can still be
                // closed after going ad-free.
                Message msg = Platform.getHandler(AbsUnityActivity.this).obtainMessage(16, true);
                Platform.getHandler(AbsUnityActivity.this).sendMessage(msg);
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /*
     * Shows the small full screen ad.
     */
    public void showAds() {
        try {
            // Checks the small full-screen state rather than the large one before requesting; the
            // message carries false as its object.
            if (isPlatform()  && !isFullScreenSmallIsShowing() && !isAdFree) {
                Message msg = Platform.getHandler(AbsUnityActivity.this).obtainMessage(9, false);
                Platform.getHandler(AbsUnityActivity.this).sendMessage(msg);
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /*
     * Hides the full screen ad.
     */
    public void hideAds() {
        try {
            if (isPlatform()) {
                Message msg = Platform.getHandler(AbsUnityActivity.this).obtainMessage(16, true);
                Platform.getHandler(AbsUnityActivity.this).sendMessage(msg);
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /*
     * Shows the feature view.
     */
    public void showFeatureview() {
        try {
            if (isPlatform() && !isAdFree) {
                // Message 5 with no arguments; showFeatureviewRect sends the same what with
                // placement data added.
                Message msg = Platform.getHandler(AbsUnityActivity.this).obtainMessage(5);
                Platform.getHandler(AbsUnityActivity.this).sendMessage(msg);
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /**
     * Sends what 5 with arg1 14, arg2 12 and a Rect; for LAND_BOTTOM the Rect spans x 150 to 650
     * and y 408 to 480, a 500 by 72 box.
     */
    public void showFeatureviewRect(int index) {
    	try {
            if (isPlatform() && !isAdFree) {
            	switch (index) {
                case LAND_BOTTOM:
                	Message.obtain(
                           Platform.getHandler(AbsUnityActivity.this),
                           5, 14, 12, new Rect(150, 480-72, 650, 480)).sendToTarget();
                    
                    break;
                case LAND_BOTTOM_LEFT:
                	Message.obtain(
                            Platform.getHandler(AbsUnityActivity.this),
                            5, 14, 12, new Rect(0, 480-72, 500, 480)).sendToTarget();
                    
                    break;
                case LAND_TOP_RIGHT:
                	// LAND_TOP_RIGHT spans x 350 to 800 and y 0 to 72, giving a 450 by 72 box.
                	Message.obtain(
                            Platform.getHandler(AbsUnityActivity.this),
                            5, 14, 12, new Rect(350, 0, 800, 72)).sendToTarget();
                    
                    break;
                // Unrecognised index: no message is sent and nothing is logged.
                default:
                    break;
                }
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /*
     * Hides the feature view.
     */
    public void hideFeatureview() {
        try {
            if (isPlatform()) {
                Message msg = Platform.getHandler(AbsUnityActivity.this).obtainMessage(6);
                Platform.getHandler(AbsUnityActivity.this).sendMessage(msg);
            }
        }  catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    /**
     * Delegates to AndroidVersion so Unity can read the device version through this activity.
     */
    public int getAndroidVersion() {
        return AndroidVersion.getVersion();
    }
    
    /*
     * Should open app market using package name.
     */
    public void rate(String packageName) {
        try {
            // Any exception is swallowed without logging, so a failed rate call is silent to
            // Unity.
            AppHelper.rate(AbsUnityActivity.this, packageName);
        } catch (Exception e) {
            
        }
    }
    
    /*
     * Open app more games.
     */
    public void moreGames() {
        try {
            if (isPlatform()) {
                // Posts an empty message with what 2 to Platform's handler.
                Platform.getHandler(AbsUnityActivity.this).sendEmptyMessage(2);
            }
        } catch (Exception e) {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
    }
    
    public boolean getAdFree() {
        return isAdFree;
    }
    
    /**
     * Writes 1 or 0 under "adFree" before updating the field; if the write throws, isAdFree keeps
     * its old value, and getPref("adFree") reads the stored flag back.
     */
    public void setAdFree(boolean free) {
        try {
            SharedPreferences sp = getSharedPreferences("com.yx.sniper", MODE_PRIVATE);
            int value;
            if (free) {
                value = 1;
            } else {
                value = 0;
            }
            sp.edit().putInt("adFree", value).commit();
            isAdFree = free;
        } catch (Exception e) {
            
        }
    }
    
    /**
     * A missing key reads as 0, so it returns false; any stored int other than 1 is also false,
     * and a read exception yields false.
     */
    public boolean getPref(String name) {
        boolean ret = false;
        try {
            SharedPreferences sp = getSharedPreferences("com.yx.sniper", MODE_PRIVATE);
            int value = sp.getInt(name, 0);
            if (value == 1) {
                ret = true;
            }
        } catch (Exception e) {
            
        }
        
        return ret;
    }
    
    /**
     * Uses the same 0/1 encoding and file as setAdFree, so getPref reads back what this writes.
     */
    public void setPref(String name, boolean bool) {
        try {
            SharedPreferences sp = getSharedPreferences("com.yx.sniper", MODE_PRIVATE);
            int value;
            if (bool) {
                value = 1;
            } else {
                value = 0;
            }
            sp.edit().putInt(name, value).commit();
        } catch (Exception e) {
            
        }
    }
    
    /**
     * The index is not range-checked here; it goes straight to the billing handler as the message
     * what.
     */
    public void purchase(int index) {
        try {
            if (isPlatform()) {
                billHandler.sendEmptyMessage(index);
            }
        } catch (Exception e) {
            Log.d("purchase e", String.valueOf(e.getMessage()));
        }
    }
    
    public void onPurchaseSuccess(int index) {
        try {
        	// The last successful index is stored under "AAA" even when isPlatform() is false;
        	// only the Unity notification is gated.
        	SharedPreferences sp = getSharedPreferences("com.yx.sniper", MODE_PRIVATE);
            sp.edit().putInt("AAA", index).commit();
            if (isPlatform()) {
                UnityHandler.getInstance().onPurchaseSuccess(index);
            }
        } catch (Exception e) {
            Log.d("purchase e", String.valueOf(e.getMessage()));
        }
    }
    
    @Override  
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // The Store gets the result first, and the superclass sees it only when the Store is null
        // or returns false.
        if (store == null || !store.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * No exception handling here, unlike the ad methods, so a Platform failure reaches the caller.
     */
    public void getServerTime() {
        if (isPlatform()) {
            Platform.getServerTime();
        }
    }
    
    public void getTestServerTime() {
        if (isPlatform()) {
            Platform.getTestServerTime();
        }
    }
    
    /**
     * Issues the request only; no time is returned from this method.
     */
    public void getTime() {
        if (isTestTime()) {
            getTestServerTime();
        } else {
            getServerTime();
        }
    }
    
    /**
     * Mobile is checked before Wi-Fi, and either one CONNECTED returns true; a null NetworkInfo
     * for a type counts as not connected.
     */
    public boolean isNetworkOk() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobNetInfo != null
                && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        if (wifiNetInfo != null
                && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
    
    public String getUuid() {

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // String concatenation turns a null device id or MAC into the text "null" rather than
        // throwing.
        return "" + tm.getDeviceId() + info.getMacAddress();
    }
    
    /**
     * Uses external storage only when its state is MEDIA_MOUNTED; otherwise it falls back to the
     * download cache directory.
     */
    public String getStorageRoot() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            sdDir = Environment.getDownloadCacheDirectory();
        }
        return sdDir.toString();
    }
    
    /**
     * Same clearing that onCreate performs, exposed so Unity can trigger it at other times.
     */
    public void clearNotification() {
        NotificationHelper.clearNotification(this);
    }
}
