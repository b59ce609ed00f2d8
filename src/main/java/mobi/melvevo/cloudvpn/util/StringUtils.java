/*
 * String helpers for null-safe emptiness checks and a basic email format check.
 */
package mobi.melvevo.cloudvpn.util;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
