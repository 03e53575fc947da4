// The stand-in host: the example that does the loader's and the game's part, and no more, so that
// the mod's entry classes run here. It starts the mod as the named loader would, joins a world with
// one other player on an integrated server, runs client ticks, prints what it can read back, and
// leaves. Usage: host.Start fabric|neoforge [game directory]
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Start {
    /** The game directory; each loader's config folder is its "config". */
    public static Path gameDir = Path.of("").toAbsolutePath();
    public static MinecraftServer server;
    /** The local player and the other player, as the server holds them. */
    public static ServerPlayer local;
    public static ServerPlayer other;
    private static boolean fabric;

    private Start() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !List.of("fabric", "neoforge").contains(args[0])) {
            System.out.println("Usage: host.Start fabric|neoforge [game directory]");
            return;
        }
        launch(args[0], Path.of(args.length > 1 ? args[1] : ""));
        join();
        for (int i = 0; i < 40 && Minecraft.getInstance().isRunning(); i++) {
            tick();
        }
        Object library = call(Class.forName("dev.lanravio.client.MyaClient"), "library");
        System.out.println("Library: " + call(library, "ids"));
        System.out.println("Local player's trigger: "
                + call(Class.forName("dev.lanravio.client.Animator"), "triggerOf", Minecraft.getInstance().player));
        System.out.println("Server holds the local profile: "
                + call(Class.forName("dev.lanravio.net.ServerRelay"), "hasProfile", local.getUUID()));
        leave();
    }

    /** Starts the client on the loader named, in the game directory given, before any world. */
    public static Minecraft launch(String loader, Path directory) throws Exception {
        gameDir = directory.toAbsolutePath();
        fabric = loader.equals("fabric");
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        if (fabric) {
            startFabric();
        } else {
            startNeoForge();
        }
        return minecraft;
    }

    /** Fabric: the entry points that fabric.mod.json names, main ones first, then client ones. */
    private static void startFabric() throws Exception {
        JsonObject entrypoints;
        try (Reader in = new InputStreamReader(Start.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    /**
     * NeoForge: every @Mod class beside META-INF/neoforge.mods.toml, constructed with one mod bus,
     * those for both sides before the client's; then the mod bus's registration events.
     */
    private static void startNeoForge() throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> mods = new ArrayList<>();
        for (Path file : classFiles()) {
            String name = file.toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, false, Start.class.getClassLoader());
            if (type.isAnnotationPresent(Mod.class)) {
                mods.add(type);
            }
        }
        mods.sort(Comparator.comparingInt(type -> -type.getAnnotation(Mod.class).dist().length));
        for (Class<?> mod : mods) {
            mod.getConstructor(IEventBus.class).newInstance(modBus);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
    }

    /** The class files of the folder or jar that holds META-INF/neoforge.mods.toml, relative to it. */
    private static List<Path> classFiles() throws IOException, URISyntaxException {
        URI metadata = Start.class.getResource("/META-INF/neoforge.mods.toml").toURI();
        if (metadata.getScheme().equals("jar")) {
            FileSystems.newFileSystem(metadata, Map.of());
        }
        Path root = Path.of(metadata).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(file -> file.toString().endsWith(".class")).map(root::relativize).toList();
        }
    }

    /**
     * As the game does on opening a world: the integrated server with a player for this client and
     * one other, the client's level with both, then the loader's join events.
     */
    public static void join() {
        Minecraft minecraft = Minecraft.getInstance();
        server = new MinecraftServer();
        local = new ServerPlayer(server.overworld(), 1, UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)));
        other = new ServerPlayer(server.overworld(), 2, UUID.nameUUIDFromBytes("OfflinePlayer:Other".getBytes(StandardCharsets.UTF_8)));
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(local.getId(), local.getUUID(), new ClientPacketListener(local));
        minecraft.level.players().add(minecraft.player);
        minecraft.level.players().add(new RemotePlayer(other.getId(), other.getUUID()));
        for (ServerPlayer player : List.of(local, other)) {
            server.getPlayerList().getPlayers().add(player);
            if (fabric) {
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection::send, server);
            } else {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
        }
        ClientPacketListener connection = minecraft.getConnection();
        if (fabric) {
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection::send, minecraft);
        } else {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }
    }

    /** One client tick, then the loader's end-of-tick event, then one frame. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.tick();
        if (fabric) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        } else {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        minecraft.render(0.0F);
    }

    /** As the game does on leaving: the client disconnects, each player logs out, the server stops. */
    public static void leave() {
        Minecraft minecraft = Minecraft.getInstance();
        if (fabric) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
        } else {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        minecraft.player = null;
        minecraft.level = null;
        for (ServerPlayer player : List.of(local, other)) {
            if (fabric) {
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
            } else {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            }
            server.getPlayerList().getPlayers().remove(player);
        }
        server.halt(false);
        if (fabric) {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        } else {
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        }
    }

    /** A public static method of a class, or a public method of an object, by name. */
    private static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target instanceof Class<?> ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
