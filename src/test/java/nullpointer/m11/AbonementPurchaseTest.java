/*
 * Drives the abonement purchase screen through four cases: a purchase whose effect is checked both
 * on the account API and in the main screen's list, a click without the agreement, a low balance
 * answered with a top-up offer, and a refusal by the server. Accounts are chosen by login, so each
 * case depends on the state the buyer and newcomer accounts start in.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nullpointer.m11.Fragments.AbonemetnsFragment;
import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

public class AbonementPurchaseTest extends AppTest {

    @Test
    public void aPurchaseDeductsThePriceAddsTheAbonementAndReloadsTheList() throws Exception {
        MainTabbedActivity main = openMain("buyer", "pass-buyer");
        View tab = tab(main, AbonemetnsFragment.class).getView();
        // The list starts empty for this account, which the single row expected at the end relies
        // on.
        await(() -> tab.findViewById(R.id.no_abonements).getVisibility() == View.VISIBLE);
        NetworkConfig.setSubscriptionIsValid(true);
        tab.findViewById(R.id.abonement_purchase_button).performClick();
        // Robolectric only records the started intent, so the purchase screen is built from it by
        // hand.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AbonementPurchaseActivity purchase = Robolectric.buildActivity(AbonementPurchaseActivity.class, started.intent).setup().get();

        choose(purchase, "20");
        // 20 trips cost 2800, which the next line shows as 2800 / 20 = 140 per trip.
        assertEquals("2800 Р", text(purchase, R.id.purchase_abonement_price));
        assertEquals("140 Р", text(purchase, R.id.transit_cost_abonement_single));
        ((CheckBox) purchase.findViewById(R.id.abonement_agreement_checkbox)).setChecked(true);
        purchase.findViewById(R.id.purchase_abonement_layout).performClick();

        // The purchase is answered asynchronously, so the test waits for the screen to close.
        await(purchase::isFinishing);
        assertEquals("Абонемент приобретён", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        String balance = NetworkHelper.doGetRequest(NetworkConfig.loadSessionBase64(), "api/v1/account/balance");
        // Read straight from the server: 2200 left after the 2800 price means the account held
        // 5000 before.
        assertEquals(2200.0, new JSONObject(balance).getDouble("balance"), 0);

        // Hands the OK result back to the main screen by hand, which is what reloads the list
        // awaited next.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        ListView list = (ListView) tab.findViewById(R.id.abonements_list);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Абонемент на 20 поездок", "Москва — Солнечногорск", "Активен"),
                texts(list.getAdapter().getView(0, null, list)).subList(0, 3));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.no_abonements).getVisibility());
    }

    @Test
    public void withoutTheAgreementNothingIsSent() {
        AbonementPurchaseActivity purchase = open("buyer", "pass-buyer");
        choose(purchase, "10");
        purchase.findViewById(R.id.purchase_abonement_layout).performClick();

        assertEquals("Вы должны согласиться с условиями предоставления услуги", ShadowToast.getTextOfLatestToast());
        // The layout still being visible shows the click was stopped before anything was sent.
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.purchase_abonement_layout).getVisibility());
    }

    @Test
    public void aLowBalanceOffersATopUp() {
        AbonementPurchaseActivity purchase = open("newcomer", "first-trip");
        choose(purchase, "10");
        ((CheckBox) purchase.findViewById(R.id.abonement_agreement_checkbox)).setChecked(true);
        purchase.findViewById(R.id.purchase_abonement_layout).performClick();

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Every text in the dialog's window, in view order.
        assertEquals(Arrays.asList("Низкий баланс. Пополнить?", "Ок", "Отмена"), texts(dialog));
        clickText(dialog, "Ок");
        // Ok leads to the top-up screen.
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPurchaseTheServerRefusesStaysWithItsMessage() {
        AbonementPurchaseActivity purchase = open("newcomer", "first-trip");
        // The balance saved on the phone is stale: the server has less than the price
        NetworkConfig.updateBalance(100000.0);
        // With the local figure raised, the screen's own check passes, so the refusal and its
        // message come from the server.
        choose(purchase, "10");
        ((CheckBox) purchase.findViewById(R.id.abonement_agreement_checkbox)).setChecked(true);
        purchase.findViewById(R.id.purchase_abonement_layout).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Недостаточно средств на счёте", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the screen open and the purchase button visible for another try.
        assertFalse(purchase.isFinishing());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.purchase_abonement_layout).getVisibility());
    }

    private static AbonementPurchaseActivity open(String login, String password) {
        openMain(login, password);
        // Built without an intent after sign-in, unlike the first test's screen, which was started
        // from the main one.
        return Robolectric.buildActivity(AbonementPurchaseActivity.class).setup().get();
    }

    /** Touches the count button with that label */
    private static void choose(AbonementPurchaseActivity purchase, String count) {
        // Dispatches a lone ACTION_UP at point 0,0 to the button with the matching label instead
        // of clicking it; a label that none of the three buttons has touches nothing.
        for (int id : new int[]{R.id.abonement_count_10, R.id.abonement_count_20, R.id.abonement_count_30}) {
            TextView button = (TextView) purchase.findViewById(id);
            if (button.getText().toString().equals(count))
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static void clickText(View view, String text) {
        // Depth-first over the view tree; every TextView with that exact text is clicked, not only
        // the first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickText(((ViewGroup) view).getChildAt(i), text);
    }

    private static String text(AbonementPurchaseActivity purchase, int id) {
        return ((TextView) purchase.findViewById(id)).getText().toString();
    }
}
