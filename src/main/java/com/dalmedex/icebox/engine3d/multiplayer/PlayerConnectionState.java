/*
 * Counts missed frames for one connection and decides whether it may still be used. failed() adds
 * to the count and stamps the disconnection time once it reaches ten; passed() clears the count.
 * checkValidity() returns false until five seconds after that stamp, then clears the count and
 * allows a retry.
 */
package com.dalmedex.icebox.engine3d.multiplayer;

import java.time.Duration;
import java.time.Instant;

class PlayerConnectionState {
	
	public static final int MAX_CONSECUTIVE_FAILURES = 10;
	public static final Duration RETRY_INTERVAL = Duration.ofSeconds(5);
	
	private int consecutiveFailures = 0;
	public Instant disconnectionTime = Instant.EPOCH;
	
	public PlayerConnectionState() {
		
	}
	
	public void passed() {
		consecutiveFailures = 0;
	}

	public void failed(int framesMissed, Instant disconnectionTime) {
		consecutiveFailures += framesMissed;
		if(consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
			// Each further failure at or past the threshold moves the stamp forward; e.g. 9 frames
			// then 2 frames records the second call's time.
			this.disconnectionTime = disconnectionTime;
		}
	}

	public void failed() {
		failed(1, Instant.now());
	}
	
	public boolean checkValidity() {
		return checkValidity(Instant.now());
	}

	public boolean checkValidity(Instant currentTime) {
		// below the failure threshold
		if(consecutiveFailures < MAX_CONSECUTIVE_FAILURES)
			return true;
		// if the diconnection occurred long enough ago, we can try to reconnect now and reinitiate the communication
		else if(currentTime.isAfter(disconnectionTime.plus(RETRY_INTERVAL))) {
			consecutiveFailures = 0;
			return true;
		}
		else {
			return false;
		}
	}

}
