package com.google.android.gms.games;

/**
 * Stand-in for a Play Games player: the signed-in player's name.
 */
public class Player {
    private final String name;

    Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
