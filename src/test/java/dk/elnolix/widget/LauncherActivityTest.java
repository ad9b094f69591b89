/*
 * Checks that the package's launch intent resolves to LauncherActivity. It also checks that the
 * screen shows its body text plus email and page links, and that its button finishes the activity.
 */
package dk.elnolix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LauncherActivityTest extends HostTest {

    @Test
    public void launcherShowsInfoAndLinksAndItsButtonClosesIt() {
        // The launch intent comes from the manifest's launcher entry for the free package. If none
        // is found, getComponent below fails on null.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dk.elnolix.widget.free");
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        LauncherActivity activity = controller.get();

        String body = ((TextView) activity.findViewById(ViewIds.tVBody)).getText().toString();
        assertTrue(body, body.startsWith("Elnolix Widget er en widget til din hjemmeskærm"));
        // url reads the first URLSpan, so these texts must be spanned with links rather than plain
        // strings.
        assertEquals("mailto:support@mail.example", url((TextView) activity.findViewById(ViewIds.tVEmail)));
        assertEquals("https://www.facebook.com/example.app.page/", url((TextView) activity.findViewById(ViewIds.tVLink)));

        activity.findViewById(ViewIds.button1).performClick();
        assertTrue(activity.isFinishing());
    }
}
