package hyz.work.position.bean;

/**
 * A location from the position server, parsed by Gson from a reply with "type":"2":
 * {@code {"type":"2","mapId":"3","floor":2,"x":120.5,"y":88.0}}. x and y are map coordinates
 * on the map mapId (floor floor).
 */
public class PositionLocationBean {

    private String type;
    private String mapId;
    private int floor;
    private double x;
    private double y;

    public String getType() {
        return type;
    }

    public String getMapId() {
        return mapId;
    }

    public int getFloor() {
        return floor;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
