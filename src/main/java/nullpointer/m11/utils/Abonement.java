/*
 * Holds one subscription as five strings: total trip count, direction, expiry date, trips
 * remaining and status. The values are set once and only read back.
 */
package nullpointer.m11.utils;

public class Abonement {
    private String counterOverall;
    private String direction;
    private String expireDate;
    private String isActive;
    private String counterRemains;
    /**
     * Takes trips remaining before status, the reverse of the field order, so callers must pass
     * the arguments in this parameter order.
     */
    public Abonement(String counterOverall, String direction, String expireDate,
                     String counterRemains, String isActive){
        this.counterOverall = counterOverall;
        this.direction = direction;
        this.expireDate = expireDate;
        this.isActive = isActive;
        this.counterRemains = counterRemains;
    }

    public String getCounterOverall() {
        return counterOverall;
    }

    public String getDirection() {
        return direction;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getCounterRemains() {
        return counterRemains;
    }

    public String isActive() {
        return isActive;
    }
}
