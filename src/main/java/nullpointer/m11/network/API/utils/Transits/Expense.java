/*
 * Holds one trip's values exactly as given to the constructor and returns them unchanged; the date
 * string is neither parsed nor checked, and price, being a boxed Double, may be null.
 */
package nullpointer.m11.network.API.utils.Transits;

/**
 * A trip: date "yyyy-MM-dd HH:mm", price, entrance and exit
 */
public class Expense {
    private String dateTime;
    private Double price;
    private String entrance;
    private String exit;

    public Expense(String dateTime, Double price, String entrance, String exit) {
        this.dateTime = dateTime;
        this.price = price;
        this.entrance = entrance;
        this.exit = exit;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Double getPrice() {
        return price;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getExit() {
        return exit;
    }
}
