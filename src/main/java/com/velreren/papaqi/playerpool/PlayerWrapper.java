/*
 * Pairs a PumaPlayer with the PlayerCallbackHandler it was initialised with, so PlayerManager can
 * hand out the player and later detach its callback together.
 */
package com.velreren.papaqi.playerpool;

import com.norvabex.player.mctoplayer.PumaPlayer;

public class PlayerWrapper {

    private PumaPlayer player;
    private PlayerCallbackHandler handler;

    public PlayerWrapper(PumaPlayer player, PlayerCallbackHandler handler) {
        this.player = player;
        this.handler = handler;
    }

    public PumaPlayer getPlayer() {
        return player;
    }

    public PlayerCallbackHandler getHandler() {
        return handler;
    }
}
