/*
 * Runs SDKServiceBroker end to end inside Robolectric. A BackendServer's URL becomes the
 * production base URL, a SubscriptionProvider is registered under FetchUserFromProvider.AUTHORITY,
 * and the telephony shadow reports differing SIM and network countries. After init it waits for
 * the price, icons and images, asks for the project status and prints the trial getters. It then
 * starts and stops a UnityPlayerActivity and waits until the back end has received an event.
 */
import static com.sylatia.commonlib.CommonNetworkBrokerTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import co.brisalia.ConductTHIS.BuildConfig;

import com.sylatia.backend.BackendServer;
import com.sylatia.commonlib.Callback;
import com.sylatia.companion.SubscriptionProvider;
import com.sylatia.sdk.model.FetchUserFromProvider;
import com.sylatia.sdk.model.GameImage;
import com.sylatia.sdk.model.SDKServiceBroker;
import com.sylatia.sdk.model.ShazingBenefit;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game's part: runs the SDK against the back-end stand-in and prints what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(0);
        // Environment.getBaseUrl reads this property each time CommonNetworkBroker sends, so
        // setting it first points every request at the local BackendServer.
        System.setProperty("sylatia.server.production", backend.getUrl());
        Robolectric.buildContentProvider(SubscriptionProvider.class).create(FetchUserFromProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // A phone with a British SIM on an American network.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("gb");
        shadowOf(telephony).setNetworkCountryIso("us");
        SDKServiceBroker broker = SDKServiceBroker.getInstance();

        // Two durations in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000 (three days) and 24
        // * 60 * 60 * 1000 = 86,400,000 (one day).
        broker.init(app, app, 3 * 24 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L,
                BuildConfig.VERSION_NAME, "conductthis-sdk-key", BuildConfig.APPLICATION_ID);
        // await polls up to 500 times, 10 ms apart, idling the main looper each round so callbacks
        // posted by the network thread run; after about five seconds it returns even if the
        // condition never held.
        await(() -> !broker.getLocalizedSubscriptionPrice().isEmpty() && !broker.getAppIcons().get(0).getTitle().isEmpty()
                && broker.getGameImageList().get(0).getImage().endsWith(".png"));
        System.out.println("price: " + broker.getLocalizedSubscriptionPrice());
        for (ShazingBenefit icon : broker.getAppIcons()) {
            System.out.println("app icon: " + icon.getTitle() + " " + icon.getImage());
        }
        for (GameImage image : broker.getGameImageList()) {
            System.out.println("game image: " + image.getImage());
        }

        // A one-element array lets the anonymous Callback set a flag the lambda below reads, since
        // captured locals must be effectively final.
        boolean[] answered = {false};
        broker.fetchAppStatus(new Callback() {
            public void success(Object result) { answered[0] = true; }
            public void failure(String error) { answered[0] = true; }
        });
        await(() -> answered[0]);
        System.out.println("isProjectActive: " + broker.isProjectActive());

        broker.setTrialPeriod(broker.getTrialPeriod());
        System.out.println("isInTrial: " + broker.isInTrial() + ", getTrialTimeLeft: " + broker.getTrialTimeLeft()
                + ", getTrialLeftFormatted: " + broker.getTrialLeftFormatted() + ", getTrialDays: " + broker.getTrialDays());

        ActivityController<UnityPlayerActivity> activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread.sleep(500);
        activity.stop();
        await(() -> !backend.getEvents().isEmpty());
        System.out.println("/events received: " + backend.getEvents());
        System.out.println("hasActiveSubscription: " + broker.hasActiveSubscription());
        backend.stop();
    }
}
