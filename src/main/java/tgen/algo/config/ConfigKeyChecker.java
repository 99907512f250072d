package tgen.algo.config;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.domain.config.RawConfig;

/** SKELETON — to be written. */
public final class ConfigKeyChecker {
    public ConfigKeyChecker(ConfigKeyCatalog catalog) {
    }

    public List<Diagnostic> check(RawConfig merged, boolean lenient) {
        return List.of();
    }
}
