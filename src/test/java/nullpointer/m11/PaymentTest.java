/*
 * Runs the card top-up screen end to end against the test server, which answers both as the
 * payment gateway and as the 3-D Secure ACS. A payment fills the form and sends it, and the
 * gateway returns an ACS form. The test posts that form itself over HTTP and feeds the ACS answer
 * page to the view's JavaScript interface, which completes the payment. The other tests cover a
 * changed PaRes, a sum below 100 and a card number the gateway refuses, each bringing the form
 * back.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import eu.branebex.labs.android.d3s.D3SView;
import nullpointer.m11.Fragments.BalanceFragment;
import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

public class PaymentTest extends AppTest {

    @Test
    public void aCardTopUpThrough3DSecureCreditsTheBalance() throws Exception {
        WebViewActivity activity = openPayment("payer", "pass-payer");
        fill(activity, "500", "4111111111111111");
        // The number typed as one block is shown grouped by four digits.
        assertEquals("4111 1111 1111 1111", text(activity, R.id.credit_card_number));
        Calendar now = Calendar.getInstance();
        // The date picker's positive button keeps the value it opened with, the current month;
        // Calendar.MONTH counts from zero, so MONTH 0 is shown as 1.
        assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), text(activity, R.id.month_year_credit_card));
        String acsAnswer = toAcs(activity);
        // The ACS got the TermUrl as the payment service gave it
        assertEquals(standIn.url() + "api/v1/payments/finish", find(acsAnswer, "action=\"([^\"]*)\""));
        answer(activity, acsAnswer);

        // The activity finishing is the sign of a completed payment.
        await(activity::isFinishing);
        assertEquals("Баланс пополнен на 500 Р", ShadowToast.getTextOfLatestToast());
        String balance = NetworkHelper.doGetRequest(NetworkConfig.loadSessionBase64(), "api/v1/account/balance");
        // The balance is read straight from the server with the saved session, so this checks the
        // credit on the server and not the app's stored value.
        assertEquals(600.0, new JSONObject(balance).getDouble("balance"), 0);

        // The saved card comes back masked
        WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("**** **** **** 1111", text(again, R.id.credit_card_number));
        assertEquals("MARIA IVANOVA", text(again, R.id.credit_card_holder_name));
    }

    @Test
    public void aForgedAnswerOfTheAcsBringsTheFormBack() throws Exception {
        WebViewActivity activity = openPayment("payer", "pass-payer");
        fill(activity, "300", "4111111111111111");
        // Only the PaRes field of the real answer is changed, so MD and the rest of the page are
        // still what the ACS sent.
        answer(activity, toAcs(activity).replaceAll("name=\"PaRes\" value=\"[^\"]*\"", "name=\"PaRes\" value=\"forged\""));

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ошибка при обработке карты, проверьте правильность введенных данных", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.credit_card).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSumUnder100IsRefused() {
        WebViewActivity activity = openPayment("payer", "pass-payer");
        fill(activity, "99", "4111111111111111");
        activity.findViewById(R.id.send_sum_button).performClick();

        // The minimum is checked without a request: the toast is there at once without any wait,
        // and the send button stays visible.
        assertEquals("Сумма к оплате должна быть больше 100 рублей", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_sum_button).getVisibility());
    }

    @Test
    public void aCardTheGatewayRefusesBringsTheFormBack() {
        WebViewActivity activity = openPayment("payer", "pass-payer");
        // With a different last digit, the gateway refuses the card before any 3-D Secure page, so
        // the progress is hidden and the WebView stays invisible.
        fill(activity, "500", "4111111111111112");
        activity.findViewById(R.id.send_sum_button).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ошибка при обработке карты, проверьте правильность введенных данных", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.credit_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_progress).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.webView).getVisibility());
    }

    /**
     * Sends the form; its 3-D Secure page, which is not the answer, goes to the ACS as the
     * WebView would post it. Returns the ACS's answer page.
     */
    private static String toAcs(WebViewActivity activity) throws Exception {
        activity.findViewById(R.id.send_sum_button).performClick();
        D3SView webView = (D3SView) activity.findViewById(R.id.webView);
        // The gateway's reply arrives asynchronously, and data loaded into the WebView is the sign
        // that it came.
        await(() -> shadowOf(webView).getLastLoadData() != null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        String form = shadowOf(webView).getLastLoadData().data;
        // The ACS form itself, fed to the interface, must not count as an answer: no toast and no
        // finish.
        answer(activity, form);
        assertTrue(ShadowToast.shownToastCount() == 0 && !activity.isFinishing());
        // The three fields are URL-encoded as a browser encodes a form post.
        return post(find(form, "action=\"([^\"]*)\""), "MD=" + URLEncoder.encode(field(form, "MD"), "UTF-8")
                + "&PaReq=" + URLEncoder.encode(field(form, "PaReq"), "UTF-8")
                + "&TermUrl=" + URLEncoder.encode(field(form, "TermUrl"), "UTF-8"));
    }

    /** The WebView loads the page, whose script hands it to the view's JavaScript interface */
    private static void answer(WebViewActivity activity, String page) {
        D3SView webView = (D3SView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // Robolectric loads no pages, so onPageFinished is called by hand; the client must then
        // load a javascript: URL before processHTML stands in for the page's script.
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        ((D3SView.JavaScriptInterface) shadow.getJavascriptInterface("D3SJS")).processHTML(page);
    }

    /** Opens the top-up screen from the balance tab, subscribed */
    private static WebViewActivity openPayment(String login, String password) {
        MainTabbedActivity main = openMain(login, password);
        // openMain only waited for the account id and the PAN, so the contract is awaited before
        // the payment screen opens.
        await(() -> !NetworkConfig.loadContract().isEmpty());
        NetworkConfig.setSubscriptionIsValid(true);
        tab(main, BalanceFragment.class).getView().findViewById(R.id.make_payment_button).performClick();
        // The started intent is passed on, so the screen gets the same extras as when opened from
        // the tab.
        return Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
    }

    /** Enters the sum and the card, the expiry picked in the date picker as it opens */
    private static void fill(WebViewActivity activity, String sum, String cardNumber) {
        ((TextView) activity.findViewById(R.id.enter_sum)).setText(sum);
        ((TextView) activity.findViewById(R.id.credit_card_number)).setText(cardNumber);
        ((TextView) activity.findViewById(R.id.credit_card_holder_name)).setText("MARIA IVANOVA");
        ((TextView) activity.findViewById(R.id.CVV_credit_card)).setText("123");
        activity.findViewById(R.id.month_year_credit_card).performClick();
        // The date picker dialog appears asynchronously; its positive button accepts the value it
        // shows.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !text(activity, R.id.month_year_credit_card).isEmpty());
    }

    private static String text(WebViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a hidden input's value; the pattern needs name to come before value in the tag.
     */
    private static String field(String form, String name) {
        return find(form, "name=\"" + name + "\" value=\"([^\"]*)\"");
    }

    /**
     * When the pattern is absent the test fails with the regex as its message.
     */
    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails before the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
