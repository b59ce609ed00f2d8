package mobi.melvevo.cloudvpn.database.user;

import java.util.ArrayList;

/**
 * Gson model of the user-data and promotion answers. error: 0 success, 1 failure (message),
 * 2 success with an update alert, 3 forced update.
 */
public class UserObject {
    private int error;
    private String message;
    private String urlUpdate;
    private ArrayList<UserData> data;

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

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public void setUrlUpdate(String urlUpdate) {
        this.urlUpdate = urlUpdate;
    }

    public ArrayList<UserData> getData() {
        return data;
    }

    public void setData(ArrayList<UserData> data) {
        this.data = data;
    }
}
