/*
 * Holds the mutable per-statement state that one walk threads through the interpretation. It hands
 * out branch and chain numbers, collects branch points, and records the interpreted tag count and
 * whether any tag was opaque.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;

/** 문장 하나를 걷는 동안의 상태 — 주인(BranchOwner), 누적 분기점, 분기점 순번, 사슬 번호,
 *  해석한 태그 수, 불투명 태그 여부. */
final class SqlWalk {

    private final BranchOwner owner;
    private final List<BranchPoint> points = new ArrayList<>();
    /**
     * This counter is post-incremented starting from 1, so the first BranchId has sequence 1 and
     * ids stay unique per owner within one walk.
     */
    private int nextSeq = 1;                 // 분기점 순번 — BranchId
    private int interpretedTagCount = 0;     // 해석한 동적 태그 개수
    private boolean anyOpaque = false;
    private int chainCounter = 0;

    SqlWalk(BranchOwner owner) { this.owner = owner; }

    BranchOwner owner() { return owner; }

    BranchId newBranchId() { return new BranchId(owner, nextSeq++); }

    /** 새 사슬 번호 — 1부터 차례로 늘어난다. */
    int newChainId() { return ++chainCounter; }

    void addPoint(BranchPoint point) { points.add(point); }

    void countTag() { interpretedTagCount++; }

    void markOpaque() { anyOpaque = true; }

    /**
     * Returns the live list, not a copy, so later addPoint calls show up in a list already handed
     * out.
     */
    List<BranchPoint> points() { return points; }

    int interpretedTagCount() { return interpretedTagCount; }

    boolean anyOpaque() { return anyOpaque; }
}
