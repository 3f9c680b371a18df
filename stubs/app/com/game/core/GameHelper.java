package com.game.core;

import android.util.Log;

/**
 * Stand-in for the game engine's bridge into Lua, which cannot be had here. Each call the game
 * would receive is written to the Android log under the tag "GameHelper", as
 * "name status text", where a run or a test reads it.
 */
public class GameHelper {

    public static void callLuaFunction(String name, int status, String text) {
        Log.i("GameHelper", name + " " + status + " " + text);
    }
}
