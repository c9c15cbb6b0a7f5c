/*
 * Feeds a list view with transit rows, one per item in the list given at construction. getView
 * inflates the transit_item layout only when no recycled row is offered. It keeps the row's three
 * text views in a ViewHolder stored as the row's tag, and on reuse reads them back instead of
 * searching the layout again. Each row shows a signed, coloured price chosen by transit type, the
 * formatted date and the item's title.
 */
package nullpointer.m11.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import nullpointer.m11.R;
import nullpointer.m11.network.API.utils.Transits.TransitListItem;

public class TransitListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<TransitListItem> transitListItems;

    public TransitListAdapter(Context context, List<TransitListItem> transitListItems ){
        this.context = context;
        this.transitListItems = transitListItems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return transitListItems.size();
    }

    @Override
    public TransitListItem getItem(int position) {
        return transitListItems.get(position);
    }

    /**
     * The position serves as the ID, so an ID refers to a place in the list, not to a particular
     * transit.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    private TransitListItem getTransit(int position){
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        ViewHolder viewHolder;
        TransitListItem transit = getTransit(position);
        GregorianCalendar dateTime = transit.getDateTime();
        SimpleDateFormat sdf;
        String dateTimeString = "";
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // views are looked up once. A recycled row already carries its ViewHolder in the tag.
        if (convertView == null){
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = vi.inflate(R.layout.transit_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.transitPrice = (TextView) currentView.findViewById(R.id.transit_price);
            viewHolder.transitDateTime = (TextView) currentView.findViewById(R.id.transit_date_time);
            viewHolder.transitPath = (TextView) currentView.findViewById(R.id.transit_path);

            currentView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Expenses show a minus sign in purple with date and time, and incomes show a plus sign in
        // teal with the date only. For a price of 50, an expense reads "- 50 P". Any other type
        // sets no price or date here, so the date text ends up empty.
        switch (transit.getTransitType()){
            case EXPENSE:
                viewHolder.transitPrice.setText("- " +  transit.getPrice() + " P");
                viewHolder.transitPrice.setTextColor(Color.parseColor("#7e57c2"));
                sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                if (dateTime.getTime() != null){
                    dateTimeString = sdf.format(dateTime.getTime());
                }
                break;
            case INCOME:
                viewHolder.transitPrice.setText("+ " + transit.getPrice() + " P");
                viewHolder.transitPrice.setTextColor(Color.parseColor("#009688"));
                sdf = new SimpleDateFormat("dd.MM.yyyy");

                if (dateTime.getTime() != null){
                    dateTimeString = sdf.format(dateTime.getTime());
                }
                break;
        }


        // These are set after the switch so that every row, new or recycled, gets its date and
        // title replaced.
        viewHolder.transitDateTime.setText(dateTimeString);
        viewHolder.transitPath.setText(transit.getTitle());

        return currentView;
    }
    static class ViewHolder {
            TextView transitPrice;
            TextView transitDateTime;
            TextView transitPath;
        }
}
