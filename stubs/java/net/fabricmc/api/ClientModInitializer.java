// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: the client entrypoint a mod declares.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
