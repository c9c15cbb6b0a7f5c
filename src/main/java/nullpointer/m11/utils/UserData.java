package nullpointer.m11.utils;

/**
 * Login and password of the signed in user
 */
public class UserData {
    private String login;
    private String password;

    /**
     * Kept as given; a null or empty login or password is not checked.
     */
    public UserData(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
