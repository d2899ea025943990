/*
 * Maps string drone ids to enum constants. valueByString first normalizes the input, then scans
 * values() in order, comparing the input with each constant's id string, and falls back to
 * no_drone when nothing matches.
 */
package com.valdelix.baselibrary.model;

public enum DroneEnum {

    no_drone("no_drone"),

    drone1("drone1"),

    drone2("drone2"),
    drone3("drone3"),

    drone4("drone4"),

    drone5("drone5"),

    drone6("drone6"),

    drone7("drone7"),

    drone8("drone8"),
    drone9("drone9"),

    /**
     * From here on, constant names and id strings differ: drone10 carries "dronea", while the id
     * "drone10" belongs to drone16. Look constants up through valueByString or getDrone, not
     * name().
     */
    drone10("dronea"),
    drone11("droneb"),
    drone12("dronec"),
    drone13("droned"),
    drone14("dronee"),

    drone15("dronef"),

    drone16("drone10"),
    drone17("drone11"),
    drone18("drone12"),
    drone19("drone13"),
    drone20("drone14"),
    drone21("drone15"),
    drone22("drone16"),
    drone23("drone17"),

    drone24("drone18"),

    drone25("drone19"),

    drone26("drone1a"),
    drone27("drone1b"),

    drone28("drone1c"),

    drone29("drone1d"),

    drone30("drone1e"),

    drone31("drone1f"),

    drone32("drone20"),

    drone33("drone21"),

    drone34("drone22"),
    drone35("drone23"),
    drone36("drone24"),
    drone37("drone25"),

    drone38("drone26"),

    drone39("drone27"),

    drone40("drone28"),

    drone41("drone29"),

    drone42("drone2a"),

    drone43("drone2b"),

    drone44("drone2c"),

    drone45("drone2d"),

    drone46("drone2e"),

    drone47("drone2f"),

    drone48("drone30"),

    drone49("drone31"),

    drone103("drone67"),

    drone104("drone68"),

    drone105("drone69");

    private String drone;

    private DroneEnum(String value) {
        this.drone = value;
    }


    /**
     * A null argument throws NullPointerException at contains. An id that matches no constant
     * returns no_drone.
     */
    public static DroneEnum valueByString(String drone) {
        //any id containing drone1c maps to drone1c
        if (drone.contains("drone1c")) {
            // Any input containing "drone1c", such as "xdrone1cy", is cut down to exactly
            // "drone1c" and resolves to drone28.
            drone="drone1c";
        }

        DroneEnum[] drones = values();
        int count = drones.length;

        for (int i = 0; i < count; ++i) {
            DroneEnum droneEnum = drones[i];
            if (drone.equals(droneEnum.getDrone())) {
                return droneEnum;
            }
        }

        return no_drone;
    }


    public String getDrone() {
        return this.drone;
    }

}
