package tgen.algo.resolve;

import tgen.domain.code.ProjectModel;

/** SKELETON — to be written. */
public final class TargetSelector {
    public Selection select(ProjectModel project, SelectionOptions options, BodyShapeProbe probe) {
        throw new UnsupportedOperationException("TODO");
    }
}
