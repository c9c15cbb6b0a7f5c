/*
 * Holds the app's persisted settings and session data in one private SharedPreferences file,
 * exposed through static save and get pairs for credentials, contract and account identifiers,
 * card data, balance, pin code, current abonement, subscription and widget update state.
 * getInstance must run first: its constructor is the only place that sets the static context the
 * preference accessors rely on, and it loads the stored session into a static cache. Writes use
 * commit, which persists synchronously. It also generates a random MD5 hex string stored as a
 * unique hash.
 */
package nullpointer.m11.network.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import nullpointer.m11.utils.Abonement;
import nullpointer.m11.utils.CreditCardData;
import nullpointer.m11.utils.UserData;

/**
 * Config class to store globals and utils
 */
public final class NetworkConfig {


    /**
     * Preference file name and the keys stored in it; clearAll removes all of them at once.
     */
    private static final String SHARED_PREFERENCE = "sPreference";
    private static final String LOGIN = "Login";
    private static final String PASSWORD = "Password";
    private static final String CONTRACT_ID = "ContractID";
    private static final String HASH = "Hash";
    private static final String PAN_ID = "PanID";
    private static final String ACCOUNT_ID = "AccountID";
    private static final String PERIOD_ID = "PeriodID";
    private static final String CARD_NUMBER = "CardNumber";
    private static final String CARD_HOLDER = "CardHolder";
    private static final String CARD_EXP_DATE = "CardExpDate";
    private static final String CARD_MONTH = "CardMonth";
    private static final String CARD_YEAR = "CardYear";
    private static final String BALANCE = "Balance";
    private static final String CONTRACT = "Contact";
    private static final String SESSION_BASE64 = "mSessionBase64";
    private static final String PINCODE = "Pincode";
    private static final String ABONEMENT_DEST = "ABONEMENT_DEST";
    private static final String ABONEMENT_OVERALL = "ABONEMENT_OVERALL";
    private static final String ABONEMENT_REMAINS = "ABONEMENT_REMAINS";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String SUBSCRIPTION = "Subscription";

    /**
     * Keys for the widget's last refresh result and time; the time is kept both as an HH:mm string
     * and as epoch milliseconds.
     */
    private static final String LAST_WIDGET_UPDATE_SUCCESS = "LAST_WIDGET_UPDATE_SUCCESS";
    private static final String LAST_WIDGET_UPDATE_TIME = "LAST_WIDGET_UPDATE_TIME";
    private static final String LAST_WIDGET_UPDATE_TIME_DATE = "LAST_WIDGET_UPDATE_TIME_DATE";
    private static final String USER_WATCHED_NEW_WIDGET_DIALOG = "USER_WATCHED_NEW_WIDGET_DIALOG";

    /**
     * Defaults to false when the flag was never saved or after clearAll.
     */
    public static boolean isSubscriptionValid(){
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getBoolean(SUBSCRIPTION, false);
    }

    public static void setSubscriptionIsValid(boolean isValid){
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(SUBSCRIPTION, isValid);
        ed.commit();
    }

    private static NetworkConfig networkConfig = null;

    /**
     * Lazily creates the single instance; only the first call's context is kept, and contexts
     * passed later are ignored.
     */
    public static NetworkConfig getInstance(Context context){
        if (networkConfig == null)
                networkConfig = new NetworkConfig(context);
        return networkConfig;
    }

    /**
     * Besides setting the shared context, caches the stored session string so getSessionBase64
     * needs no read; contract is not loaded here, so getContract returns an empty string until
     * updateContract runs in this process.
     */
    private NetworkConfig(Context context){
        NetworkConfig.context = context;
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);

        mSessionBase64 = loadSessionBase64();
    }

    private static Context context;
    private static SharedPreferences sPref;

    /**
     * Server base address, overridable by the m11.url system property, read once when the class is
     * initialised.
     */
    private static String url = System.getProperty("m11.url", "http://203.0.113.10/");

    /**
     * In-memory copies returned by getSessionBase64 and getContract; their update methods write
     * the field and the file together.
     */
    private static String mSessionBase64 = "";
    private static String contract = "";


    /**
     * Random string of printable characters used as input for the unique MD5 hash
     */
    private static String randomString(){
        Random generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder();
        // Builds 24 to 47 characters, each with a code point from 32 to 127, since nextInt(24)
        // adds 0 to 23 and nextInt(96) adds 0 to 95.
        int randomLength = 24 + generator.nextInt(24);
        char tempChar;
        for (int i = 0 ; i < randomLength ; i++){
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }
    /**
     * Hashes the random string with MD5 and renders the 16 digest bytes as 32 lowercase hex
     * characters; returns null if MD5 is unavailable.
     */
    public static String generateMD5Hash(){
        String randomInput = randomString();
        MessageDigest m = null;
        String hash = null;
        try {
            m = MessageDigest.getInstance("MD5");

            byte[] array = m.digest(randomInput.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits so substring(1,3) keeps a leading zero,
                // e.g. byte 0x0A gives "10a" and then "0a"; the 0xFF mask stops negative bytes
                // from sign-extending.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            hash = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return hash;
    }

    public static String getUrl(){
        return url;
    }

    /**
     * Updating the cache and the stored copy together means a later process start reloads the same
     * session through the constructor.
     */
    public static void updateSessionBase64(String sessionBase64) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        mSessionBase64 = sessionBase64;
        ed.putString(SESSION_BASE64, sessionBase64);
        ed.commit();
    }

    public static void updateContract(String contract) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        NetworkConfig.contract = contract;
        ed.putString(CONTRACT, contract);
        ed.commit();
    }

    public static void savePeriodID(String periodID) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(PERIOD_ID, periodID);
        ed.commit();
    }

    public static void saveTimeStamp(long timestamp) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putLong(TIMESTAMP, timestamp);
        ed.commit();
    }

    /**
     * Falls back to the current time when no timestamp was saved, so a first read looks like a
     * fresh save.
     */
    public static long getLastTimestamp() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getLong(TIMESTAMP, new Date().getTime());
    }

    public static String getPeriodID() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(PERIOD_ID, "");
    }



    /**
     * SAVE and GET suppliers
     */

    public static void saveUserData(UserData userData) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(LOGIN, userData.getLogin());
        ed.putString(PASSWORD, userData.getPassword());
        ed.commit();
    }

    /**
     * Missing login or password comes back as an empty string in the returned UserData.
     */
    public static UserData getUserData() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);

        return new UserData(sPref.getString(LOGIN, ""), sPref.getString(PASSWORD, ""));
    }

    public static void saveContractID(String contractID) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(CONTRACT_ID, contractID);
        ed.commit();
    }

    public static String getContractId() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(CONTRACT_ID, "");
    }

    /**
     * Replaces any stored hash with a new random one on each call; getUniqueHash returns an empty
     * string before the first call.
     */
    public static void saveUniqueHash() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(HASH, generateMD5Hash());
        ed.commit();
    }

    public static String getUniqueHash() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(HASH, "");
    }

    public static void savePanID(String panID) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(PAN_ID, panID);
        ed.commit();
    }

    public static String getPanID() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(PAN_ID, "");
    }

    public static void saveAccountID(String accountID) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(ACCOUNT_ID, accountID);
        ed.commit();
    }

    public static String getAccountId() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(ACCOUNT_ID, "");
    }

    /**
     * Stores the card fields under separate keys; getCreditCardData rebuilds them with empty
     * strings and zero month and year when absent.
     */
    public static void saveCreditCardData(CreditCardData creditCardData) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(CARD_NUMBER, creditCardData.getCardNumber());
        ed.putString(CARD_HOLDER, creditCardData.getHolderName());
        ed.putString(CARD_EXP_DATE, creditCardData.getCardExpDate());
        ed.putInt(CARD_MONTH, creditCardData.getMonth());
        ed.putInt(CARD_YEAR, creditCardData.getYear());
        ed.commit();
    }

    public static CreditCardData getCreditCardData() {

        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return new CreditCardData(sPref.getString(CARD_NUMBER, ""),
                sPref.getString(CARD_HOLDER, ""),
                sPref.getString(CARD_EXP_DATE, ""),
                sPref.getInt(CARD_MONTH, 0),
                sPref.getInt(CARD_YEAR, 0));
    }

    /**
     * Stored as text via Double.toString, e.g. 150.5 becomes "150.5"; a null balance throws when
     * it is unboxed.
     */
    public static void updateBalance(Double balance) {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(BALANCE, Double.toString(balance));
        ed.commit();
    }

    /**
     * Returns the stored text, or "0.0" when no balance was saved.
     */
    public static String getBalance() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(BALANCE, "0.0");
    }
    public static String getContract() {
        return contract;
    }

    /**
     * Reads the file directly, unlike getSessionBase64, which returns the cached field.
     */
    public static String loadSessionBase64() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(SESSION_BASE64, "");
    }

    public static String loadContract() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(CONTRACT, "");
    }

    public static String getSessionBase64() {
        return mSessionBase64;
    }

    /**
     * Removes every key in the file, including credentials, pin code, subscription and widget
     * flags.
     */
    public static void clearAll() {
        SharedPreferences.Editor ed = getSPrefEditor();
        ed.clear();
        ed.commit();
    }

    public static void setPinCode(String pinCode) {

        SharedPreferences.Editor ed = getSPrefEditor();

        ed.putString(PINCODE, pinCode);
        ed.commit();
    }

    public static String getPincode() {
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getString(PINCODE, "");
    }

    /**
     * Only the direction and the two counters are saved; getCurrentAbonement passes empty strings
     * for the other two constructor arguments.
     */
    public static void saveCurrentAbonement(Abonement abonement){
        SharedPreferences.Editor ed = getSPrefEditor();

        ed.putString(ABONEMENT_DEST, abonement.getDirection());
        ed.putString(ABONEMENT_OVERALL, abonement.getCounterOverall());
        ed.putString(ABONEMENT_REMAINS, abonement.getCounterRemains());
        ed.commit();
    }

    public static Abonement getCurrentAbonement(){
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return new Abonement(
                sPref.getString(ABONEMENT_OVERALL, ""),
                sPref.getString(ABONEMENT_DEST, ""),
                "",
                sPref.getString(ABONEMENT_REMAINS, ""),
                ""
        );
    }

    public static void saveWidgetUpdateResult(boolean isSucceed){
        SharedPreferences.Editor ed = getSPrefEditor();

        ed.putBoolean(LAST_WIDGET_UPDATE_SUCCESS, isSucceed);
        ed.commit();
    }

    public static boolean isWidgetUpdateSucceed(){
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getBoolean(LAST_WIDGET_UPDATE_SUCCESS, false);
    }

    /**
     * Saves the HH:mm text for display and the epoch milliseconds so getWidgetUpdateTime can tell
     * how old the update is.
     */
    public static void saveWidgetUpdateTime(Date dateTime){
        SharedPreferences.Editor ed = getSPrefEditor();

        ed.putString(LAST_WIDGET_UPDATE_TIME, new SimpleDateFormat("HH:mm").format(dateTime));
        ed.putLong(LAST_WIDGET_UPDATE_TIME_DATE, dateTime.getTime());

        ed.commit();
    }

    /**
     * Shows only the saved HH:mm text when the last update is under ten hours old, otherwise day,
     * month and time, e.g. an update eleven hours ago is shown in dd.MM HH:mm form. With no saved
     * time the Long.MAX_VALUE default makes the difference negative, so the stored text or its
     * default label is returned.
     */
    public static String getWidgetUpdateTime(){
        // 10 hours times 3,600,000 ms per hour gives 36,000,000 ms.
        final long MILLISECONDS_IN_TEN_HOURS = 36000000;
        Date curDate = new Date();
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        long lastUpdateTime = sPref.getLong(LAST_WIDGET_UPDATE_TIME_DATE, Long.MAX_VALUE);

        String str;
        if (curDate.getTime() - lastUpdateTime >= MILLISECONDS_IN_TEN_HOURS){
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM HH:mm");
            Date timestamp = new Date(lastUpdateTime);
            str = sdf.format(timestamp);
        } else
            str = sPref.getString(LAST_WIDGET_UPDATE_TIME, "не обновлен");
        return str;
    }

    public static void setUserSeenNewWidgetDialog(){
        SharedPreferences.Editor ed = getSPrefEditor();
        ed.putBoolean(USER_WATCHED_NEW_WIDGET_DIALOG, true);
        ed.commit();
    }

    /**
     * False until setUserSeenNewWidgetDialog runs, and false again after clearAll.
     */
    public static boolean isUserSeenNewWidgetDialog(){
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.getBoolean(USER_WATCHED_NEW_WIDGET_DIALOG, false);
    }

    /**
     * Re-fetches the preferences from the shared context before editing, so getInstance must have
     * run first.
     */
    private static SharedPreferences.Editor getSPrefEditor(){
        sPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sPref.edit();
    }
}
