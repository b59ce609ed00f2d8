package mobi.melvevo.cloudvpn.util;

import mobi.melvevo.cloudvpn.user.UserManager;

public class TimerUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whole days until the VIP expires, rounded up; 0 once expired.
     */
    public static int daysLeft(UserManager userManager) {
        long left = userManager.getUserDetail().getVipexpire() - System.currentTimeMillis();
        if (left <= 0) {
            return 0;
        }
        return (int) ((left + DAY_MS - 1) / DAY_MS);
    }
}
