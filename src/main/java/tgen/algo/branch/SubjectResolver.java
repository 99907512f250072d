package tgen.algo.branch;

import tgen.domain.body.ExprNode;
import tgen.domain.branch.InputPath;
import tgen.domain.common.Outcome;

/**
 * expression -> InputPath.
 */
public interface SubjectResolver {

    /** 식이 입력(또는 그 구조 필드)을 참조하는 경로로 해석되면 Ok. */
    Outcome<InputPath> resolve(ExprNode expr);
}
