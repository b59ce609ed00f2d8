package mobi.melvevo.cloudvpn.database;

/**
 * Pin position (x, y) of a country on one of the world map images (mapindex).
 */
public class VirtualLocation {
    private final int x;
    private final int y;
    private final int mapindex;

    public VirtualLocation(int x, int y, int mapindex) {
        this.x = x;
        this.y = y;
        this.mapindex = mapindex;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getMapindex() {
        return mapindex;
    }
}
