/*
 * Drives IconChange as the game engine's side would. A Robolectric-built UnityPlayerActivity is
 * handed to IconChange through the static receiveUnityActivity before any instance method runs.
 * The enabled activities are then listed, the icon alias is switched twice and a toast is shown,
 * with each step's effect printed to standard output.
 */
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.brisalia.iconchangelib.IconChange;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Unity's part: starts the player activity, hands it to IconChange and switches the icon.
 */
@RunWith(RobolectricTestRunner.class)
public class IconChangeExample {

    private UnityPlayerActivity activity;

    private void printStates(String after) {
        PackageManager pm = activity.getPackageManager();
        // Only an explicit ENABLED state prints "enabled"; COMPONENT_ENABLED_STATE_DEFAULT, the
        // state a manifest declaration reports until changed, also prints "disabled".
        for (String alias : new String[] {"com.unity3d.player.MainDefault", "com.unity3d.player.MainAlternate"}) {
            int state = pm.getComponentEnabledSetting(new ComponentName(activity.getPackageName(), alias));
            System.out.println(after + ": " + alias + " "
                    + (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "enabled" : "disabled"));
        }
    }

    @Test
    public void run() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        IconChange.receiveUnityActivity(activity);
        IconChange iconChange = new IconChange();

        System.out.println("GetAllActivities: " + iconChange.GetAllActivities());
        iconChange.ChangeActivity(".MainAlternate", activity.getPackageName());
        printStates("ChangeActivity(.MainAlternate)");
        iconChange.ChangeActivityFrom(".MainDefault", ".MainAlternate", activity.getPackageName());
        printStates("ChangeActivityFrom(.MainDefault, .MainAlternate)");
        iconChange.Toast("Icon changed");
        // ShadowToast records toasts instead of showing them, so the latest one's text can be read
        // back here.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
