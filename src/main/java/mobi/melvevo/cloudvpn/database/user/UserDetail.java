package mobi.melvevo.cloudvpn.database.user;

/**
 * The user's account state. isvip 1 = VIP; viptype 1 = time-limited, 2 = monthly subscription;
 * vipexpire is epoch ms; sale is the promotion percent (0, 20 or 50).
 */
public class UserDetail {
    private String scode;
    private String sreferer;
    private int isvip;
    private int viptype;
    private long vipexpire;
    private int sale;

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getSreferer() {
        return sreferer;
    }

    public void setSreferer(String sreferer) {
        this.sreferer = sreferer;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public int getViptype() {
        return viptype;
    }

    public void setViptype(int viptype) {
        this.viptype = viptype;
    }

    public long getVipexpire() {
        return vipexpire;
    }

    public void setVipexpire(long vipexpire) {
        this.vipexpire = vipexpire;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }
}
