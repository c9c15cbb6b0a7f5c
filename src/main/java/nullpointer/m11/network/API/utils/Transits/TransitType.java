package nullpointer.m11.network.API.utils.Transits;

/**
 * Transit type - EXPENSE or INCOME
 */
public enum TransitType {
    /**
     * Built from Expense records, while INCOME rows are built from Income records.
     */
    EXPENSE,
    INCOME
}
