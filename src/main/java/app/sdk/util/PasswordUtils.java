package app.sdk.util;

import java.util.regex.Pattern;

/**
 * The rules for what a player types: a mainland mobile number, and a password of 6 to 16 letters
 * or digits (the text of rn_reg_pwd_format_err says the same).
 */
public class PasswordUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
