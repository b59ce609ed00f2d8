package mobi.melvevo.cloudvpn.database.user;

import java.util.ArrayList;

public class UserData {
    private ArrayList<UserDetail> data;

    public ArrayList<UserDetail> getData() {
        return data;
    }

    public void setData(ArrayList<UserDetail> data) {
        this.data = data;
    }
}
