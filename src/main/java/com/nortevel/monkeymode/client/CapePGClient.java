/*
 * Client entry point that loads saved client options first, then registers the state and menu
 * network handlers.
 */
package com.nortevel.monkeymode.client;

import net.fabricmc.api.ClientModInitializer;

public class CapePGClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		CapePGClientOptions.load();
		CapePGClientState.register();
		CapePGMenuClient.register();
	}
}
