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
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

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

    /** javac over {@code sources} into {@code into} (made if missing); its messages, empty when it compiled. */
    public static String javac(Path into, String classpath, List<Path> sources) {
        List<String> args = new ArrayList<>(List.of("-d", into.toString(), "-encoding", "UTF-8", "-nowarn"));
        if (!classpath.isEmpty()) {
            args.addAll(List.of("-cp", classpath));
        }
        sources.forEach(p -> args.add(p.toString()));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try {
            Files.createDirectories(into);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int rc = ToolProvider.getSystemJavaCompiler().run(null, err, err, args.toArray(String[]::new));
        return rc == 0 ? "" : err.toString(StandardCharsets.UTF_8);
    }

    /** The .java files under {@code roots}, sorted. */
    public static List<Path> javaFiles(Path... roots) {
        List<Path> out = new ArrayList<>();
        for (Path root : roots) {
            try (Stream<Path> s = Files.walk(root)) {
                s.filter(p -> p.toString().endsWith(".java")).sorted().forEach(out::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
