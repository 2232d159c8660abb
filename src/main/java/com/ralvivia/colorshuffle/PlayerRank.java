/*
 * Pairs a player name with a round number, both set by the constructor and read through getters.
 */
package com.ralvivia.colorshuffle;

public class PlayerRank {

    String player;
    int round;

    public PlayerRank(String player, int round) {
        this.player = player;
        this.round = round;
    }

    public String getPlayer() {
        return player;
    }

    public int getRound() {
        return round;
    }
}
