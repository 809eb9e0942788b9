package zensania.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import host.ExampleHost;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The config is static, so every test shares one mod, started once by the example host on a temporary game
 * directory. As a test extension, it starts the mod before a test class and puts the file back after each test.
 */
final class StartedMod implements BeforeAllCallback, AfterEachCallback {
    private static String startLogs;
    private static byte[] original;

    @Override
    public void beforeAll(ExtensionContext context) {
        start();
    }

    @Override
    public void afterEach(ExtensionContext context) throws IOException {
        Files.write(ZensaNiaServerConfig.configPath(), original);
        assertTrue(ZensaNiaServerConfig.reloadFromDisk());
    }

    static synchronized String start() {
        if (startLogs == null) {
            try {
                Path gameDir = Files.createTempDirectory("zensania-game");
                startLogs = logsDuring(() -> ExampleHost.start(gameDir));
                original = Files.readAllBytes(ZensaNiaServerConfig.configPath());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return startLogs;
    }

    /**
     * Sets each dotted path to the value after it in the file on disk, as a user's edit would.
     */
    static void edit(Object... pathsAndValues) {
        CommentedFileConfig file = CommentedFileConfig.builder(ZensaNiaServerConfig.configPath(), TomlFormat.instance()).sync().build();
        file.load();
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            file.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        file.save();
        file.close();
    }

    static void reloadWith(Object... pathsAndValues) {
        edit(pathsAndValues);
        assertTrue(ZensaNiaServerConfig.reloadFromDisk());
    }

    static String logsDuring(Runnable action) {
        PrintStream console = System.err;
        ByteArrayOutputStream logs = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logs, true));
        try {
            action.run();
        } finally {
            System.setErr(console);
        }
        console.print(logs);
        return logs.toString();
    }
}
