package nullpointer.m11;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its user does: the account API stand-in on loopback as m11.url, then the
 * manifest's launcher activity, whose texts it prints. mvn test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

        System.out.println("Account API stand-in: " + standIn.url());
        System.out.println(launcher.getComponent().getShortClassName() + " shows:");
        for (String text : texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}
