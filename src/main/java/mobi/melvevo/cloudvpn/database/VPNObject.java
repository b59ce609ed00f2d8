package mobi.melvevo.cloudvpn.database;

import java.util.ArrayList;

/**
 * Gson model of the profile answer. openVpnConfigDataBase64 is encrypted with AESCrypt.
 */
public class VPNObject {
    private int error;
    private String message;
    private ArrayList<VPNData> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<VPNData> getData() {
        return data;
    }

    public void setData(ArrayList<VPNData> data) {
        this.data = data;
    }

    public static class VPNData {
        private ArrayList<VPNDetail> data;

        public ArrayList<VPNDetail> getData() {
            return data;
        }

        public void setData(ArrayList<VPNDetail> data) {
            this.data = data;
        }
    }

    public static class VPNDetail {
        private String countryShort;
        private String countryLong;
        private String openVpnConfigDataBase64;

        public String getCountryShort() {
            return countryShort;
        }

        public void setCountryShort(String countryShort) {
            this.countryShort = countryShort;
        }

        public String getCountryLong() {
            return countryLong;
        }

        public void setCountryLong(String countryLong) {
            this.countryLong = countryLong;
        }

        public String getOpenVpnConfigDataBase64() {
            return openVpnConfigDataBase64;
        }

        public void setOpenVpnConfigDataBase64(String openVpnConfigDataBase64) {
            this.openVpnConfigDataBase64 = openVpnConfigDataBase64;
        }
    }
}
