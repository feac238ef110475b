/*
 * Keeps a small pool of initialised PumaPlayer instances, each paired in a PlayerWrapper with its
 * own PlayerCallbackHandler, and hands them out in rotation by adapter position. The singleton
 * builds the pool once, in its constructor. stopAllPlayers stops the players whose state
 * PlayerFlags accepts and detaches every handler's holder. The public instance methods synchronize
 * on the manager, so a lookup never overlaps a stop.
 */
package com.velreren.papaqi.playerpool;

import com.norvabex.player.mctoplayer.CreatePumaPlayerException;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerInvalidException;
import com.norvabex.player.mctoplayer.PumaPlayer;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.player.core.PlayerFlags;
import com.velreren.papaqi.player.core.PlayerSettingsFactory;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager {

    /**
     * Only sizes the list's initial capacity, four; the constructor's loop attempts three players.
     */
    private final int playerCount = 2;

    private static PlayerManager instance = null;

    private List<PlayerWrapper> players = new ArrayList<PlayerWrapper>(playerCount * 2);

    private int index = 0;

    public PlayerManager() {
        // A false Initialize ends the loop, while either caught exception only skips that attempt,
        // so the pool can end up with anywhere from zero to three players.
        for (int count = 0; count < 3; count++) {
            try {
                PumaPlayer player = new PumaPlayer();
                MctoPlayerAppInfo appInfo = new MctoPlayerAppInfo();
                PlayerCallbackHandler handler = new PlayerCallbackHandler();
                appInfo.handler = handler;
                appInfo.settings = PlayerSettingsFactory.createSettings(2);
                if (null != player && player.Initialize(appInfo, PPQApplication.getInstance())) {
                    // Command 11 carries a JSON array that gives the same decoder_type and v_flag
                    // for each listed player_source_type.
                    player.InvokeMctoPlayerCommand(
                            11,
                            "[{\"player_source_type\":4,\"decoder_type\":2,\"v_flag\":0},"
                                    + "{\"player_source_type\":5,\"decoder_type\":2,\"v_flag\":0},"
                                    + "{\"player_source_type\":6,\"decoder_type\":2,\"v_flag\":0},"
                                    + "{\"player_source_type\":7,\"decoder_type\":2,\"v_flag\":0},"
                                    + "{\"player_source_type\":9,\"decoder_type\":2,\"v_flag\":0},"
                                    + "{\"player_source_type\":11,\"decoder_type\":2,\"v_flag\":0}]");
                    player.SwitchBitStream(4);
                    PlayerWrapper playerWrapper = new PlayerWrapper(player, handler);
                    synchronized (PlayerManager.this) {
                        players.add(playerWrapper);
                    }
                } else {
                    AppLogger.logDebug("MctoPlayerManager", "error!!! init failed!!!!!!!!!!!!!!!!!!!!!!!!!");
                    break;
                }
            } catch (MctoPlayerInvalidException e) {
                e.printStackTrace();
            } catch (CreatePumaPlayerException e) {
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one manager.
     */
    public static synchronized PlayerManager getInstance() {
        if (null == instance) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public synchronized PlayerWrapper getPlayerWrapper(int adapterPosition) {

        FileLogger.logPlay("tag_play", "getPlayerWrapper position " + adapterPosition);

        // Position modulo pool size: with three players, positions 1 and 4 both get player 1. A
        // negative position yields no player, and neither does an empty pool, whose size 0 makes %
        // throw ArithmeticException.
        int playerIndex = adapterPosition % players.size();
        return players.get(playerIndex);
    }

    public synchronized void stopAllPlayers() {

        FileLogger.logPlay("tag_play", "stopAllMctoPlayer");

        for (int index = 0; index < players.size(); index++) {

            PumaPlayer player = players.get(index).getPlayer();
            PlayerCallbackHandler handler = players.get(index).getHandler();

            try {
                // Only players whose state passes PlayerFlags.isSupportedFlag are paused, stopped
                // and given a null window. Every handler is then detached, unless one of these
                // calls throws MctoPlayerInvalidException first.
                if (PlayerFlags.isSupportedFlag(player.GetState())) {
                    player.PauseLoad();
                    player.Stop();
                    player.SetWindow(null, 2);

                    FileLogger.logPlay("tag_play", "stop index " + index);
                }
                handler.setCallback(null);
            } catch (MctoPlayerInvalidException e) {

            }
        }
    }
}
