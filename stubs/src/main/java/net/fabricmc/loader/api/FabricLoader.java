// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath for mod ids and
// entrypoints, instantiates entrypoint classes, and keeps the game dir (settable) with its config dir.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> modIds = new LinkedHashSet<>();
    private final Map<String, List<String>> entrypointClasses = new HashMap<>();
    private final Map<String, Object> instances = new HashMap<>();
    private Path gameDir = Path.of("run");
    private boolean launched;

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(files)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    readModJson(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read fabric.mod.json files", exception);
        }
    }

    private void readModJson(JsonObject json) {
        modIds.add(json.get("id").getAsString());
        if (!json.has("entrypoints")) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                // An object entry's adapter field is ignored and its value is taken as a plain
                // class name.
                String className = element.isJsonObject()
                        ? element.getAsJsonObject().get("value").getAsString()
                        : element.getAsString();
                entrypointClasses.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).add(className);
            }
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : entrypointClasses.getOrDefault(key, List.of())) {
            Object instance = instances.computeIfAbsent(className, FabricLoader::instantiate);
            result.add(type.cast(instance));
        }
        return result;
    }

    private static Object instantiate(String className) {
        try {
            // Entrypoints are made only through a no-argument constructor, whereas Fabric Loader's
            // default adapter also accepts Class::field and Class::method references, which fail
            // here.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create entrypoint " + className, exception);
        }
    }

    // The game's start: runs every mod's "main" entrypoints, then its "client" ones on a client, once per JVM.
    public synchronized void launch(Path gameDir, boolean client) {
        if (launched) {
            throw new IllegalStateException("The game is already launched");
        }
        launched = true;
        this.gameDir = gameDir;
        getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        if (client) {
            getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
    }

    public boolean isModLoaded(String id) {
        // Only ids read from fabric.mod.json files count, so built-in ids such as minecraft or
        // java, which Fabric Loader reports as loaded, give false unless a file names them.
        return modIds.contains(id);
    }

    public Set<String> getModIds() {
        return Collections.unmodifiableSet(modIds);
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
