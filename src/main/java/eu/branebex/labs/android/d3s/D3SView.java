/*
 * Lets a listener follow a 3-D Secure page flow. Page starts, load progress and load errors are
 * forwarded as the WebView reports them. Once each page finishes loading, its whole markup is
 * pushed through the JavaScript bridge into processHTML, which scans the input tags for fields
 * named MD and PaRes and passes both on only when a page has both. Every callback reads the same
 * listener field, which can be set or replaced at any time; while it is null, each event is
 * dropped.
 */
package eu.branebex.labs.android.d3s;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView for the 3-D Secure pages: tells its listener how each page loads and, when a loaded
 * page carries the ACS's answer (form fields MD and PaRes), hands that answer on.
 */
public class D3SView extends WebView {
    /**
     * Name the bridge object gets on window; the script injected in onPageFinished calls it by
     * this same name.
     */
    private static final String JS_INTERFACE = "D3SJS";
    /**
     * Matches one whole input tag up to its first '>', in any letter case.
     */
    private static final Pattern INPUT = Pattern.compile("<input[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the attribute key and group 2 its quoted value; an unquoted value, or one holding
     * a quote, is not matched, so name=MD without quotes is missed.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("\\s(name|value)\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    private D3SSViewAuthorizationListener authorizationListener;

    public D3SView(Context context) {
        super(context);
        init();
    }

    public D3SView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered before any page loads, so the bridge exists when the first onPageFinished
        // runs.
        addJavascriptInterface(new JavaScriptInterface(), JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (authorizationListener != null)
                    authorizationListener.onAuthorizationStarted(D3SView.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's own script hands its markup to the interface, which looks for the answer
                view.loadUrl("javascript:window." + JS_INTERFACE + ".processHTML(document.documentElement.outerHTML);");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (authorizationListener != null)
                    authorizationListener.onAuthorizationWebPageLoadingError(errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (authorizationListener != null)
                    authorizationListener.onAuthorizationWebPageLoadingProgressChanged(newProgress);
            }
        });
    }

    public void setAuthorizationListener(D3SSViewAuthorizationListener authorizationListener) {
        this.authorizationListener = authorizationListener;
    }

    public class JavaScriptInterface {
        /**
         * Reads the form fields MD and PaRes of a loaded page; a page without both is not the answer
         */
        @JavascriptInterface
        public void processHTML(String html) {
            // For <input type="hidden" name="MD" value="x1"> the inner loop yields name MD and
            // value x1; if a page repeats a field, the last tag wins.
            String md = null;
            String paRes = null;
            Matcher input = INPUT.matcher(html);
            while (input.find()) {
                String name = null;
                String value = null;
                Matcher attribute = ATTRIBUTE.matcher(input.group());
                while (attribute.find()) {
                    // The key is compared ignoring case because the pattern also matches NAME or
                    // Value, and any key that is not name must be value.
                    if (attribute.group(1).equalsIgnoreCase("name"))
                        name = attribute.group(2);
                    else
                        value = attribute.group(2);
                }
                // Field names, unlike attribute keys, must match exactly: an input named md is
                // ignored.
                if ("MD".equals(name))
                    md = value;
                else if ("PaRes".equals(name))
                    paRes = value;
            }
            // Checked on every loaded page, so each page carrying both fields reports again.
            if (md != null && paRes != null && authorizationListener != null)
                authorizationListener.onAuthorizationCompleted(md, paRes);
        }
    }
}
