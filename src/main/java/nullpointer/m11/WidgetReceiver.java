/*
 * Drives the home-screen widget. Each update draws the balance, the subscription counters and the
 * last update time from NetworkConfig, points both buttons at broadcasts back to this receiver,
 * and starts a WidgetUtils background refresh. When that refresh reports REFRESH_WIDGET, the
 * success flag is stored and every widget instance is redrawn with isForced true. That skips
 * starting another refresh, which ends the cycle. The payment button opens WebViewActivity only
 * while the subscription is valid; otherwise it shows a toast.
 */
package nullpointer.m11;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Date;

import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.Abonement;
import nullpointer.m11.utils.WidgetUtils;

public class WidgetReceiver extends AppWidgetProvider implements IRequestListener {

    final String LOG_TAG = "WidgetReceiver";
    private static final String PAYMENT_WIDGET_ACTION = "PAYMENT_WIDGET_ACTION";
    private static final String REFRESH_WIDGET_ACTION = "REFRESH_WIDGET_ACTION";


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        Log.d(LOG_TAG, "onEnabled");


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));

        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, false);
        }
    }

    /**
     * Same as onUpdate but passes isForced true; it is called only from
     * onRequestCompletedSuccessful, so a redraw after a refresh does not start a new refresh.
     */
    private void onForceUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));

        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, true);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Log.d(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(LOG_TAG, "onDisabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive sends the standard widget broadcasts to onUpdate, onDeleted and the
        // others; the custom actions are checked after it.
        super.onReceive(context, intent);
        // NetworkConfig is obtained with the context before its static getters are used in this
        // method.
        NetworkConfig.getInstance(context);

        if (PAYMENT_WIDGET_ACTION.equals(intent.getAction())) {

            if (NetworkConfig.isSubscriptionValid()) {
                Intent paymentIntent = new Intent(context, WebViewActivity.class);
                // NEW_TASK is required because the activity is started from a receiver context,
                // not from an activity.
                paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                paymentIntent.putExtra("fromWidget", true);
                context.startActivity(paymentIntent);
            } else {
                Toast.makeText(context,
                        "Приобретите полную версию приложения", Toast.LENGTH_LONG).show();
            }

        } else if (REFRESH_WIDGET_ACTION.equals(intent.getAction())) {

            // The refresh button starts the same background refresh as onUpdate; its result comes
            // back in onRequestCompletedSuccessful.
            WidgetUtils widgetUtils = new WidgetUtils(this, context);
            widgetUtils.execute();
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetID, boolean isForced) {
        NetworkConfig.getInstance(context);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.widget);

        String balance = NetworkConfig.getBalance();
        Abonement abonement = NetworkConfig.getCurrentAbonement();

        widgetView.setTextViewText(R.id.widget_balance, balance + " P");
        widgetView.setTextViewText(R.id.widget_abonement, "Абонемент  " + abonement.getCounterRemains() + "/"
                + abonement.getCounterOverall());

        // The success flag is set by onRequestCompletedSuccessful and used up here once: the time
        // is stamped, then the flag is cleared, so later redraws show the stored time unchanged.
        if (NetworkConfig.isWidgetUpdateSucceed()) {
            NetworkConfig.saveWidgetUpdateTime(new Date());
            widgetView.setTextViewText(R.id.widget_last_update_time, NetworkConfig.getWidgetUpdateTime());
            NetworkConfig.saveWidgetUpdateResult(false);
        } else {
            widgetView.setTextViewText(R.id.widget_last_update_time, NetworkConfig.getWidgetUpdateTime());
        }

        widgetView.setOnClickPendingIntent(R.id.widget_balance_button,
                getPendingSelfIntent(context, PAYMENT_WIDGET_ACTION));
        widgetView.setOnClickPendingIntent(R.id.widget_refresh,
                getPendingSelfIntent(context, REFRESH_WIDGET_ACTION));

        appWidgetManager.updateAppWidget(widgetID, widgetView);

        // Only normal system updates start a refresh; forced redraws coming from a finished
        // refresh do not.
        if (!isForced) {
            WidgetUtils widgetUtils = new WidgetUtils(this, context);
            widgetUtils.execute();
        }
    }

    private PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // Both actions use request code 0 but still give separate PendingIntents, because their
        // intent actions differ; FLAG_UPDATE_CURRENT reuses an existing one and replaces its
        // extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {
        switch (requestResult.getRequestType()) {
            case REFRESH_WIDGET:
                NetworkConfig.saveWidgetUpdateResult(true);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(requestResult.getContext());
                ComponentName thisAppWidget = new ComponentName(requestResult.getContext().getPackageName(),
                        WidgetReceiver.class.getName());
                // Gets every placed instance of this widget, so all of them are redrawn, not only
                // the one whose button was pressed.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onForceUpdate(requestResult.getContext(), appWidgetManager, appWidgetIds);
                break;

            default:
                break;
        }
    }
}
