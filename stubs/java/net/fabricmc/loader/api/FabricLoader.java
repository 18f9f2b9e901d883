// Stand-in for the Fabric Loader's FabricLoader: game and config folders, and the mods on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
	public static final String GAME_DIR_PROPERTY = "fabric.gameDir";
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Set<String> modIds;

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return Path.of(System.getProperty(GAME_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	public boolean isModLoaded(String id) {
		if (modIds == null) {
			Set<String> ids = new HashSet<>();
			try {
				for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						ids.add(JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString());
					}
				}
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
			modIds = ids;
		}
		return modIds.contains(id);
	}
}
