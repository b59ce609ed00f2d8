package mobi.melvevo.cloudvpn.database;

import java.util.ArrayList;

/**
 * Gson model of the server list answer: {"error":0,"data":[{"data":[{...}]}]}.
 */
public class LocationObject {
    private int error;
    private ArrayList<LocationData> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public ArrayList<LocationData> getData() {
        return data;
    }

    public void setData(ArrayList<LocationData> data) {
        this.data = data;
    }

    public static class LocationData {
        private ArrayList<LocationDetail> data;

        public ArrayList<LocationDetail> getData() {
            return data;
        }

        public void setData(ArrayList<LocationDetail> data) {
            this.data = data;
        }
    }

    /**
     * One server location. isvip 1 means VIP only.
     */
    public static class LocationDetail {
        private String countryShort;
        private String countryLong;
        private int isvip;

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

        public int getIsvip() {
            return isvip;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }
    }
}
