// Stand-in for the Fabric Loader's FabricLoader: game and config folders, and the mods on the class path
// (each fabric.mod.json found there).
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
	public static final String GAME_DIR_PROPERTY = "fabric.gameDir";
	private static final FabricLoader INSTANCE = new FabricLoader();

	private List<JsonObject> mods;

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
		return getMods().stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
	}

	/** The fabric.mod.json of every mod on the class path. */
	public synchronized List<JsonObject> getMods() {
		if (mods == null) {
			List<JsonObject> found = new ArrayList<>();
			try {
				for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						found.add(JsonParser.parseReader(reader).getAsJsonObject());
					}
				}
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
			mods = List.copyOf(found);
		}
		return mods;
	}
}
