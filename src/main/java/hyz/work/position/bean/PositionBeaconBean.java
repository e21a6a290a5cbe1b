package hyz.work.position.bean;

import java.util.List;

/**
 * One scanned beacon for an upload to the position server: its major, minor and rssi.
 * <p>
 * generateUploadString gives the "beacons" field of the upload line (see PositionUploadBean):
 * the union id, a '#', then one "major,minor,rssi" entry per beacon, joined by ';'. For example
 * store 12 with two beacons: {@code 12#10001,3,-67;10002,4,-80}. A null union id is written as
 * an empty string.
 */
public class PositionBeaconBean {

    private final int major;
    private final int minor;
    private final int rssi;

    public PositionBeaconBean(int major, int minor, int rssi) {
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public static String generateUploadString(List<PositionBeaconBean> beacons, String unionId) {
        StringBuilder builder = new StringBuilder();
        builder.append(unionId == null ? "" : unionId).append('#');
        for (int i = 0; i < beacons.size(); i++) {
            PositionBeaconBean beacon = beacons.get(i);
            if (i > 0) {
                builder.append(';');
            }
            builder.append(beacon.major).append(',').append(beacon.minor).append(',').append(beacon.rssi);
        }
        return builder.toString();
    }
}
