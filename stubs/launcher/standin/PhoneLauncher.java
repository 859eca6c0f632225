// Stand-in for the phone's launcher (not part of the app): under Robolectric, the app's host here, it starts the
// stand-in cloud server, opens the manifest's MAIN/LAUNCHER activity as a launcher does, follows the screens that
// activity opens, and prints the screen that is left: the activity and its visible texts.
// Run: mvn -B test -Dtest=PhoneLauncher -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("lavo.httpPort", 18080),
                Integer.getInteger("lavo.httpsPort", 18443));
        System.setProperty("lavo.http", "http://127.0.0.1:" + server.getHttpPort());
        System.setProperty("lavo.https", "https://127.0.0.1:" + server.getHttpsPort());
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity activity = open(intent);
            // Robolectric only records the intents an activity starts and does not launch them, so
            // each recorded intent is built here in turn until a screen starts none.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                activity = open(next);
            }
            StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
            texts(activity.getWindow().getDecorView(), screen);
            System.out.println(screen);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the tasks already posted to the main looper before the next started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
