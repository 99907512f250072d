/*
 * Keeps an immutable snapshot of scanned bean definitions and answers questions about it, so
 * callers never search the raw list themselves. Yes/no answers are three-valued: a match always
 * gives YES, while a miss gives NO only when completeness is COMPLETE and UNKNOWN otherwise.
 * Single-result lookups give Ok for exactly one candidate, NotFound for none, and Unresolved with
 * a WARN diagnostic and every candidate id for two or more. Type lookups go through one shared
 * matching rule that only sees beans whose class resolved to a ClassTypeRef.
 */
package tgen.domain.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.Tri;

/**
 * 스캔된 빈 전부. 해석 연산은 여기에만 둔다. 불완전하면
 * 단정 실패 시 NO 를 내지 않고 UNKNOWN. 빈이 둘이상이면 Unresolved.
 */
public final class BeanCatalog {

    private final List<BeanDefinition> beans;
    /**
     * Decides whether a miss means NO or UNKNOWN in both isBean and hasTransactionManager.
     */
    private final Analyzed.Completeness completeness;
    /**
     * True only when the scan confirmed a transaction manager; false means "not confirmed", and
     * hasTransactionManager() turns it into NO or UNKNOWN by completeness.
     */
    private final boolean hasTransactionManager;
    /**
     * DataSource candidates supplied apart from beans; dataSourceBean() reads only this list and
     * never searches beans.
     */
    private final List<BeanDefinition> dataSourceBeans;

    private BeanCatalog(List<BeanDefinition> beans, Analyzed.Completeness completeness,
                        boolean hasTransactionManager, List<BeanDefinition> dataSourceBeans) {
        // The ArrayList copy means later changes to the caller's list do not reach the catalog,
        // and the unmodifiable wrapper stops callers of beans() from changing it.
        this.beans = Collections.unmodifiableList(new ArrayList<BeanDefinition>(beans));
        this.completeness = completeness;
        this.hasTransactionManager = hasTransactionManager;
        this.dataSourceBeans = Collections.unmodifiableList(new ArrayList<BeanDefinition>(dataSourceBeans));
    }

    public static BeanCatalog of(List<BeanDefinition> beans, Analyzed.Completeness completeness,
                                 boolean hasTransactionManager, List<BeanDefinition> dataSourceBeans) {
        // The constructor is private, so every catalog passes these checks. Null lists and null
        // elements are rejected here so that lookups never meet a null bean.
        if (beans == null) {
            throw new IllegalArgumentException("beans 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (BeanDefinition b : beans) {
            if (b == null) {
                throw new IllegalArgumentException("beans 에 null 원소가 있다");
            }
        }
        if (completeness == null) {
            throw new IllegalArgumentException("completeness 는 null 일 수 없다");
        }
        if (dataSourceBeans == null) {
            throw new IllegalArgumentException("dataSourceBeans 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (BeanDefinition b : dataSourceBeans) {
            if (b == null) {
                throw new IllegalArgumentException("dataSourceBeans 에 null 원소가 있다");
            }
        }
        return new BeanCatalog(beans, completeness, hasTransactionManager, dataSourceBeans);
    }

    public List<BeanDefinition> beans() {
        return beans;
    }

    public Analyzed.Completeness completeness() {
        return completeness;
    }

    /**
     * 해당 타입이 빈인가. COMPLETE 면 미등록=NO, 그 밖이면 미등록=UNKNOWN,
     * 등록됐으면 항상 YES.
     */
    public Tri isBean(QualifiedName type) {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        // Stops at the first match. Example: with no match, COMPLETE gives NO, and any other
        // completeness gives UNKNOWN, because an unscanned bean may still exist.
        for (BeanDefinition b : beans) {
            if (beanClassEquals(b, type)) {
                return Tri.YES;
            }
        }
        return completeness == Analyzed.Completeness.COMPLETE ? Tri.NO : Tri.UNKNOWN;
    }

    /** 해당 타입의 빈 id 가 유일하면 그 id. 둘이상이면 Unresolved. 없으면 NotFound. */
    public Outcome<String> uniqueBeanId(QualifiedName type) {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        // Gathers every matching id instead of stopping at the first one, so the ambiguous case
        // can report all candidates.
        List<String> ids = new ArrayList<String>();
        for (BeanDefinition b : beans) {
            if (beanClassEquals(b, type)) {
                ids.add(b.id());
            }
        }
        if (ids.size() == 1) {
            return new Outcome.Ok<String>(ids.get(0));
        }
        if (ids.isEmpty()) {
            return new Outcome.NotFound<String>("bean of " + type.sourceName(),
                    java.util.List.of("beanCatalog"));
        }
        // Reached with two or more ids, for example [a, b]. Both are handed back with the WARN
        // diagnostic so a caller can show the choices instead of picking one.
        Diagnostic why = new Diagnostic(Severity.WARN, ReasonCodes.FW_BEAN_UNKNOWN,
                "타입 " + type.sourceName() + " 의 빈이 둘 이상이라 유일 id 를 정할 수 없다",
                null, type.sourceName(), java.util.List.of());
        return new Outcome.Unresolved<String>(why, ids);
    }

    /** 트랜잭션 매니저 빈 여부. 확인됐으면 YES, 아니면 완전성에 따라 NO/UNKNOWN. */
    public Tri hasTransactionManager() {
        if (hasTransactionManager) {
            return Tri.YES;
        }
        return completeness == Analyzed.Completeness.COMPLETE ? Tri.NO : Tri.UNKNOWN;
    }

    /** DataSource 빈이 유일하면 그 빈. 둘이상이면 Unresolved. 없으면 NotFound. */
    public Outcome<BeanDefinition> dataSourceBean() {
        // Decided only by the size of dataSourceBeans: one gives Ok, zero gives NotFound, and two
        // or more give Unresolved. Completeness plays no part here.
        if (dataSourceBeans.size() == 1) {
            return new Outcome.Ok<BeanDefinition>(dataSourceBeans.get(0));
        }
        if (dataSourceBeans.isEmpty()) {
            return new Outcome.NotFound<BeanDefinition>("DataSource bean", java.util.List.of("beanCatalog"));
        }
        List<String> ids = new ArrayList<String>();
        for (BeanDefinition b : dataSourceBeans) {
            ids.add(b.id());
        }
        Diagnostic why = new Diagnostic(Severity.WARN, ReasonCodes.DB_DATASOURCE_BEAN_AMBIGUOUS,
                "DataSource 빈이 둘 이상이라 하나를 정할 수 없다",
                null, "", java.util.List.of());
        return new Outcome.Unresolved<BeanDefinition>(why, ids);
    }

    /**
     * Matches only when beanClass is Ok and holds a ClassTypeRef whose name equals type.
     * Unresolved bean classes and other TypeRef kinds never match.
     */
    private static boolean beanClassEquals(BeanDefinition bean, QualifiedName type) {
        Outcome<TypeRef> bc = bean.beanClass();
        if (bc instanceof Outcome.Ok) {
            TypeRef t = ((Outcome.Ok<TypeRef>) bc).value();
            if (t instanceof ClassTypeRef) {
                return ((ClassTypeRef) t).name().equals(type);
            }
        }
        return false;
    }
}
