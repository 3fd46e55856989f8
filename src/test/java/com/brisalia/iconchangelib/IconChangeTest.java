/*
 * Checks IconChange against a Robolectric-built UnityPlayerActivity, handed over in setUp through
 * the static receiveUnityActivity before each test. Results are read back as component enabled
 * states from the PackageManager, using the full class names of the two activity aliases, while
 * IconChange's calls take only the postfixes.
 */
package com.brisalia.iconchangelib;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IconChangeTest {

    private static final String DEFAULT = "com.unity3d.player.MainDefault";
    private static final String ALTERNATE = "com.unity3d.player.MainAlternate";

    /**
     * One instance per test, since JUnit creates a new test object for each test method.
     */
    private final IconChange iconChange = new IconChange();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        IconChange.receiveUnityActivity(activity);
    }

    private int state(String name) {
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity.getPackageName(), name));
    }

    @Test
    public void changeActivityEnablesTheNamedAliasAndDisablesTheSecondListed() {
        iconChange.ChangeActivity(".MainAlternate", activity.getPackageName());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ALTERNATE));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(DEFAULT));

        // The second listed activity is now the alternate one itself: nothing changes.
        iconChange.ChangeActivity(".MainAlternate", activity.getPackageName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ALTERNATE));
    }

    @Test
    public void changeActivityFromSwitchesBetweenPostfixes() {
        // The first call's effect is overwritten: after the second, the first argument's alias is
        // enabled and the second argument's is disabled.
        iconChange.ChangeActivityFrom(".MainAlternate", ".MainDefault", activity.getPackageName());
        iconChange.ChangeActivityFrom(".MainDefault", ".MainAlternate", activity.getPackageName());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(DEFAULT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALTERNATE));
    }

    @Test
    public void getAllActivitiesJoinsTheEnabledOnesWithCommas() {
        // Enabled activities joined in order by commas without spaces: the player activity, then
        // the default alias; the alternate alias does not appear.
        assertEquals("com.unity3d.player.UnityPlayerActivity," + DEFAULT, iconChange.GetAllActivities());
    }

    @Test
    public void toastShowsTheMessage() {
        iconChange.Toast("Icon changed");

        // ShadowToast captures the toast, so its text can be checked without a window.
        assertEquals("Icon changed", ShadowToast.getTextOfLatestToast());
    }
}
