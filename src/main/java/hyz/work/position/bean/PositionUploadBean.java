package hyz.work.position.bean;

import com.google.gson.GsonBuilder;

/**
 * One upload to the position server. generateUploadString gives a single-line JSON object with
 * all five fields as strings, a missing one as JSON null, and PositionSocketService sends it as
 * one text line. For example:
 * <pre>
 * {"type":"1","userId":null,"orient":"90","region":"65535;1","beacons":"12#10001,3,-67;10002,4,-80"}
 * </pre>
 * type: the upload kind ("1" = beacon scan); userId: the user, null when anonymous; orient: the
 * phone heading in whole degrees 0..359, or "null" when unknown; region: the beacon region the
 * scan covers, "major;minor" as given by the caller; beacons: see PositionBeaconBean.
 */
public class PositionUploadBean {

    private final String type;
    private final String userId;
    private final String orient;
    private final String region;
    private final String beacons;

    public PositionUploadBean(String type, String userId, String orient, String region, String beacons) {
        this.type = type;
        this.userId = userId;
        this.orient = orient;
        this.region = region;
        this.beacons = beacons;
    }

    public String generateUploadString() {
        return new GsonBuilder().serializeNulls().create().toJson(this);
    }
}
