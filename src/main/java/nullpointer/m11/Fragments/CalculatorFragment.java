/*
 * Shows a toll price calculator: two number pickers choose an origin and a destination, and two
 * rows of buttons act as single-choice groups for a day and a time slot. When the view is created,
 * the direction lists are read from a dictionary asset and the prices from a tree asset, both
 * parsed as JSON, and the pickers and buttons are filled from them. Each picker change or button
 * release stores the choice in fields and calls the price routine. That routine does nothing until
 * both a day and a slot are chosen. It then walks the tree by day, tariff interval, origin and
 * destination, and writes two prices into text views.
 */
package nullpointer.m11.Fragments;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nullpointer.m11.R;
import nullpointer.m11.utils.DataStorage;
import nullpointer.m11.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for all thirteen day and time buttons, so onTouch, not click
 * listeners, drives the selection state.
 */
public class CalculatorFragment extends Fragment implements View.OnTouchListener {
    /**
     * Each entry pairs a label shown to the user (key) with the identifier used in the price tree
     * (value), and list positions line up with the button lists and picker indexes.
     */
    private List<DataStorage> daysOfWeekDictionary = new ArrayList<>();
    private List<DataStorage> timeOfDayDictionary = new ArrayList<>();
    private List<DataStorage> fromDirectionsDictionary = new ArrayList<>();
    private List<DataStorage> toDirectionsDictionary = new ArrayList<>();
    private ArrayList<Button> daysOfWeekButtonArrayList = new ArrayList<>();
    private ArrayList<Button> timesOfDayButtonArrayList = new ArrayList<>();
    private Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton;
    private Button time06, time610, time1014, time1416, time1622, time2224;
    /**
     * Current picks stay null until the first release on a button of that row, which keeps
     * calculateTransitPrice idle.
     */
    private Button selectedDayButton;
    private Button selectedTimeButton;
    /**
     * Tree keys of the picker selections, set once in fillContentView and then again on each
     * picker change.
     */
    private String selectedFromDirection = "";
    private String selectedToDirection = "";
    /**
     * Price tree parsed from directions_tree.json; it stays null if parsing fails before it is
     * assigned.
     */
    private JSONObject treeOverall;
    public static CalculatorFragment newInstance(){
        return new CalculatorFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calculator_layout,container,false);

        // Must run first, because fillContentView sizes the pickers and labels the buttons from
        // the lists filled here.
        loadJsonObjectsFromDisk();
        fillContentView(view);

        return view;
    }

    private void loadJsonObjectsFromDisk() {
        try {
            JSONObject treeOverallDictionary = new JSONObject(JSONUtils.loadJSONFromAsset(getActivity(), "directions_dictionary.json"));
            // The results are not kept, but each call throws JSONException when its key is
            // missing, which skips the rest of the load and leaves every list as it was.
            treeOverallDictionary.getJSONObject("dayweeks");
            treeOverallDictionary.getJSONObject("times");
            JSONObject jsonFromDirectionsDictionary = treeOverallDictionary.getJSONObject("froms");
            JSONObject jsonToDirectionsDictionary = treeOverallDictionary.getJSONObject("tos");

            treeOverall = new JSONObject(JSONUtils.loadJSONFromAsset(getActivity(), "directions_tree.json"));

            // Position matters: entry i labels the i-th day button, and its index becomes
            // dayIndex, whose ranges (0 to 4, 5, 6) choose the tariff mapping.
            daysOfWeekDictionary = new ArrayList<DataStorage>() {
                {
                    add(new DataStorage("ПН", "ponedelnik"));
                    add(new DataStorage("ВТ", "vtornik"));
                    add(new DataStorage("СР", "sreda"));
                    add(new DataStorage("ЧТ", "chetverg"));
                    add(new DataStorage("ПТ", "pjatnitsa"));
                    add(new DataStorage("СБ", "subbota"));
                    add(new DataStorage("ВС", "voskresene"));
                }
            };

            // The values here are the slot codes that calculateTransitPrice compares when it picks
            // the tariff interval.
            timeOfDayDictionary = new ArrayList<DataStorage>() {
                {
                    add(new DataStorage("1-6", "06"));
                    add(new DataStorage("6-10", "610"));
                    add(new DataStorage("10-14", "1014"));
                    add(new DataStorage("14-16", "1416"));
                    add(new DataStorage("16-22", "1622"));
                    add(new DataStorage("22-24", "2224"));
                }
            };

            // List order becomes picker index order, since onValueChange reads the entry at the
            // new picker value.
            fromDirectionsDictionary = JSONUtils.jsonToList(jsonFromDirectionsDictionary);
            toDirectionsDictionary = JSONUtils.jsonToList(jsonToDirectionsDictionary);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillContentView(View view){
        NumberPicker pickerFrom = (NumberPicker) view.findViewById(R.id.picker_from);
        pickerFrom.setMinValue(0);
        // Picker values run from 0 to size-1, one per direction entry, so a picker value is a
        // direct list index.
        pickerFrom.setMaxValue(fromDirectionsDictionary.size() - 1);
        pickerFrom.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                selectedFromDirection = fromDirectionsDictionary.get(newValue).getValue();
                calculateTransitPrice();
            }
        });

        String[] fromDirections = new String[fromDirectionsDictionary.size()];
        for (int i = 0; i < fromDirectionsDictionary.size(); i++) {
            fromDirections[i] = fromDirectionsDictionary.get(i).getKey();
        }
        // Shows the keys instead of numbers; the array length matches the 0..size-1 range set
        // above.
        pickerFrom.setDisplayedValues(fromDirections);

        NumberPicker pickerTo = (NumberPicker) view.findViewById(R.id.picker_to);
        pickerTo.setMinValue(0);
        pickerTo.setMaxValue(toDirectionsDictionary.size() - 1);
        pickerTo.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                selectedToDirection = toDirectionsDictionary.get(newValue).getValue();
                calculateTransitPrice();
            }
        });

        String[] toDirections = new String[toDirectionsDictionary.size()];
        for (int i = 0; i < toDirectionsDictionary.size(); i++){
            toDirections[i] = toDirectionsDictionary.get(i).getKey();
        }
        pickerTo.setDisplayedValues(toDirections);

        // Seeds both directions from the pickers' starting values, so a price can be computed even
        // if the user never moves a picker.
        selectedFromDirection = fromDirectionsDictionary.get(pickerFrom.getValue()).getValue();
        selectedToDirection = toDirectionsDictionary.get(pickerTo.getValue()).getValue();

        setPickerDividerColor(pickerFrom, 0xff82c6bb);
        setPickerDividerColor(pickerTo, 0xff82c6bb);

        mondayButton = (Button) view.findViewById(R.id.button_monday);
        tuesdayButton = (Button) view.findViewById(R.id.button_tuesday);
        wednesdayButton = (Button) view.findViewById(R.id.button_wednesday);
        thursdayButton = (Button) view.findViewById(R.id.button_thursday);
        fridayButton = (Button) view.findViewById(R.id.button_friday);
        saturdayButton = (Button) view.findViewById(R.id.button_saturday);
        sundayButton = (Button) view.findViewById(R.id.button_sunday);

        time06 = (Button) view.findViewById(R.id.time_0_6);
        time610 = (Button) view.findViewById(R.id.time_6_10);
        time1014 = (Button) view.findViewById(R.id.time_10_14);
        time1416 = (Button) view.findViewById(R.id.time_14_16);
        time1622 = (Button) view.findViewById(R.id.time_16_22);
        time2224 = (Button) view.findViewById(R.id.time_22_24);

        // A rebuilt view brings new buttons
        daysOfWeekButtonArrayList.clear();
        timesOfDayButtonArrayList.clear();
        daysOfWeekButtonArrayList.add(mondayButton);
        daysOfWeekButtonArrayList.add(tuesdayButton);
        daysOfWeekButtonArrayList.add(wednesdayButton);
        daysOfWeekButtonArrayList.add(thursdayButton);
        daysOfWeekButtonArrayList.add(fridayButton);
        daysOfWeekButtonArrayList.add(saturdayButton);
        daysOfWeekButtonArrayList.add(sundayButton);

        timesOfDayButtonArrayList.add(time06);
        timesOfDayButtonArrayList.add(time610);
        timesOfDayButtonArrayList.add(time1014);
        timesOfDayButtonArrayList.add(time1416);
        timesOfDayButtonArrayList.add(time1622);
        timesOfDayButtonArrayList.add(time2224);

        // Buttons and dictionary entries are paired by position; both lists hold seven items, so
        // next() never runs out.
        Iterator<DataStorage> iterator = daysOfWeekDictionary.iterator();
        for (Button button : daysOfWeekButtonArrayList) {
            DataStorage dataStorage = iterator.next();
            // The label doubles as a lookup key: calculateTransitPrice finds the entry again by
            // comparing the button text with getKey().
            button.setText(dataStorage.getKey());
            button.setOnTouchListener(this);
        }

        // Same position pairing for the six time-slot buttons and the six slot entries.
        iterator = timeOfDayDictionary.iterator();
        for (Button button : timesOfDayButtonArrayList) {
            DataStorage dataStorage = iterator.next();
            button.setText(dataStorage.getKey());
            button.setOnTouchListener(this);
        }
    }

    // NumberPicker has no public setter for the divider, so the private field is replaced via reflection
    private void setPickerDividerColor(NumberPicker picker, int color) {
        // Scans the declared fields by name and stops at the first match; if no field is named
        // mSelectionDivider, the picker keeps its divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true on ACTION_DOWN keeps the gesture coming to this listener so that
        // ACTION_UP arrives; any other action returns false.
        boolean eventHandled = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            eventHandled = true;
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
            eventHandled = true;
            Button clickedButton = (Button)view;

            if (daysOfWeekButtonArrayList.contains(clickedButton)) {
                // The pressed state is set by hand and left on, so the chosen button stays
                // highlighted, while the loop below clears it on the rest of the row, giving a
                // single choice.
                clickedButton.setPressed(true);
                selectedDayButton = clickedButton;

                // Runs before the row is cleared, but it reads only the selected-button fields, so
                // the order does not change the price.
                calculateTransitPrice();
                for (Button button : daysOfWeekButtonArrayList) {
                    if (button != clickedButton)
                        button.setPressed(false);
                }
            }
            else if (timesOfDayButtonArrayList.contains(clickedButton)){
                // Same single-choice handling for the time-slot row.
                clickedButton.setPressed(true);
                selectedTimeButton = clickedButton;

                calculateTransitPrice();
                for (Button button : timesOfDayButtonArrayList) {
                    if (button != clickedButton)
                        button.setPressed(false);
                }
            }
        }

        return eventHandled;
    }

    private void calculateTransitPrice(){
        String day = "";
        // Stays -1 when no dictionary key matches the button text.
        int dayIndex = -1;
        String time = "";
        String timeToSelect = "";

        if (selectedDayButton != null) {
            for (DataStorage dataStorage: daysOfWeekDictionary){
                // Matches by the visible label, which fillContentView set from this same key.
                if (dataStorage.getKey().equals(selectedDayButton.getText().toString())){
                    day = dataStorage.getValue();
                    dayIndex = daysOfWeekDictionary.indexOf(dataStorage);
                }
            }

            if (selectedTimeButton != null) {
                for (DataStorage dataStorage: timeOfDayDictionary){
                    if (dataStorage.getKey().equals(selectedTimeButton.getText().toString())){
                        time = dataStorage.getValue();
                    }
                }

                // Map the chosen time slot to the tariff interval key: weekdays, Saturday, Sunday
                if (dayIndex < 5){
                    // On weekdays, slots 1014 and 1416 both map to 10001600, and 1622 and 2224
                    // both map to 16002400, so neighbouring buttons can show the same price.
                    if (time.equals("06"))
                        timeToSelect = "01000600";
                    else if (time.equals("610"))
                        timeToSelect = "06001000";
                    else if (time.equals("1014"))
                        timeToSelect = "10001600";
                    else if (time.equals("1416"))
                        timeToSelect = "10001600";
                    else if (time.equals("1622"))
                        timeToSelect = "16002400";
                    else if (time.equals("2224"))
                        timeToSelect = "16002400";
                }
                else if (dayIndex == 5) {
                    // dayIndex 5 is the sixth dictionary entry. For example, slot 1416 here gives
                    // 10002400, as does every slot from 1014 on.
                    if (time.equals("06"))
                        timeToSelect = "01000600";
                    else if (time.equals("610"))
                        timeToSelect = "06001000";
                    else if (time.equals("1014"))
                        timeToSelect = "10002400";
                    else if (time.equals("1416"))
                        timeToSelect = "10002400";
                    else if (time.equals("1622"))
                        timeToSelect = "10002400";
                    else if (time.equals("2224"))
                        timeToSelect = "10002400";
                }
                else {
                    // Reached for dayIndex 6, where 610 and 1014 share 06001400 and every slot
                    // from 1416 on gives 14002400.
                    if (time.equals("06"))
                        timeToSelect = "01000600";
                    else if (time.equals("610"))
                        timeToSelect = "06001400";
                    else if (time.equals("1014"))
                        timeToSelect = "06001400";
                    else if (time.equals("1416"))
                        timeToSelect = "14002400";
                    else if (time.equals("1622"))
                        timeToSelect = "14002400";
                    else if (time.equals("2224"))
                        timeToSelect = "14002400";
                }

                try{
                    // The lookup path is the top key "1", then the day value, the interval key,
                    // the origin value and the destination value, ending in an array of prices.
                    JSONObject firstClassJsonObject = treeOverall.getJSONObject("1");
                    JSONObject dayJsonObject = firstClassJsonObject.getJSONObject(day);
                    JSONObject timeJsonObject = dayJsonObject.getJSONObject(timeToSelect);
                    JSONObject fromDirectionJsonObject = timeJsonObject.getJSONObject(selectedFromDirection);
                    JSONArray toDirectionJsonArray = fromDirectionJsonObject.getJSONArray(selectedToDirection);
                    // Index 0 feeds the view for the price without a transponder and index 1 the
                    // view for the price with one. Only the text before the first '.' is shown, so
                    // "350.0" becomes "350 Р".
                    String priceWithoutTransponder = toDirectionJsonArray.get(0).toString();
                    String priceWithTransponder = toDirectionJsonArray.get(1).toString();
                    ((TextView)getView().findViewById(R.id.transit_cost_without_transponder_text)).setText(priceWithoutTransponder.substring(0, priceWithoutTransponder.indexOf('.')) + " Р");
                    ((TextView)getView().findViewById(R.id.transit_cost_with_transponder_text)).setText(priceWithTransponder.substring(0, priceWithTransponder.indexOf('.'))  + " Р");
                }
                catch (JSONException e) {
                    ((TextView)getView().findViewById(R.id.transit_cost_without_transponder_text)).setText("0 Р");
                    ((TextView)getView().findViewById(R.id.transit_cost_with_transponder_text)).setText("0 Р");
                    // Any key missing along the path lands here, and both prices read 0 Р.
                    e.printStackTrace();
                }
            }
        }
    }
}
