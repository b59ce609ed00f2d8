package mobi.melvevo.cloudvpn.database.referer;

/**
 * One invited friend. inviteTime is epoch ms.
 */
public class RefererDetail {
    private String devicename;
    private String email;
    private long inviteTime;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }
}
