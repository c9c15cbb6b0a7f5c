/*
 * Carries card details from entry to payment; every field except the CVV is fixed by the
 * constructor.
 */
package nullpointer.m11.utils;

/**
 * Card entered on the payment screen; the CVV is never saved
 */
public class CreditCardData {
    private String cardNumber;
    private String holderName;
    /**
     * Kept as entered beside month and year, which are not derived from it here.
     */
    private String cardExpDate;
    private int month;
    private int year;
    /**
     * Starts as an empty string and is set only through setCVV, so getCVV returns "" until then.
     */
    private String CVV = "";

    public CreditCardData(String cardNumber, String holderName, String cardExpDate, int month, int year) {
        this.cardNumber = cardNumber;
        this.holderName = holderName;
        this.cardExpDate = cardExpDate;
        this.month = month;
        this.year = year;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getCardExpDate() {
        return cardExpDate;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getCVV() {
        return CVV;
    }

    public void setCVV(String CVV) {
        this.CVV = CVV;
    }
}
