package com.norvabex.player.mctoplayer;

/**
 * Thrown when a player call reaches an instance that is not initialized or already released.
 */
public class MctoPlayerInvalidException extends Exception {
	public MctoPlayerInvalidException(String message) {
		super(message);
	}
}
