/*
 * Tests SDKServiceBroker under Robolectric against a local HTTP backend, a content provider that
 * reports the companion subscription, and shadowed SIM and network countries. Each test builds a
 * fresh broker singleton, calls init, then checks the cached price, icons and game images,
 * reminder notifications, project status, trial arithmetic, subscription lookups and time-usage
 * events. The tests share the results list, which the callback fills and await polls. tearDown
 * drains the broker's request queue before stopping the server, so every request a test queued is
 * answered before the next test starts.
 */
package com.sylatia.sdk.model;

import static com.sylatia.commonlib.CommonNetworkBrokerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylatia.backend.BackendServer;
import com.sylatia.commonlib.Callback;
import com.sylatia.commonlib.Environment;
import com.sylatia.commonlib.GenericPersistenceManager;
import com.sylatia.companion.SubscriptionProvider;
import com.sylatia.sdk.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SDKServiceBrokerTest {

    private static final String PACKAGE = "co.brisalia.ConductTHIS";
    private static final String KEY = "conductthis-sdk-key";
    /**
     * 86,400,000 ms, the unit for trial lengths and for the interval passed to init.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final GenericPersistenceManager persistence = GenericPersistenceManager.getInstance();
    /**
     * Callbacks add to this list while await polls it from the test thread, so it must tolerate
     * concurrent reads and writes.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final Callback callback = new Callback() {
        public void success(Object result) { results.add("success"); }
        public void failure(String error) { results.add("failure"); }
    };
    private BackendServer backend;
    private SDKServiceBroker broker;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the property points the production URL at it before the
        // broker is built.
        backend = new BackendServer(0);
        System.setProperty("sylatia.server.production", backend.getUrl());
        // Registers the provider under the authority the broker queries, and clearUser drops a
        // user that a previous test stored in its static field.
        Robolectric.buildContentProvider(SubscriptionProvider.class).create(FetchUserFromProvider.AUTHORITY);
        SubscriptionProvider.clearUser();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM and network countries differ on purpose: the expected "4,99 €" shows the price
        // is looked up by the SIM country first.
        shadowOf(telephony).setSimCountryIso("de");
        shadowOf(telephony).setNetworkCountryIso("us");
        broker = newBroker();
    }

    @After
    public void tearDown() throws Exception {
        // Draining first means the backend stops only after every queued request has been
        // answered.
        drain();
        backend.stop();
        System.clearProperty("sylatia.server.development");
    }

    // Requests run one at a time: once this one is answered, none sent before it is left.
    private void drain() throws InterruptedException {
        // Clearing first makes await wait for this request's own answer; against a stopped backend
        // it still ends, because failure also adds an entry.
        results.clear();
        broker.fetchAppIcons(callback);
        await(() -> !results.isEmpty());
    }

    private static SDKServiceBroker newBroker() throws Exception {
        // Resets the private static INSTANCE to null so getInstance builds a new broker. Without
        // this, state from an earlier test or init would carry over. It throws
        // NoSuchFieldException if the field is renamed.
        Field instance = SDKServiceBroker.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        return SDKServiceBroker.getInstance();
    }

    private void init(long trialDuration, String sdkKey) {
        broker.init(app, app, trialDuration, DAY, "4.4.95", sdkKey, PACKAGE);
    }

    private void awaitCache() throws InterruptedException {
        // Each cache starts with placeholders (an empty price, empty titles, the broken_image
        // resource id), so waiting until all three differ means all three fetches have stored real
        // data.
        await(() -> !broker.getLocalizedSubscriptionPrice().isEmpty()
                && !broker.getAppIcons().get(0).getTitle().isEmpty()
                && !broker.getGameImageList().get(0).getImage().equals(String.valueOf(R.drawable.broken_image)));
    }

    @Test
    public void initFetchesThePriceForTheSimCountryIconsAndGameImages() throws Exception {
        init(DAY, KEY);
        awaitCache();

        assertEquals("4,99 €", broker.getLocalizedSubscriptionPrice());
        assertEquals(6, broker.getAppIcons().size());
        assertEquals("All games", broker.getAppIcons().get(0).getTitle());
        assertEquals("conductthis_1.png", broker.getGameImageList().get(0).getImage());
    }

    @Test
    public void useEnvironmentBeforeInitSendsRequestsToThatServer() throws Exception {
        // With the production URL removed, only the development URL reaches the backend, so a
        // filled cache proves the environment chosen before init was used.
        System.clearProperty("sylatia.server.production");
        System.setProperty("sylatia.server.development", backend.getUrl());
        broker.useEnvironment(Environment.DEVELOPMENT);
        init(DAY, KEY);
        awaitCache();

        assertEquals(Environment.DEVELOPMENT, persistence.getEnvironment());
        assertEquals("4,99 €", broker.getLocalizedSubscriptionPrice());
    }

    @Test
    public void theCacheGivesPlaceholdersUntilSomethingIsStored() throws Exception {
        // With the backend down, every fetch in init fails. drain then waits until those failures
        // are through, so the assertions read placeholders, not a race.
        backend.stop();
        init(DAY, KEY);
        drain();

        String brokenImage = String.valueOf(R.drawable.broken_image);
        assertEquals("", broker.getLocalizedSubscriptionPrice());
        assertEquals(6, broker.getAppIcons().size());
        assertEquals(brokenImage, broker.getAppIcons().get(5).getImage());
        assertEquals(3, broker.getGameImageList().size());
        assertEquals(brokenImage, broker.getGameImageList().get(2).getImage());

        // The setters replace the cache outright: six placeholder icons become the single given
        // one.
        broker.setShazingInfo(new Gson().fromJson("{\"price\":\"1 €\"}", ShazingPrice.class));
        broker.setAppIcons(List.of(new ShazingBenefit("No ads", "no_ads.png")));
        assertEquals("1 €", broker.getLocalizedSubscriptionPrice());
        assertEquals(1, broker.getAppIcons().size());
        assertEquals("no_ads.png", broker.getAppIcons().get(0).getImage());
    }

    @Test
    public void subscribersGetTheReminderOfTheirCountOncePerInterval() {
        SubscriptionProvider.setUser("u1", "f1", true);
        // Persistence must be initialised here because init has not run yet, and the stored count
        // must be in place before init reads it.
        persistence.initInstance(app);
        persistence.putLong("CURRENT_NOTIFICATION_COUNT", 23);
        init(DAY, KEY);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(43535);
        assertEquals(app.getString(R.string.notification_reminder_04_title),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("232875", reminder.getChannelId());
        // The count of 23 is shown and then advanced to 24 on the first init.
        assertEquals(24, persistence.getLong("CURRENT_NOTIFICATION_COUNT", 0));

        // A second init within the interval leaves the count at 24.
        init(DAY, KEY);
        assertEquals(24, persistence.getLong("CURRENT_NOTIFICATION_COUNT", 0));

        SubscriptionProvider.clearUser();
        // Zeroing the timestamp makes the interval appear elapsed, so only the missing subscriber
        // stops a second reminder, which the single notification confirms.
        persistence.putLong("LAST_NOTIFICATION_TIMESTAMP", 0);
        init(DAY, KEY);
        assertEquals(24, persistence.getLong("CURRENT_NOTIFICATION_COUNT", 0));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void fetchAppStatusUpdatesTheProjectAndPassesOnEachFailure() throws Exception {
        backend.stop();
        // The data file marks this package inactive under the right key, and a new backend serves
        // it on a fresh port.
        File data = File.createTempFile("backend", ".json");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "{\"apps\":{\"" + PACKAGE + "\":{\"sdkKey\":\"" + KEY + "\",\"isActive\":false}}}");
        backend = new BackendServer(0, data.getPath());
        System.setProperty("sylatia.server.production", backend.getUrl());
        init(DAY, KEY);

        broker.fetchAppStatus(callback);
        await(() -> !results.isEmpty());
        assertEquals(List.of("success"), results);
        assertFalse(broker.isProjectActive());

        // A fresh broker, so "wrong-key" is the only key init has given it, and the backend
        // answers 401.
        broker = newBroker();
        init(DAY, "wrong-key");
        results.clear();
        broker.fetchAppStatus(callback);
        await(() -> !results.isEmpty());
        assertEquals(List.of("failure"), results);

        // With the backend down, the call fails again and the earlier inactive status is kept.
        backend.stop();
        results.clear();
        broker.fetchAppStatus(callback);
        await(() -> !results.isEmpty());
        assertEquals(List.of("failure"), results);
        assertFalse(broker.isProjectActive());
    }

    @Test
    public void theTrialRunsOnceStartedFromItsFullDuration() {
        // 2.5 days is 216,000,000 ms. Before the trial starts, getTrialDays truncates this to 2
        // whole days and the full duration is reported as left.
        init(DAY * 5 / 2, KEY);

        assertTrue(broker.inGameTrialAllowed());
        assertEquals(2, broker.getTrialDays());
        assertFalse(broker.isInTrial());
        assertEquals(DAY * 5 / 2, broker.getTrialTimeLeft());
        assertEquals("2 days", broker.getTrialLeftFormatted());

        // Setting the current period back onto the broker starts the trial. Just under 60 hours
        // remain, formatted as hours:minutes:seconds, for example "59:59:58".
        broker.setTrialPeriod(broker.getTrialPeriod());
        assertTrue(broker.isInTrial());
        assertTrue(broker.getTrialTimeLeft() > 2 * DAY && broker.getTrialTimeLeft() <= DAY * 5 / 2);
        assertTrue(broker.getTrialLeftFormatted().matches("59:59:\\d\\d"));
    }

    @Test
    public void aTrialOfMinusOneIsOffAndExpiresOnceStarted() {
        // A duration of -1 disables the in-game trial. Starting it anyway marks it activated, yet
        // it is never in trial and reports 0 ms and "0 days".
        init(-1, KEY);

        assertFalse(broker.inGameTrialAllowed());
        broker.setTrialPeriod(broker.getTrialPeriod());
        assertTrue(broker.getTrialPeriod().isTrialActivated());
        assertFalse(broker.isInTrial());
        assertEquals(0, broker.getTrialTimeLeft());
        assertEquals("0 days", broker.getTrialLeftFormatted());
    }

    @Test
    public void theSubscriptionComesFromTheCompanionApp() {
        init(DAY, KEY);
        assertFalse(broker.hasActiveSubscription());
        assertNull(broker.getUserId());

        // No init follows the provider change, so the broker is expected to read the provider on
        // each call.
        SubscriptionProvider.setUser("u1", "f1", true);
        assertTrue(broker.hasActiveSubscription());
        assertEquals("u1", broker.getUserId());
        assertEquals("f1", broker.getFamilyId());

        SubscriptionProvider.setUser("u1", "f1", false);
        assertFalse(broker.hasActiveSubscription());
    }

    @Test
    public void visibleTimeIsSentToEventsAsTimeUsage() throws Exception {
        init(DAY, KEY);
        // setup creates and resumes the activity. Stopping it 30 ms later should add at least 30
        // ms to ACCUMULATED_MS.
        ActivityController<UnityPlayerActivity> activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread.sleep(30);
        activity.stop();
        assertTrue(persistence.getLong("ACCUMULATED_MS", 0) >= 30);

        // The accumulated time is sent as one event and the counter then returns to 0. Reading
        // with a default of -1 keeps a missing key from looking like a reset.
        await(() -> !backend.getEvents().isEmpty() && persistence.getLong("ACCUMULATED_MS", -1) == 0);
        assertEquals(1, backend.getEvents().size());
        JsonObject eventId = JsonParser.parseString(backend.getEvents().get(0)).getAsJsonObject()
                .getAsJsonObject("endpointId").getAsJsonObject("events").getAsJsonObject("eventId");
        assertEquals("TIMEUSAGE", eventId.get("eventType").getAsString());
        assertEquals(KEY, eventId.get("sdkKey").getAsString());
        assertTrue(eventId.getAsJsonObject("metrics").get("duration").getAsLong() >= 30);
        assertEquals(0, persistence.getLong("ACCUMULATED_MS", -1));
    }
}
