// Stand-in for Answers (analytics), which no registry serves: it logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Events go to logcat only, never to the Answers service.
     */
    public void logLogin(LoginEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.i("Answers", event.toString());
    }
}
