// Stand-in for Minecraft's net.minecraft.locale.Language: the English language table, read from the lang/en_us.json files on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
	private static Map<String, String> table;

	private Language() {
	}

	public static synchronized String get(String key) {
		if (table == null) {
			Map<String, String> loaded = new HashMap<>();
			try {
				for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("assets"))) {
					loadFrom(url, loaded);
				}
			} catch (IOException | URISyntaxException exception) {
				throw new IllegalStateException(exception);
			}
			table = loaded;
		}
		return table.getOrDefault(key, key);
	}

	private static void loadFrom(URL assets, Map<String, String> loaded) throws IOException, URISyntaxException {
		// Assets inside jars are skipped here and only folders on the class path are read, unlike
		// the game's resource loading.
		if (!"file".equals(assets.getProtocol())) {
			return;
		}
		try (Stream<Path> files = Files.walk(Path.of(assets.toURI()))) {
			for (Path file : files.filter(path -> path.endsWith(Path.of("lang", "en_us.json"))).toList()) {
				try (Reader reader = Files.newBufferedReader(file)) {
					JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
				}
			}
		}
	}
}
