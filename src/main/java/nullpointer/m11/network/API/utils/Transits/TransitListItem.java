/*
 * Merges expense and income records into one list of display items, each with a title, price,
 * timestamp and type, ordered newest first. getSortedTransitItemsList builds the titles and parses
 * the record date strings by fixed character positions, and compareTo orders items by their
 * calendar so the list can be sorted.
 */
package nullpointer.m11.network.API.utils.Transits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Transit list item
 */

public class TransitListItem implements Comparable<TransitListItem> {

    GregorianCalendar dateTime;
    private String title;
    private Double price;
    private TransitType transitType;


    /**
     * CONSTRUCTOR
     */
    public TransitListItem(String title, Double price, GregorianCalendar dateTime, TransitType transitType){
        this.title = title;
        this.price = price;
        this.dateTime = dateTime;
        this.transitType = transitType;
    }


    /**
     *  GETTERs and SETTERs
     */

    public Double getPrice() {
        return price;
    }
    public void setPrice(Double price) {
        this.price = price;
    }

    public GregorianCalendar getDateTime() {
        return dateTime;
    }
    public void setDateTime(GregorianCalendar dateTime) {
        this.dateTime = dateTime;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public TransitType getTransitType() {
        return transitType;
    }


    @Override
    public int compareTo(TransitListItem o) {
        return getDateTime().compareTo(o.getDateTime());
    }


    /**
     *
     * @param expenses - list of expenses
     * @param incomes - list of incomes
     * @return sorted by date list of Expense and Income transits
     */
    public static List<TransitListItem> getSortedTransitItemsList(List<Expense> expenses, List<Income> incomes){

        List<TransitListItem> transitListItems = new ArrayList<>();

        // An expense with a non-empty entrance is a trip titled by the parts of entrance and exit
        // before their first hyphen, e.g. "A-1" and "B-2" give "A- B"; an empty entrance gets the
        // transponder payment label. Entrance must not be null.
        for (Expense expense: expenses){

            String title = expense.getEntrance();
            if (!title.isEmpty()){
                try{
                    // With no hyphen, indexOf gives -1 and substring throws, so the fallback label
                    // is used; a null exit below takes the same path.
                    title = title.substring(0, title.indexOf("-"));
                } catch (Exception e){
                    title = "Неизвестно ";
                }
                String exit = expense.getExit();
                try{
                    exit = exit.substring(0, exit.indexOf("-"));
                } catch (Exception e){
                    exit = "Неизвестно ";
                }
                title = title + "- " + exit;
            } else {
                title = "Оплата транспондера";
            }

            GregorianCalendar gc;
            try {
                // Expects year, month, day, hour and minute at fixed offsets 0-4, 5-7, 8-10, 11-13
                // and 14-16, with the separator characters left unchecked. The month is lowered by
                // one because GregorianCalendar counts months from zero.
                String dateTime = expense.getDateTime();
                int year = Integer.parseInt(dateTime.substring(0, 4));
                int month = Integer.parseInt(dateTime.substring(5, 7));
                int day = Integer.parseInt(dateTime.substring(8, 10));
                int hour = Integer.parseInt(dateTime.substring(11, 13));
                int minute = Integer.parseInt(dateTime.substring(14, 16));
                gc = new GregorianCalendar(year, month - 1, day, hour, minute);
            } catch (Exception e) {
                // A null, short or non-numeric date falls back to a calendar at year zero, earlier
                // than any parsed date, so the item ends up last after the descending sort.
                gc = new GregorianCalendar(0, 0, 0, 0, 0);
                e.printStackTrace();
            }

            TransitListItem transitListItem = new TransitListItem(title, expense.getPrice(), gc, TransitType.EXPENSE);
            transitListItems.add(transitListItem);
        }

        for (Income income : incomes){
            GregorianCalendar gc;
            try {
                String dateTime = income.getDateTime();
                int year = Integer.parseInt(dateTime.substring(0, 4));
                int month = Integer.parseInt(dateTime.substring(5, 7));
                int day = Integer.parseInt(dateTime.substring(8, 10));
                // Income dates carry only year, month and day, so the time is set to midnight.
                gc = new GregorianCalendar(year, month - 1, day, 0, 0);
            } catch (Exception e) {
                gc = new GregorianCalendar(0, 0, 0, 0, 0 );
                e.printStackTrace();
            }

            TransitListItem transitListItem = new TransitListItem(income.getType(), income.getPrice(), gc, TransitType.INCOME);
            transitListItems.add(transitListItem);
        }

        // Sorting ascending and then reversing puts the newest first; since the sort is stable and
        // reverse also flips ties, an income and an expense at the same instant end with the
        // income first.
        Collections.sort(transitListItems);
        Collections.reverse(transitListItems);

        return transitListItems;
    }
}
