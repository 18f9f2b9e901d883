// Stand-in for Minecraft's net.minecraft.client.main.Main: plays the game for a single-player session. It calls the
// mods' main and client entrypoints, starts the integrated server on a world folder, joins the local player, and then
// does one thing a line (see README): commands typed in chat, other players joining, ticks, breaking blocks, kills,
// advancements, respawn, restart, chat suggestions, and the screen verbs. What the mod sends back is printed as it happens.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import org.lwjgl.glfw.GLFW;

public final class Main {
	private static boolean initialized;

	public final Minecraft client;
	private final Path worldDir;
	private final boolean creative;
	private final Consumer<String> out;
	private final List<RemoteClient> remotes = new ArrayList<>();
	public MinecraftServer server;
	public ServerPlayer player;
	private ClientPacketListener connection;
	private int chatSeen;
	private int soundsSeen;
	private Screen lastScreen;
	private Toast lastToast;

	/** Calls the main and then the client entrypoints of each mod, once. */
	public static synchronized void bootstrap() {
		if (!initialized) {
			initialized = true;
			// Main calls the entrypoints itself here, each mod's main ones before its client ones
			// and only on the first call; in a Fabric game the loader runs them while the game
			// starts, not Minecraft's Main.
			FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
			FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		}
	}

	public Main(Path worldDir, boolean creative, Consumer<String> out) {
		bootstrap();
		Minecraft previous = Minecraft.getInstance();
		if (previous != null) {
			previous.setScreen(null);
		}
		this.worldDir = worldDir;
		this.creative = creative;
		this.out = out;
		// The window is always 1920 by 1080 here, where Minecraft's Main takes the size from its
		// --width and --height launcher options.
		this.client = new Minecraft(new Window(1920, 1080));
		startServer();
	}

	private void startServer() {
		server = new MinecraftServer(worldDir);
		server.start();
		client.level = new ClientLevel();
		connection = new ClientPacketListener(server);
		// The UUID here is the name-based UUID of the bare name, while Minecraft's offline UUIDs
		// hash "OfflinePlayer:" followed by the name, so the two differ for the same name.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
		client.player = new LocalPlayer(client.level, profile, connection);
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection, client);
		player = server.getPlayerList().placeNewPlayer(profile, connection, creative);
		connection.setServerPlayer(player);
		report();
	}

	/** Another player joins, with the mod on its client or without it ("vanilla"). */
	public ServerPlayer join(String name, boolean modded) {
		RemoteClient remote = new RemoteClient(name, modded);
		remotes.add(remote);
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
		return server.getPlayerList().placeNewPlayer(profile, remote, false);
	}

	public void tick(int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			server.tickServer();
			client.tick();
			report();
		}
	}

	public void restart() {
		server.stopServer();
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
		remotes.clear();
		startServer();
	}

	/** Reads one input line and does it. */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		// Minecraft's Main reads no commands; here the first word of each line picks the action,
		// and a line starting with a slash is sent as a chat command without that slash.
		switch (words[0]) {
			case "" -> { }
			case "join" -> {
				String[] parts = rest.split("\\s+");
				join(parts[0], !(parts.length > 1 && parts[1].equals("vanilla")));
			}
			case "tick" -> tick(Integer.parseInt(rest));
			case "break" -> breakBlock(rest);
			case "kill" -> kill(rest);
			case "advancement" -> award(rest);
			case "respawn" -> {
				player = server.getPlayerList().respawn(player);
				connection.setServerPlayer(player);
			}
			case "restart" -> restart();
			case "screen" -> saveScreen(Path.of(rest));
			case "click" -> {
				String[] at = rest.split("\\s+");
				MouseButtonEvent event = new MouseButtonEvent(Double.parseDouble(at[0]), Double.parseDouble(at[1]), new MouseButtonInfo(0, 0));
				requireScreen().mouseClicked(event, false);
				if (client.screen != null) {
					client.screen.mouseReleased(event);
				}
			}
			case "scroll" -> {
				String[] at = rest.split("\\s+");
				requireScreen().mouseScrolled(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0.0D, Double.parseDouble(at[2]));
			}
			case "type" -> rest.codePoints().forEach(codepoint -> requireScreen().charTyped(new CharacterEvent(codepoint, 0)));
			case "key" -> requireScreen().keyPressed(new KeyEvent(keyCode(rest), 0, 0));
			case "open" -> client.setScreen(switch (rest) {
				case "inventory" -> new InventoryScreen(client.player);
				case "pause" -> new PauseScreen(true);
				case "sound" -> new SoundOptionsScreen(null, client.options);
				default -> throw new IllegalArgumentException("open inventory|pause|sound");
			});
			case "suggest" -> out.accept("[suggest] " + suggest(line.stripLeading().substring(words[0].length()).stripLeading()));
			case "options" -> {
				Path file = FabricLoader.getInstance().getConfigDir().resolve("monkey-cape-progression-client.properties");
				out.accept(read(file));
			}
			default -> {
				if (!line.startsWith("/")) {
					throw new IllegalArgumentException("Unknown input: " + line);
				}
				connection.sendCommand(line.substring(1));
			}
		}
		report();
	}

	/** The completions the chat box gets from the server's dispatcher for this text (a command, with its slash). */
	private String suggest(String text) {
		if (!text.startsWith("/")) {
			throw new IllegalArgumentException("suggest /<command>");
		}
		try {
			return String.join(", ", server.getCommands().getDispatcher()
				.getCompletionSuggestions(text.substring(1), new CommandSourceStack(server, player)).join().getList());
		} catch (CommandSyntaxException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private Screen requireScreen() {
		if (client.screen == null) {
			throw new IllegalStateException("No screen is open");
		}
		return client.screen;
	}

	private static int keyCode(String name) {
		return switch (name.toUpperCase(Locale.ROOT)) {
			case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
			case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
			case "ENTER" -> GLFW.GLFW_KEY_ENTER;
			case "SPACE" -> GLFW.GLFW_KEY_SPACE;
			case "TAB" -> GLFW.GLFW_KEY_TAB;
			default -> throw new IllegalArgumentException("Unknown key: " + name);
		};
	}

	/** The block is set in front of the player, fully grown if it is a crop, and the player breaks it. */
	public void breakBlock(String id) {
		Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
		if (block == null) {
			throw new IllegalArgumentException("Unknown block: " + id);
		}
		BlockPos pos = player.blockPosition().north();
		player.level().setBlock(pos, block instanceof CropBlock crop ? crop.getStateForAge(CropBlock.MAX_AGE) : block.defaultBlockState());
		player.gameMode.destroyBlock(pos);
		out.accept("[world] Player broke " + id);
	}

	/** An entity of the type spawns beside the player, and the player kills it. */
	public void kill(String id) {
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id));
		if (type == null || !(type.create(player.level()) instanceof LivingEntity victim)) {
			throw new IllegalArgumentException("Unknown mob: " + id);
		}
		player.level().addFreshEntity(victim);
		victim.die(new DamageSource(DamageTypes.PLAYER_ATTACK, player));
		out.accept("[world] Player killed " + id);
	}

	/** The game grants the player the advancement with this title and shows its toast. */
	public void award(String title) {
		AdvancementHolder advancement = server.getAdvancements().byTitle(title);
		player.getAdvancements().award(advancement);
		client.gui.toastManager().addToast(new AdvancementToast(Component.literal(title)));
		out.accept("[world] Player has made the advancement [" + title + "]");
	}

	/** Paints the open screen and the showing toast at the window's size. */
	public BufferedImage paint() {
		Window window = client.getWindow();
		BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, window.getGuiScale());
		graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF3A5F2A);
		if (client.screen != null) {
			client.screen.extractRenderState(graphics, -1, -1, 0.0F);
		}
		Toast toast = client.gui.toastManager().visible();
		if (toast != null) {
			graphics.pose().pushMatrix();
			graphics.pose().translate(toast.xPos(window.getGuiScaledWidth(), 1.0F), toast.yPos(0));
			toast.extractRenderState(graphics, client.font, 0L);
			graphics.pose().popMatrix();
		}
		return image;
	}

	private void saveScreen(Path file) {
		try {
			Files.createDirectories(file.toAbsolutePath().getParent());
			ImageIO.write(paint(), "png", file.toFile());
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		out.accept("[screen] saved " + file);
	}

	/** Prints what reached the local client since the last look: chat lines, the screen, toasts and sounds. */
	private void report() {
		List<Component> chat = client.gui.getChat().messages();
		for (; chatSeen < chat.size(); chatSeen++) {
			out.accept("[chat] " + chat.get(chatSeen).getString());
		}
		if (client.screen != lastScreen) {
			lastScreen = client.screen;
			out.accept(lastScreen == null ? "[screen] closed" : "[screen] " + lastScreen.getTitle().getString() + " opened");
		}
		Toast toast = client.gui.toastManager().visible();
		if (toast != lastToast) {
			lastToast = toast;
			if (toast != null) {
				GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(new BufferedImage(toast.width(), toast.height(), BufferedImage.TYPE_INT_ARGB), 1);
				toast.extractRenderState(graphics, client.font, 0L);
				out.accept("[toast] " + String.join(" | ", graphics.texts()));
			}
		}
		List<SimpleSoundInstance> sounds = client.getSoundManager().played();
		for (; soundsSeen < sounds.size(); soundsSeen++) {
			SimpleSoundInstance sound = sounds.get(soundsSeen);
			out.accept(String.format(Locale.ROOT, "[sound] %s at %.0f%%", sound.sound().location(), sound.volume() * 100.0F));
		}
	}

	private static String read(Path file) {
		try {
			return Files.exists(file) ? Files.readString(file).strip() : "";
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	/** The client of a player who joined besides the local one: what reaches it is printed under its name. */
	private final class RemoteClient implements ServerGamePacketListenerImpl.ClientLink {
		private final String name;
		private final boolean modded;

		private RemoteClient(String name, boolean modded) {
			this.name = name;
			this.modded = modded;
		}

		@Override
		public boolean receives(CustomPacketPayload.Type<?> type) {
			return modded && ClientPlayNetworking.hasReceiver(type);
		}

		@Override
		public void receive(CustomPacketPayload.Type<?> type, byte[] bytes) {
			out.accept("[" + name + "] " + PayloadTypeRegistry.clientboundPlay().decode(type, bytes));
		}

		@Override
		public void systemMessage(Component message) {
			out.accept("[" + name + " chat] " + message.getString());
		}
	}

	/** Arguments: the world folder (default "world") and "creative" or "survival" (default creative). */
	public static void main(String[] args) throws IOException {
		// Minecraft's Main parses launcher options and runs the game window's loop; this one takes
		// only a world folder and a mode, so "survival" in any case as the second argument gives
		// survival and anything else, or no argument, gives creative.
		Path world = Path.of(args.length > 0 ? args[0] : "world");
		boolean creative = args.length < 2 || !args[1].equalsIgnoreCase("survival");
		Main game = new Main(world, creative, System.out::println);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		// Input ends at end of stream or at a line that trims to "quit"; a RuntimeException from
		// one line is printed and the loop goes on.
		while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
			System.out.println("> " + line);
			try {
				game.handle(line);
			} catch (RuntimeException exception) {
				System.out.println("[error] " + exception.getMessage());
			}
		}
		game.server.stopServer();
	}
}
