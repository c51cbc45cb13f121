/*
 * Covers the device token taken from the Firebase instance id and the push notification path. The
 * splash starts RefreshInstanceIDService, which stores the token in preferences under deviceToken,
 * and login then sends it. Sign-out, a token-expired home screen and a deleted user each start
 * DeleteTokenService. After it runs, the stored token matches the instance id's new token.
 * Starting a service from an activity only records its intent, so each service is built and run by
 * hand.
 */
package com.bratalor.orderingapp.fcm;

import static com.bratalor.orderingapp.account.help.HelpScreensTest.click;
import static com.bratalor.orderingapp.account.help.HelpScreensTest.loaded;
import static com.bratalor.orderingapp.account.help.HelpScreensTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.content.ContextCompat;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.GetRestaurantDataActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.SplashActivity;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.MyAccountActivity;
import com.bratalor.orderingapp.account.NotificationActivity;
import com.bratalor.orderingapp.account.help.HelpScreensTest;
import com.bratalor.orderingapp.home.HomeActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndDeviceTokenTest {

    @Test
    public void splashStoresTheDeviceTokenThatLoginSends() {
        StubServer server = TestServer.start();
        splashToken(Robolectric.setupActivity(SplashActivity.class));
        Screens.logIn("+1", "5550100", "secret1");
        loaded();
        // The login request must carry the very token the splash stored.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.lastParams("login").get("deviceToken"));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensNotificationsInANewTask() throws Exception {
        // The service reads the "from" and "message" extras of its start intent, and startCommand
        // runs it directly.
        Robolectric.buildService(AppFireBaseService.class, new Intent().putExtra("from", "x")
                .putExtra("message", "Your order is on its way")).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Bratalor", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your order is on its way", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Your order is on its way", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        assertArrayEquals(new long[]{100, 500, 500, 500}, n.vibrate);
        // The mask checks only that the auto-cancel bit is set, whatever other flags there are.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), n.color);
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());

        // Sending the tap intent records the started activity on the application's shadow.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        // Exact equality means no flags other than these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
    }

    @Test
    public void logoutOfADeletedUserReplacesTheDeviceToken() {
        StubServer server = TestServer.start();
        Screens.logIn("+1", "5550100", "secret1");
        loaded();
        // Deleting the user on the stub after login makes the next load see a deleted user.
        server.deleteUser("+1 5550100");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        String old = splashToken(splash);
        GetRestaurantDataActivity loader = open(shadowOf(splash).getNextStartedActivity(),
                GetRestaurantDataActivity.class);
        // Runs the main looper's tasks that are due within two seconds, so the loader's delayed
        // work runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent delete = deleteTokenStartedBy(loader);
        // onHandleIntent is called directly, so the token is replaced before the next line.
        Robolectric.buildService(DeleteTokenService.class, delete).create().get().onHandleIntent(delete);
        // The stored token must differ from the old one yet equal the instance id's current token.
        assertNotEquals(old, deviceToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), deviceToken());
    }

    @Test
    public void homeLogoutAndAccountSignOutAlsoDeleteTheToken() {
        StubServer server = TestServer.start();
        MyAccountActivity account = open(click(HelpScreensTest.accountTab(), R.id.llMyAccount),
                MyAccountActivity.class);
        click(account, R.id.tvSignOut);
        deleteTokenStartedBy(account);

        Screens.logIn("+1", "5550100", "secret1");
        loaded();
        server.deleteUser("+1 5550100");
        // A home screen opened with isTokenExpired, for a deleted user, must also start the delete
        // service.
        deleteTokenStartedBy(Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("isTokenExpired", true)).setup().get());
    }

    /** Runs the token service the splash starts; returns the token it stored, the instance id's. */
    private static String splashToken(SplashActivity splash) {
        Intent refresh = shadowOf(splash).getNextStartedService();
        assertEquals(RefreshInstanceIDService.class.getName(), refresh.getComponent().getClassName());
        Robolectric.buildService(RefreshInstanceIDService.class, refresh).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), deviceToken());
        return deviceToken();
    }

    private static Intent deleteTokenStartedBy(Activity screen) {
        // Polls up to 50 settle rounds for a started service. peek leaves it queued for the take
        // below.
        for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedService() == null; i++) {
            Screens.settle();
        }
        Intent delete = shadowOf(screen).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), delete.getComponent().getClassName());
        return delete;
    }

    private static String deviceToken() {
        // Gives an empty string when no token has been stored.
        return BratalorApplication.getInstance().getPreferences().getString("deviceToken", "");
    }
}
