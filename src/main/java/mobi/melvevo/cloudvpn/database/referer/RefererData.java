package mobi.melvevo.cloudvpn.database.referer;

import java.util.ArrayList;

public class RefererData {
    private ArrayList<RefererDetail> data;

    public ArrayList<RefererDetail> getData() {
        return data;
    }

    public void setData(ArrayList<RefererDetail> data) {
        this.data = data;
    }
}
