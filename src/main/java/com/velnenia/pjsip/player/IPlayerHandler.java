package com.velnenia.pjsip.player;

import com.velnenia.service.SipService;

/**
 * Interface for classes which want to play audio
 */
public interface IPlayerHandler {
	/**
	 * Callers must handle SipService.SameThreadException from both start and stop.
	 */
	public void startPlaying() throws SipService.SameThreadException;
	public void stopPlaying() throws SipService.SameThreadException;
}
