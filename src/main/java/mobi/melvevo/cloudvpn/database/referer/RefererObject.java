package mobi.melvevo.cloudvpn.database.referer;

import java.util.ArrayList;

/**
 * Gson model of the referer answer: the friends who entered the user's code.
 */
public class RefererObject {
    private int error;
    private ArrayList<RefererData> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public ArrayList<RefererData> getData() {
        return data;
    }

    public void setData(ArrayList<RefererData> data) {
        this.data = data;
    }
}
