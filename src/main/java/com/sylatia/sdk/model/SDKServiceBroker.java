/*
 * Singleton broker that sets up shared persistence, trial and networking on first init, downloads
 * price, icon and game-image data into persistent storage, and may post a reminder notification.
 * useEnvironment must be called before the first init to have any effect, and init must run before
 * the fetch methods, which read the application, package id and SDK key it stores. Getters for
 * icons and game images fall back to placeholder lists when nothing was stored. appVisible and
 * appInvisible drive a daemon timer whose ticks turn elapsed visible time into usage events queued
 * for the "/events" path.
 */
package com.sylatia.sdk.model;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylatia.commonlib.Callback;
import com.sylatia.commonlib.CallbackNetwork;
import com.sylatia.commonlib.CommonNetworkBroker;
import com.sylatia.commonlib.CommonServiceBroker;
import com.sylatia.commonlib.Environment;
import com.sylatia.commonlib.GenericPersistenceManager;
import com.sylatia.commonlib.pinpoint.BatchItem;
import com.sylatia.commonlib.pinpoint.BatchItemContainer;
import com.sylatia.commonlib.pinpoint.Demographic;
import com.sylatia.commonlib.pinpoint.Endpoint;
import com.sylatia.commonlib.pinpoint.EndpointId;
import com.sylatia.commonlib.pinpoint.EventId;
import com.sylatia.commonlib.pinpoint.Events;
import com.sylatia.commonlib.pinpoint.Metrics;
import com.sylatia.sdk.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SDKServiceBroker extends CommonServiceBroker {

    private static final String TAG = "SDKServiceBroker";

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static SDKServiceBroker INSTANCE;

    private static final int NOTIFICATION_ID = 43535;
    /**
     * Milliseconds between usage ticks, so one tick every 30 seconds while visible.
     */
    private static final long TICK_INTERVAL = 30000;

    /**
     * Read only inside the one-time setup in init, so later changes do not reach the persistence
     * layer.
     */
    private Environment mSelectedEnvironment = Environment.PRODUCTION;

    public static final String APP_ICONS = "APP_ICONS";
    public static final String GAME_IMAGE_LIST = "GAME_IMAGE_LIST";
    public static final String ENDING_TRIAL_TIME = "ENDING_TRIAL_TIME";
    public static final String SHAZING_INFO = "SHAZING_INFO";
    private static final String CURRENT_NOTIFICATION_COUNT = "CURRENT_NOTIFICATION_COUNT";
    private static final String LAST_NOTIFICATION_TIMESTAMP = "LAST_NOTIFICATION_TIMESTAMP";

    public static final String PRODUCT_FAMILY = "monthly_family_subscription";
    public static final String PRODUCT_SINGLEUSER = "monthly_singleuser_subscription";

    /**
     * Static and true until fetchAppStatus succeeds and replaces it with the server's value.
     */
    private static boolean mIsActive = true;
    private long mInGameTrialDuration;

    private Application mApplication;
    private String appVersionName;
    private String sdkKey;
    private String packageId;

    /**
     * Persistence key for the running total of visible milliseconds, zeroed after a successful
     * send.
     */
    private static final String ACCUMULATED_MS = "ACCUMULATED_MS";
    private long mLastTimeStamp;
    private ApplicationVisibilityMonitor mApplicationMonitor;

    private User mUser;

    private volatile boolean appIsRunning = false;

    private Timer tickTimer;

    private static final String CHANNEL_ID = "232875";

    /**
     * Filled with packageId then sdkKey, so "com.x.game" and "k1" give
     * "/apps/com.x.game/k1/benefits".
     */
    private static final String PATH_GAME_IMAGE = "/apps/%s/%s/benefits";
    private static final String PATH_APPS = "/apps";
    private static final String PATH_BENEFITS = "/benefits";
    private static final String PATH_PRICE = "/price";

    public static SDKServiceBroker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SDKServiceBroker();
        }

        return INSTANCE;
    }

    /**
     * Initialize SDKServiceBroker with application,
     * in game trial duration, app icon notification interval, app version number, sdk key and package id
     * @param application
     * @param context
     * @param trialDuration
     * @param timeBetweenNotifications
     * @param appVersion
     * @param sdkKey
     * @param packageId
     */
    public void init(Application application, Context context, long trialDuration, long timeBetweenNotifications,
                     String appVersion, String sdkKey, String packageId) {

        // Setup runs only on the first call; later calls go straight to the reminder check below.
        if (mApplication == null) {

            mApplication = application;

            GenericPersistenceManager.getInstance().initInstance(mApplication);
            TrialPeriod.init(trialDuration);
            CommonNetworkBroker.initInstance(mApplication);

            Environment netEnv = CommonNetworkBroker.getInstance().getEnvironment();

            // The persistence environment is changed only when it differs from the network
            // broker's.
            if (mSelectedEnvironment != netEnv) {
                GenericPersistenceManager.getInstance().setEnvironment(mSelectedEnvironment);
            }

            this.packageId = packageId;
            mInGameTrialDuration = trialDuration;
            appVersionName = appVersion;
            this.sdkKey = sdkKey;

            // Application usage monitor. For usage tracking over Pinpoint.
            mApplicationMonitor = new ApplicationVisibilityMonitor();
            mApplication.registerActivityLifecycleCallbacks(mApplicationMonitor);

            // Getting shazing price from server.
            String lang = Locale.getDefault().getLanguage();
            // The three requests are started without waiting for one another; failures are
            // ignored, so earlier stored data or the getters' placeholders remain in use.
            fetchShazingPrice(lang, new Callback() {
                @Override
                public void success(Object result) {
                    ShazingPrice price = (ShazingPrice) result;
                    setShazingInfo(price);
                }

                @Override
                public void failure(String error) {
                }
            });
            fetchAppIcons(new Callback() {
                @Override
                public void success(Object result) {
                    // The instanceof check guards the unchecked cast; a null result stores
                    // nothing.
                    if (result instanceof List) {
                        setAppIcons((List<ShazingBenefit>) result);
                    }
                }

                @Override
                public void failure(String error) {
                }
            });
            fetchGameImageList(new Callback() {
                @Override
                public void success(Object result) {
                    if (result instanceof List) {
                        setGameImageList((List<GameImage>) result);
                    }
                }

                @Override
                public void failure(String error) {
                }
            });
        }
        // If has active subscription.
        if (hasActiveSubscription()) {
            // Getting last notification timestamp.
            long lastNotificationTimestamp = GenericPersistenceManager.getInstance()
                    .getLong(LAST_NOTIFICATION_TIMESTAMP, 0);
            // If there is no notification timestamp or its time to display new notification.
            if (lastNotificationTimestamp == 0 ||
                    lastNotificationTimestamp < System.currentTimeMillis() - timeBetweenNotifications) {
                // Checking current amount of notification shown.
                long currentNotificationCount = GenericPersistenceManager.getInstance()
                        .getLong(CURRENT_NOTIFICATION_COUNT, 0);


                // The titles cycle through ten strings: a stored count of 12 gives 12 % 10 = 2 and
                // selects reminder_03.
                int notificationTitle = R.string.notification_reminder_01_title;

                // Notification title depends on amount of notifications currently shown
                // and notifications should loop after shown 10 times.
                switch ((int) (currentNotificationCount % 10)) {
                    case 0:
                        notificationTitle = R.string.notification_reminder_01_title;
                        break;
                    case 1:
                        notificationTitle = R.string.notification_reminder_02_title;
                        break;
                    case 2:
                        notificationTitle = R.string.notification_reminder_03_title;
                        break;
                    case 3:
                        notificationTitle = R.string.notification_reminder_04_title;
                        break;
                    case 4:
                        notificationTitle = R.string.notification_reminder_05_title;
                        break;
                    case 5:
                        notificationTitle = R.string.notification_reminder_06_title;
                        break;
                    case 6:
                        notificationTitle = R.string.notification_reminder_07_title;
                        break;
                    case 7:
                        notificationTitle = R.string.notification_reminder_08_title;
                        break;
                    case 8:
                        notificationTitle = R.string.notification_reminder_09_title;
                        break;
                    case 9:
                        notificationTitle = R.string.notification_reminder_10_title;
                        break;
                }
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating the channel again leaves an existing one as it is.
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
                // A fixed notification id means a new reminder replaces an earlier one still on
                // screen.
                notificationManager.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.broken_image)
                        .setContentTitle(context.getString(notificationTitle))
                        .build());
                // Updating the current amount of notification shown.
                GenericPersistenceManager.getInstance().putLong(CURRENT_NOTIFICATION_COUNT,
                        currentNotificationCount + 1);
                // Updating the current notification timestamp.
                GenericPersistenceManager.getInstance().putLong(LAST_NOTIFICATION_TIMESTAMP,
                        System.currentTimeMillis());
            }
        }
    }

    public void useEnvironment(Environment selectedEnvironment) {
        mSelectedEnvironment = selectedEnvironment;
    }

    public void setShazingInfo(ShazingPrice shazingInfo) {
        GenericPersistenceManager.getInstance().set(SHAZING_INFO, shazingInfo);
    }

    public ShazingPrice getShazingInfo() {
        return (ShazingPrice) GenericPersistenceManager.getInstance()
                .get(SHAZING_INFO, ShazingPrice.class);
    }

    public void setAppIcons(List<ShazingBenefit> appIcons) {
        GenericPersistenceManager.getInstance().set(APP_ICONS, appIcons);
    }

    public List<ShazingBenefit> getAppIcons() {
        // The TypeToken keeps the generic element type that erasure would lose, so Gson can
        // rebuild ShazingBenefit objects.
        Type listShazingBenefit = new TypeToken<List<ShazingBenefit>>() {
        }.getType();
        @SuppressWarnings("unchecked")
        List<ShazingBenefit> appIcons =
                (List<ShazingBenefit>) GenericPersistenceManager.getInstance().get(APP_ICONS, listShazingBenefit);
        // With nothing stored, six placeholder entries carry the drawable resource id as text and
        // an empty first field.
        if (appIcons == null) {
            appIcons = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                // Using dummy picture as a default picture.
                appIcons.add(new ShazingBenefit("", String.valueOf(R.drawable.broken_image)));
            }
        }
        return appIcons;
    }

    private void setGameImageList(List<GameImage> gameImageList) {
        GenericPersistenceManager.getInstance().set(GAME_IMAGE_LIST, gameImageList);
    }

    public List<GameImage> getGameImageList() {
        Type listGameImage = new TypeToken<List<GameImage>>() {
        }.getType();
        @SuppressWarnings("unchecked")
        List<GameImage> gameImageList =
                (List<GameImage>) GenericPersistenceManager.getInstance().get(GAME_IMAGE_LIST, listGameImage);
        // Same fallback as getAppIcons but with three placeholder images.
        if (gameImageList == null) {
            gameImageList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Using dummy picture as a default picture.
                gameImageList.add(new GameImage(String.valueOf(R.drawable.broken_image)));
            }
        }
        return gameImageList;
    }


    public void setTrialPeriod(TrialPeriod period) {
        // Marked as activated before being saved under ENDING_TRIAL_TIME.
        period.setTrialActivated(true);
        GenericPersistenceManager.getInstance().set(ENDING_TRIAL_TIME, period);
    }

    public TrialPeriod getTrialPeriod() {
        return TrialPeriod.getInstance();
    }

    /**
     * Request the price of a shazing subscription from server. The price is related to the country of the phone's network.
     * @param language
     * @param callback
     */
    public void fetchShazingPrice(String language, final Callback callback) {
        // Needs init first for mApplication; with language "en" and both ISO codes "us" the path
        // is
        // "/price?lang=en&country_sim=us&country_cell=us&iap_pid=monthly_singleuser_subscription".
        String path = PATH_PRICE;

        TelephonyManager telephonyManager = (TelephonyManager) mApplication
                .getSystemService(Context.TELEPHONY_SERVICE);
        String cellCountryIso = telephonyManager.getNetworkCountryIso();
        String simCardCountryIso = telephonyManager.getSimCountryIso();

        path = path + "?lang=" + language + "&country_sim=" + simCardCountryIso +
                    "&country_cell=" + cellCountryIso + "&iap_pid=" + PRODUCT_SINGLEUSER;

        CommonNetworkBroker.getInstance().sendGet(path, null, new CallbackNetwork() {
            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ShazingPrice shazingPrice = gson.fromJson((String) result, ShazingPrice.class);
                // Unlike the failure paths, success calls the callback without a null check, so
                // callers must pass one.
                callback.success(shazingPrice);
            }

            @Override
            public void failure(int statusCode, String reasonPhrase) {
                fireGeneralFailure(Integer.toString(statusCode), reasonPhrase);
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void networkFailure() {
                fireNetworkFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void serverFailure() {
                fireServerFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void authFailure() {
                // An auth failure is only logged; the callback is not told.
                Log.d(TAG, "PINPOINT authFailure");
            }
        });
    }

    /**
     * Fetching the status of the project from the server.
     * @param callback
     */
    public void fetchAppStatus(final Callback callback) {
        // With packageId "com.x.game" and sdkKey "k1" this requests "/apps/com.x.game/k1/status".
        String path = PATH_APPS + "/" + packageId + "/" + sdkKey + "/status";

        CommonNetworkBroker.getInstance().sendGet(path, null, new CallbackNetwork() {
            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type typeAppStatus = new TypeToken<ProjectStatus>() {
                }.getType();
                ProjectStatus appStatus = gson.fromJson((String) result, typeAppStatus);
                // Updates the static flag read by isProjectActive before the callback runs.
                mIsActive = appStatus.getIsActive();
                callback.success(appStatus);
            }

            @Override
            public void failure(int statusCode, String reasonPhrase) {
                fireGeneralFailure(Integer.toString(statusCode), reasonPhrase);
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void networkFailure() {
                fireNetworkFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void serverFailure() {
                fireServerFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            // Unlike the other fetches, an auth failure here does report to the callback.
            @Override
            public void authFailure() {
                if (callback != null) {
                    callback.failure(null);
                }
            }
        });
    }

    /**
     * Fetching list of app icon images.
     * @param callback
     */
    public void fetchAppIcons(final Callback callback) {
        String path = PATH_BENEFITS;

        CommonNetworkBroker.getInstance().sendGet(path, null, new CallbackNetwork() {
            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type typeAppIcons = new TypeToken<List<ShazingBenefit>>() {
                }.getType();
                List<ShazingBenefit> appIcons = gson.fromJson((String) result, typeAppIcons);
                callback.success(appIcons);
            }

            @Override
            public void failure(int statusCode, String reasonPhrase) {
                fireGeneralFailure(Integer.toString(statusCode), reasonPhrase);
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void networkFailure() {
                fireNetworkFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void serverFailure() {
                fireServerFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void authFailure() {
                Log.d(TAG, "PINPOINT authFailure");
            }
        });
    }

    /**
     * Fetching list of game image pictures that is shown in the shazing popup.
     * @param callback
     */
    public void fetchGameImageList(final Callback callback) {
        String path = String.format(PATH_GAME_IMAGE, packageId, sdkKey);

        CommonNetworkBroker.getInstance().sendGet(path, null, new CallbackNetwork() {
            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type typeGameImage = new TypeToken<List<GameImage>>() {
                }.getType();
                List<GameImage> gameImageList = gson.fromJson((String) result, typeGameImage);
                callback.success(gameImageList);
            }

            @Override
            public void failure(int statusCode, String reasonPhrase) {
                fireGeneralFailure(Integer.toString(statusCode), reasonPhrase);
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void networkFailure() {
                fireNetworkFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void serverFailure() {
                fireServerFailure();
                if (callback != null) {
                    callback.failure(null);
                }
            }

            @Override
            public void authFailure() {
                Log.d(TAG, "Fetching game image list authFailure");
            }
        });
    }

    /**
     * Creating a time usage item to be sent over pinpoint to the server.
     * @param timeElapsed
     * @param callback
     */
    private void registerUsage(long timeElapsed, Callback callback) {
        // Builds one TIMEUSAGE event holding device demographics and the elapsed milliseconds,
        // then queues it for "/events", whose consumer sends it and tells the callback.
        BatchItem batchItem = new BatchItem();
        EndpointId endpointId = new EndpointId();
        batchItem.setEndpointId(endpointId);

        Endpoint endpoint = new Endpoint();
        Demographic demographic = new Demographic();

        demographic.setMake(Build.MANUFACTURER);
        demographic.setModel(Build.MODEL);
        demographic.setModelVersion(System.getProperty("os.version"));
        demographic.setTimezone(TimeZone.getDefault().getDisplayName());
        demographic.setLocale(Locale.getDefault().getLanguage());
        demographic.setAppVersion(getAppVersion());
        demographic.setPlatform("Android");
        demographic.setPlatformVersion(Build.VERSION.RELEASE);
        endpoint.setDemographic(demographic);
        com.sylatia.commonlib.pinpoint.User user = new com.sylatia.commonlib.pinpoint.User();
        endpoint.setUser(user);

        Events events = new Events();
        EventId eventId = new EventId();
        events.setEventId(eventId);

        // getUserId and getFamilyId read the user loaded by an earlier hasActiveSubscription call,
        // since the one below runs after them; missing ids are sent as empty strings.
        eventId.setUserId(getUserId() == null ? "" : getUserId());
        eventId.setAndroidId(getAndroidId());
        eventId.setFamilyId(getFamilyId() == null ? "" : getFamilyId());
        eventId.setSDKKey(getSDKKey());
        eventId.setCustomEvent("TIMEUSAGE");
        eventId.setInTrial(isInTrial());
        eventId.setTriggeringGame(getTriggeringGame() != null ? getTriggeringGame() : "");
        eventId.setHasActiveSubscription(hasActiveSubscription());
        eventId.setEventType("TIMEUSAGE");
        eventId.setClientSdkVersion("2.4.4");
        // UTC timestamp with millisecond precision in ISO-8601 form.
        eventId.setTimestamp(CommonNetworkBroker.getUTCTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        Metrics metrics = new Metrics();
        metrics.setDuration(timeElapsed);

        eventId.setMetrics(metrics);

        endpointId.setEndpoint(endpoint);
        endpointId.setEvents(events);

        // Queued rather than sent here; mConsumableEventQueue comes from CommonServiceBroker.
        mConsumableEventQueue.add(new BatchItemContainer(batchItem, "/events", 1, callback));
    }

    @Override
    public String getAppVersion() {
        return appVersionName;
    }

    @Override
    public String getTriggeringGame() {
        return packageId;
    }

    @Override
    public String getSDKKey() {
        return sdkKey;
    }

    @Override
    public String getUserId() {
        return mUser != null ? mUser.userId : null;
    }

    @Override
    public String getAndroidId() {
        // Reads through the application context, so it works only after init.
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getFamilyId() {
        return mUser != null ? mUser.familyId : null;
    }

    public void fireGeneralFailure(String code, String error) {
        // Only logs; the code and message are otherwise unused.
        Log.e(TAG, "GeneralFailure triggered");
        if (code.equals(Integer.toString(417))) {
        }
    }

    /**
     * A tick done every TICK_INTERVAL milliseconds by default.
     * Calculates how much time has elapsed and reports ms to server.
     */
    public void appVisible() {
        appIsRunning = true;
        Log.d("DEBUG", " is set to running " + appIsRunning);

        // mLastTimeStamp is reset only when a new timer starts, so the first diff counts from this
        // moment.
        if (tickTimer == null) { // only a single tick should be on going
            mLastTimeStamp = System.currentTimeMillis();
            // A daemon timer does not keep the process alive; with this schedule form the first
            // tick comes one interval in and later ticks follow at fixed delays.
            tickTimer = new Timer(true);
            tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("DEBUG", "TIIIIICK:" + Thread.currentThread());
                    handleTimeDiff();
                }
            }, TICK_INTERVAL, TICK_INTERVAL);
        }
    }

    /**
     * If the application is in the background then we stop the ticks and we send a final time diff to
     * the server.
     */
    public void appInvisible() {
        appIsRunning = false;
        Log.d("DEBUG", " is set to running " + appIsRunning);

        // Only a running timer triggers the final diff: visible at 0 s with ticks at 30 s and 60
        // s, hiding at 75 s sends one last 15,000 ms diff.
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;

            handleTimeDiff();
        }
    }

    /**
     * Calculate how much time since the last update and add it to a bucket to be sent.
     */
    private synchronized void handleTimeDiff() {
        // Getting the current time from system.
        long currentTimeStamp = System.currentTimeMillis();
        // Calculating time diff.
        long diff = currentTimeStamp - mLastTimeStamp;
        mLastTimeStamp = currentTimeStamp;

        // Update time diff bucket.
        long accumulatedMs = GenericPersistenceManager.getInstance().getLong(ACCUMULATED_MS, 0) + diff;
        GenericPersistenceManager.getInstance().putLong(ACCUMULATED_MS, accumulatedMs);


        // Sending to server.
        registerUsage(diff, new Callback() {
            @Override
            public void success(Object result) {
                Log.d(TAG, "Time usage sent: " + diff);

                // Clear out prefs bucket so it's ready for counting again.
                synchronized (SDKServiceBroker.this) {
                    GenericPersistenceManager.getInstance().putLong(ACCUMULATED_MS, 0);
                }
            }

            @Override
            public void failure(String error) {
                Log.e(TAG, "Could send time diff");
            }
        });
    }

    public void fireNetworkFailure() {
        Log.e(TAG, "NetworkFailure triggered");
    }

    public void fireServerFailure() {
        Log.e(TAG, "ServerFailure triggered");
    }

    public long getTrialPeriodDuration() {
        return mInGameTrialDuration;
    }

    /**
     * Get number of trial days.
     * @return
     */
    public int getTrialDays() {
        // Integer division truncates, so 3.5 days in milliseconds gives 3, and the -1 sentinel
        // gives 0.
        return (int) (mInGameTrialDuration / DateUtils.DAY_IN_MILLIS);
    }

    public String getTrialLeftFormatted() {
        // The formatting flag is true when the user is not in trial.
        boolean format = !isInTrial();
        return getTrialPeriod().getTimeLeftFormatted(mApplication, format);
    }

    public long getTrialTimeLeft() {
        return getTrialPeriod().getTrialTimeLeft();
    }

    public boolean inGameTrialAllowed() {
        // A duration of -1 marks in-game trials as disabled.
        return (SDKServiceBroker.getInstance().getTrialPeriodDuration() != -1);
    }

    public String getLocalizedSubscriptionPrice() {
        try {
            // Any exception, such as no stored price info, gives an empty string.
            return SDKServiceBroker.getInstance().getShazingInfo().getPrice();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean hasActiveSubscription() {
        // Reloads the user on every call and caches it in mUser, which getUserId and getFamilyId
        // then read.
        mUser = FetchUserFromProvider.getUser(mApplication);
        if (mUser != null) {
            return mUser.access;
        } else {
            return false;
        }
    }

    public boolean isProjectActive() {
        return mIsActive;
    }

    /**
     * If trial activated and not expired, user is in trial.
     * @return
     */
    @Override
    public boolean isInTrial() {
        // True only while the trial is activated and not yet expired.
        return (getTrialPeriod().isTrialActivated() && !getTrialPeriod().hasExpired());
    }

    public Context getApplicationContext() {
        return mApplication;
    }

}
