package nullpointer.m11;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nullpointer.m11.network.config.NetworkConfig;
import standin.AccountApiStandIn;

/**
 * The app under Robolectric against the account API stand-in, which starts once and is m11.url
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static AccountApiStandIn standIn;

    @Before
    public void startApp() throws Exception {
        if (standIn == null) {
            standIn = AccountApiStandIn.start();
            System.setProperty("m11.url", standIn.url());
        }
        NetworkConfig.getInstance(RuntimeEnvironment.getApplication());
        NetworkConfig.clearAll();
    }

    /** Signs in on the sign-in screen as the user does */
    static LoginActivity signIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        await(() -> activity.mAuthTask == null);
        return activity;
    }

    /** Signs in and opens the main screen, once its requests have saved what later screens read */
    static MainTabbedActivity openMain(String login, String password) {
        signIn(login, password);
        MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class, nextStarted()).setup().get();
        await(() -> !NetworkConfig.getAccountId().isEmpty() && !NetworkConfig.getPanID().isEmpty());
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's requests run */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the visible views under view show, a field's hint while it is empty */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0)
                texts.add(shown.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The tab's fragment, swiping from the first tab until it is on screen */
    static <T extends Fragment> T tab(MainTabbedActivity activity, Class<T> type) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(fragment) && fragment.isResumed())
                    return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName());
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
