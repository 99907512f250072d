/*
 * Compares a statement's raw construct count with the number of tags actually interpreted, and
 * separately tells whether both are zero.
 */
package tgen.algo.sqlmap;

import tgen.domain.branch.CensusResult;

/** 문장마다 원시 구조 계수와 해석한 태그 개수를 맞춰 본다. */
public final class SqlTagCensusChecker {

    /** 계수 대조 — 일치면 {@link CensusResult#MATCH}, 다르면 {@link CensusResult#MISMATCH}. */
    public CensusResult check(int rawCount, int interpretedCount) {
        // Negative counts are rejected before comparing, while zero is allowed and counts as a
        // match against zero.
        if (rawCount < 0 || interpretedCount < 0) {
            throw new IllegalArgumentException("\uacc4\uc218\ub294 \uc74c\uc218\uc77c \uc218 \uc5c6\ub2e4");
        }
        return rawCount == interpretedCount ? CensusResult.MATCH : CensusResult.MISMATCH;
    }

    /** 원시 계수와 해석 개수가 둘 다 0 인지. */
    public boolean isGenuinelyZero(int rawCount, int interpretedCount) {
        return rawCount == 0 && interpretedCount == 0;
    }
}
