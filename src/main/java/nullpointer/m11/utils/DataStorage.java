package nullpointer.m11.utils;

/**
 * Pair of the label shown to the user (key) and the value used in the tariff tree
 */
public class DataStorage {
    private String key;
    private String value;

    /**
     * Both are kept as given. jsonToList fills them from an object's key and its value as text.
     */
    public DataStorage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
