/*
 * Holds the client state and poll interval that ClientConfigHandler fills from XML, returned
 * through the ResultBase type so callers can treat it like other parsed results.
 */
package clientconfig;

import com.boku.mobile.api.ClientState;

import response.ResultBase;

public final class ClientConfig extends ResultBase {
	private ClientState clientState;
	/**
	 * Boxed, so it stays null when no poll-interval value has been set.
	 */
	private Integer pollInterval;

	public final ClientState getClientState() {
		return this.clientState;
	}

	public final void setClientState(ClientState clientState) {
		this.clientState = clientState;
	}

	public final void setPollInterval(Integer pollInterval) {
		this.pollInterval = pollInterval;
	}

	public final Integer getPollInterval() {
		return this.pollInterval;
	}
}
