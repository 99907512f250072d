/*
 * Parses the command-line tokens into a CliParseResult by the grammar printUsage describes:
 * positional config files and -c/--config append in order, -D<key>=<value> overrides, at most one
 * mode flag, the plain flags, and -h/--help and --version, which win over everything else.
 */
package tgen.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** 명령행 해석기. 오류는 메시지 하나씩 모아 ERROR 로 돌려준다. */
public final class CliParser {

    /**
     * 명령행 토큰을 해석한다.
     *
     * @param args 명령행 토큰
     * @return 해석 결과
     */
    public CliParseResult parse(String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("args 는 null 일 수 없다");
        }
        List<String> configFiles = new ArrayList<>();
        List<String> overrides = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Optional<String> formatHint = Optional.empty();
        CliOptions.RunMode mode = null;
        boolean lenient = false;
        boolean noCache = false;
        boolean rebuildCache = false;
        boolean verbose = false;
        boolean quiet = false;
        boolean help = false;
        boolean version = false;

        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            CliOptions.RunMode picked = null;
            switch (a) {
                case "-h", "--help" -> help = true;
                case "--version" -> version = true;
                case "-c", "--config", "--config-format" -> {
                    if (i + 1 >= args.length) {
                        errors.add(a + " 뒤에 값이 없다");
                    } else if (a.equals("--config-format")) {
                        formatHint = Optional.of(args[++i]);
                    } else {
                        configFiles.add(args[++i]);
                    }
                }
                case "--dry-run" -> picked = CliOptions.RunMode.DRY_RUN;
                case "--list-targets" -> picked = CliOptions.RunMode.LIST_TARGETS;
                case "--validate" -> picked = CliOptions.RunMode.VALIDATE_ONLY;
                case "--print-config" -> picked = CliOptions.RunMode.PRINT_CONFIG;
                case "--lenient" -> lenient = true;
                case "--no-cache" -> noCache = true;
                case "--rebuild-cache" -> rebuildCache = true;
                case "-v", "--verbose" -> verbose = true;
                case "-q", "--quiet" -> quiet = true;
                default -> {
                    if (a.startsWith("-D")) {
                        String kv = a.substring(2);
                        int eq = kv.indexOf('=');
                        if (eq <= 0) {
                            errors.add("-D 는 -D<키>=<값> 형식이어야 한다: " + a);
                        } else {
                            overrides.add(kv);
                        }
                    } else if (a.startsWith("-") && a.length() > 1) {
                        errors.add("알 수 없는 옵션: " + a);
                    } else {
                        configFiles.add(a);
                    }
                }
            }
            if (picked != null) {
                if (mode != null && mode != picked) {
                    errors.add("실행 모드는 하나만 줄 수 있다: " + a);
                }
                mode = picked;
            }
        }

        if (help) {
            return new CliParseResult(CliParseResult.Action.HELP, Optional.empty(), List.of());
        }
        if (version) {
            return new CliParseResult(CliParseResult.Action.VERSION, Optional.empty(), List.of());
        }
        if (errors.isEmpty() && configFiles.isEmpty() && overrides.isEmpty()) {
            errors.add("설정 파일이 없다");
        }
        if (!errors.isEmpty()) {
            return new CliParseResult(CliParseResult.Action.ERROR, Optional.empty(), errors);
        }
        CliOptions options = new CliOptions(configFiles, formatHint, overrides,
                mode == null ? CliOptions.RunMode.GENERATE : mode,
                lenient, noCache, rebuildCache, verbose, quiet);
        return new CliParseResult(CliParseResult.Action.RUN, Optional.of(options), List.of());
    }
}
