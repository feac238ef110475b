package com.norvabex.player.mctoplayer;

/**
 * Thrown when a PumaPlayer may not be created on this platform.
 */
public class CreatePumaPlayerException extends Exception {
	public CreatePumaPlayerException(String message) {
		super(message);
	}
}
