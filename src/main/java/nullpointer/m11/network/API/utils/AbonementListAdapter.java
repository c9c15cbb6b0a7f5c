/*
 * Adapts a list of Abonement objects for a ListView: the count and items come straight from the
 * list passed in, and getView fills one row layout per item with active status, trip counts,
 * direction and expiry date.
 */
package nullpointer.m11.network.API.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nullpointer.m11.R;
import nullpointer.m11.utils.Abonement;

/**
 * ListAdapter for displaying Abonements in listView
 */
public class AbonementListAdapter extends BaseAdapter {

    Context context;
    ArrayList<Abonement> abonements;
    LayoutInflater layoutInflater;

    /**
     * Keeps the caller's list itself, so edits to it show once the adapter is told the data
     * changed; the inflater is fetched once here and reused for every row.
     */
    public AbonementListAdapter(Context context, ArrayList<Abonement> abonements){
        this.context = context;
        this.abonements = abonements;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return abonements.size();
    }

    @Override
    public Abonement getItem(int position) {
        return abonements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Reuses a recycled row when the ListView supplies one; a new row is inflated without
        // attaching, since the ListView adds it to parent itself.
        if (view == null){
            view = layoutInflater.inflate(R.layout.abonement_layout, parent, false);
        }

        Abonement abonement = getItem(position);

        String isActive = "Активен";
        // Any value other than the exact string "true", including "TRUE", gets the inactive label;
        // isActive must not return null here.
        if (!abonement.isActive().equals("true"))
            isActive = "Не активен";

        ((TextView) view.findViewById(R.id.abonement_active)).setText(isActive);
        ((TextView) view.findViewById(R.id.abonement_counter_overall)).setText("Абонемент на " + abonement.getCounterOverall() + " поездок");
        ((TextView) view.findViewById(R.id.abonement_counter_remains)).setText("Осталось поездок: " + abonement.getCounterRemains());
        ((TextView) view.findViewById(R.id.abonement_direction)).setText(abonement.getDirection());
        ((TextView) view.findViewById(R.id.abonement_expire_date)).setText("Дата окончания: "+abonement.getExpireDate());

        return view;
    }
}
