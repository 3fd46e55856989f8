/*
 * getInstance returns the copy stored as JSON under SDKServiceBroker.ENDING_TRIAL_TIME, or else a
 * fresh period using sDuration, which is 0 until init runs. Each get yields a new object, so
 * changes stay in that object until it is stored again. Activation fixes endingTime once; from
 * then on the time left counts down to 0 and hasExpired turns true.
 */
package com.sylatia.sdk.model;

import android.content.Context;
import android.text.format.DateUtils;

import com.sylatia.commonlib.GenericPersistenceManager;
import com.sylatia.sdk.R;

/**
 * The in-game trial: a duration that starts running when the trial is activated.
 */
public class TrialPeriod {

    /**
     * Static, so Gson leaves it out of the stored JSON; a stored period keeps its own duration
     * field.
     */
    private static long sDuration;

    private final long duration;
    private long endingTime;
    private boolean trialActivated;

    private TrialPeriod(long duration) {
        this.duration = duration;
    }

    /**
     * Sets the duration, in milliseconds, of a trial that has not been stored yet.
     */
    public static void init(long duration) {
        sDuration = duration;
    }

    /**
     * The period stored by SDKServiceBroker.setTrialPeriod, or else a new, not activated one.
     */
    public static TrialPeriod getInstance() {
        TrialPeriod stored = (TrialPeriod) GenericPersistenceManager.getInstance()
                .get(SDKServiceBroker.ENDING_TRIAL_TIME, TrialPeriod.class);
        return stored != null ? stored : new TrialPeriod(sDuration);
    }

    /**
     * The first activation fixes the ending time at now + duration.
     */
    public void setTrialActivated(boolean trialActivated) {
        this.trialActivated = trialActivated;
        // An endingTime of 0 means never activated, so deactivating and activating again keeps the
        // first end.
        if (trialActivated && endingTime == 0) {
            endingTime = System.currentTimeMillis() + duration;
        }
    }

    public boolean isTrialActivated() {
        return trialActivated;
    }

    public boolean hasExpired() {
        return trialActivated && System.currentTimeMillis() >= endingTime;
    }

    /**
     * Milliseconds to the end once activated, never below 0; before that, the whole duration.
     */
    public long getTrialTimeLeft() {
        return trialActivated ? Math.max(0, endingTime - System.currentTimeMillis()) : duration;
    }

    /**
     * The time left in whole days ("2 days") when format is true, else as a countdown ("59:59:59").
     */
    public String getTimeLeftFormatted(Context context, boolean format) {
        long timeLeft = getTrialTimeLeft();
        if (format) {
            // Whole days, rounded down: 2.9 days left (250,560,000 ms) gives 2.
            int days = (int) (timeLeft / DateUtils.DAY_IN_MILLIS);
            return context.getResources().getQuantityString(R.plurals.trial_days_left, days, days);
        }
        // formatElapsedTime takes seconds: 3,599,000 ms becomes 3599 s and "59:59".
        return DateUtils.formatElapsedTime(timeLeft / 1000);
    }
}
