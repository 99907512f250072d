/*
 * Lists the direct child expressions of a node, so callers can walk an expression tree one level
 * at a time. Each call builds a new ArrayList that the caller owns, and the children appear in a
 * fixed order for each node type.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.body.ArrayAccessExpr;
import tgen.domain.body.ArrayInitExpr;
import tgen.domain.body.AssignExpr;
import tgen.domain.body.BinaryExpr;
import tgen.domain.body.CastExpr;
import tgen.domain.body.ConditionalExpr;
import tgen.domain.body.ExprNode;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.InstanceOfExpr;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.body.NewExpr;
import tgen.domain.body.UnaryExpr;

/** ExprNode 자식 열거 헬퍼. */
final class Expressions {
  private Expressions() {}

  /** 표현식의 직계 자식 (리프는 빈 목록). */
  static List<ExprNode> childrenOf(ExprNode e) {
    List<ExprNode> out = new ArrayList<>();
    if (e instanceof BinaryExpr b) {
      out.add(b.left());
      out.add(b.right());
    } else if (e instanceof UnaryExpr u) {
      out.add(u.operand());
    } else if (e instanceof ConditionalExpr c) {
      out.add(c.condition());
      out.add(c.whenTrue());
      out.add(c.whenFalse());
    } else if (e instanceof MethodCallExpr m) {
      // A call without an explicit target contributes only its arguments; when a target is
      // present, it comes before the arguments.
      m.target().ifPresent(out::add);
      out.addAll(m.arguments());
    } else if (e instanceof FieldAccessExpr f) {
      out.add(f.target());
    } else if (e instanceof InstanceOfExpr io) {
      out.add(io.operand());
    } else if (e instanceof AssignExpr a) {
      out.add(a.target());
      out.add(a.value());
    } else if (e instanceof CastExpr ca) {
      out.add(ca.operand());
    } else if (e instanceof NewExpr n) {
      // A NewExpr contributes only its argument list, in the given order.
      out.addAll(n.arguments());
    } else if (e instanceof ArrayAccessExpr aa) {
      out.add(aa.array());
      out.add(aa.index());
    } else if (e instanceof ArrayInitExpr ai) {
      // An array initializer with no elements yields an empty list, the same result as a leaf.
      out.addAll(ai.elements());
    }
    // 그 외 노드는 리프로 본다.
    return out;
  }
}
