/*
 * Test helper: writes a small project into a temporary folder and runs tgen on it through
 * RealMain.run, as a user runs the jar, capturing the exit code and both streams.
 */
package tgen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import tgen.cli.RealMain;

public final class TestProjects {

    private TestProjects() {
    }

    /** What one run printed and returned. */
    public record Run(int code, String out, String err) {
        public String all() {
            return out + err;
        }
    }

    /** Writes {@code text} (UTF-8) to {@code dir/rel}, making the folders. */
    public static Path write(Path dir, String rel, String text) {
        try {
            Path p = dir.resolve(rel);
            Files.createDirectories(p.getParent());
            Files.writeString(p, text, StandardCharsets.UTF_8);
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads {@code dir/rel} as UTF-8. */
    public static String read(Path dir, String rel) {
        try {
            return Files.readString(dir.resolve(rel), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs tgen with {@code args} in {@code workDir}. */
    public static Run run(Path workDir, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        int code = RealMain.run(args, new PrintStream(out, true, StandardCharsets.UTF_8),
                new PrintStream(err, true, StandardCharsets.UTF_8), workDir);
        return new Run(code, out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    }

    /** Loads {@code configFile} in {@code workDir} with {@code key=value} overrides as a run does, for driving one stage. */
    public static tgen.domain.config.GeneratorConfig config(Path workDir, String configFile, String... overrides) {
        tgen.bootstrap.ConfigLoadResult r = new tgen.bootstrap.ApplicationAssembler().assembleConfigLoader()
                .load(new tgen.cli.RunRequest(java.util.List.of(configFile), java.util.Optional.empty(),
                        java.util.List.of(overrides)), workDir);
        return r.config().orElseThrow(() -> new IllegalStateException(r.diagnostics().toString()));
    }

    /** Runs an external command (such as {@code python3 -m json.tool f}), both streams in {@code out}. */
    public static Run exec(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new Run(p.waitFor(), out, "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
