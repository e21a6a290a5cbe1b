package hyz.work.position.bean;

import java.util.List;

/**
 * The map list from the position server, parsed by Gson from its reply with "type":"1" to the
 * "getMapidFloorStatus" request:
 * {@code {"type":"1","maps":[{"mapId":"3","floor":2,"status":1}]}}. status 1 means positioning
 * works on that map, 0 that it does not.
 */
public class PositionMapBean {

    private String type;
    private List<MapFloor> maps;

    public String getType() {
        return type;
    }

    public List<MapFloor> getMaps() {
        return maps;
    }

    public static class MapFloor {
        private String mapId;
        private int floor;
        private int status;

        public String getMapId() {
            return mapId;
        }

        public int getFloor() {
            return floor;
        }

        public int getStatus() {
            return status;
        }
    }
}
