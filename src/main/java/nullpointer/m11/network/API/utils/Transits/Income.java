/*
 * Holds one top-up's values exactly as given and returns them unchanged; the date is not parsed or
 * checked, and price, a boxed Double, may be null.
 */
package nullpointer.m11.network.API.utils.Transits;

/**
 * A top-up: date "yyyy-MM-dd", price and type
 */
public class Income {
    private String dateTime;
    private Double price;
    private String type;

    public Income(String dateTime, Double price, String type) {
        this.dateTime = dateTime;
        this.price = price;
        this.type = type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Double getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }
}
