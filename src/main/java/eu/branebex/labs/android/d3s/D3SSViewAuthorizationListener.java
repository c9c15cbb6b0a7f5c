package eu.branebex.labs.android.d3s;

/**
 * Callbacks raised by D3SView while an authorization web page loads and completes; the started
 * callback receives the view itself.
 */
public interface D3SSViewAuthorizationListener
{

    /**
     * Occurs when the authorization is started
     */
    void onAuthorizationStarted(final D3SView view);

    /**
     * Occurs when the authorization was completed
     */
    void onAuthorizationCompleted(final String md, final String paRes);

    /**
     * Occurs when the loading of the authorization web page has failed
     */
    void onAuthorizationWebPageLoadingError(int code, String message, String url);

    /**
     * Occurs when the loading progress of the authorization web page was changed
     */
    void onAuthorizationWebPageLoadingProgressChanged(final int percent);
}
