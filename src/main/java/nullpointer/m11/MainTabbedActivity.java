/*
 * Hosts four tabbed pages in a ViewPager and, once created, asks for the user's profile with
 * itself as listener; the answer's account_id is saved through NetworkConfig.
 * startActivityFromClass and showSubscribeDialog are public helpers for opening another screen and
 * for telling the user that a feature needs the full version.
 */
package nullpointer.m11;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

import nullpointer.m11.Fragments.AbonemetnsFragment;
import nullpointer.m11.Fragments.BalanceFragment;
import nullpointer.m11.Fragments.CalculatorFragment;
import nullpointer.m11.Fragments.TranspondersFragment;
import nullpointer.m11.network.API.Requests.GetProfile;
import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.API.Requests.RequestType;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONException;

/**
 * Main screen: balance, abonements, calculator and transponders tabs
 */
public class MainTabbedActivity extends AppCompatActivity implements IRequestListener {

    /**
     * Tab titles: their count sets the number of pages and getPageTitle indexes them by position,
     * so a new tab needs a title here and a case in getItem.
     */
    private static final String[] TITLES = {"Баланс", "Абонементы", "Калькулятор", "Транспондеры"};

    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkConfig.getInstance(this);
        setContentView(R.layout.activity_main_tabbed);

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return BalanceFragment.newInstance();
                    case 1:
                        return AbonemetnsFragment.newInstance();
                    case 2:
                        return CalculatorFragment.newInstance();
                    default:
                        // Any position past 2 gets the transponders page; with four titles, only
                        // position 3 reaches it.
                        return new TranspondersFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });

        // The answer arrives in onRequestCompletedSuccessful below.
        new GetProfile(this).execute();
    }

    /**
     * With finishCurrent true, this screen is closed after the new one starts, so Back skips it.
     */
    public void startActivityFromClass(Class<?> activityClass, boolean finishCurrent) {
        startActivity(new Intent(this, activityClass));
        if (finishCurrent)
            finish();
    }

    public void showSubscribeDialog() {
        // Kept in a field so the button's listener can dismiss it; each call builds and shows a
        // new dialog.
        dialog = new MaterialDialog(this)
                .setTitle("Полная версия")
                .setMessage("Эта функция доступна в полной версии приложения")
                .setPositiveButton("Ок", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {
        // Other request types, and a profile answer without a body, are ignored.
        if (requestResult.getRequestType() == RequestType.GET_PROFILE && requestResult.getResult() != null) {
            try {
                NetworkConfig.saveAccountID(requestResult.getResult().getString("account_id"));
            } catch (JSONException e) {
                // A body without account_id only logs a warning; no account id is saved.
                Log.w("DEBUG", e.toString());
            }
        }
    }
}
