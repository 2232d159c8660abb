/*
 * Pairs a Bukkit world Location with an integer sign id, both set by the constructor and read
 * through getters.
 */
package com.ralvivia.colorshuffle;

import org.bukkit.Location;

public class PlayerSign {

    Location loc;
    int signid;

    public PlayerSign(Location loc, int signid) {
        this.loc = loc;
        this.signid = signid;
    }

    public Location getLocation() {
        return loc;
    }

    public int getSignid() {
        return signid;
    }
}
