package tgen.algo.synth;

import java.util.Set;

import tgen.domain.common.QualifiedName;

/** SKELETON — to be written. */
public final class NamingStrategy {
    public QualifiedName testClassName(QualifiedName target) {
        throw new UnsupportedOperationException("TODO");
    }

    public String testMethodName(String simpleName, Set<String> used) {
        throw new UnsupportedOperationException("TODO");
    }
}
