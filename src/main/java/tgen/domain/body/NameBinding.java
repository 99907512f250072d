/*
 * Lists the five outcomes of resolving a name as a sealed hierarchy, so a pattern switch over
 * NameBinding can cover every case without a default. Each record checks only its own fields. A
 * variant points to its target by index, id or qualified name instead of holding the target
 * object.
 */
package tgen.domain.body;

import tgen.domain.common.QualifiedName;
import tgen.domain.common.Tri;

/**
 * 이름 식의 해소 결과 — 파라미터/지역/필드/타입/미결.
 */
public sealed interface NameBinding
        permits NameBinding.Param, NameBinding.Local, NameBinding.Field,
                NameBinding.TypeName, NameBinding.Unbound {

    /** 파라미터 참조. @param index 파라미터 위치(0부터) */
    record Param(int index) implements NameBinding {
        /**
         * Index 0 is the first parameter. The index is not checked against the method's parameter
         * count.
         */
        public Param {
            if (index < 0) throw new IllegalArgumentException("index 는 0 이상이어야 한다: " + index);
        }
    }

    /** 지역 변수 참조. @param id {@link LocalVar#id} (본문 안에서 유일) */
    record Local(int id) implements NameBinding {
        /**
         * Only the sign is checked. Whether a LocalVar with this id exists in the body's locals is
         * not verified here.
         */
        public Local {
            if (id < 0) throw new IllegalArgumentException("id 는 0 이상이어야 한다: " + id);
        }
    }

    /**
     * 필드 참조.
     *
     * @param owner 소유 타입의 정규 이름
     * @param name 필드 이름
     * @param isStatic 정적 여부 — 모르면 {@link Tri#UNKNOWN}
     */
    record Field(QualifiedName owner, String name, Tri isStatic) implements NameBinding {
        /**
         * Unknown staticness is carried as Tri.UNKNOWN, so isStatic is never null. An empty field
         * name is refused just as in the other name-carrying variants.
         */
        public Field {
            if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("name 은 비어 있을 수 없다");
            }
            if (isStatic == null) {
                throw new IllegalArgumentException("isStatic 은 null 일 수 없다(모르면 Tri.UNKNOWN)");
            }
        }
    }

    /** 타입 이름 자신. */
    record TypeName(QualifiedName name) implements NameBinding {
        public TypeName {
            if (name == null) throw new IllegalArgumentException("name 은 null 일 수 없다");
        }
    }

    /** 미결 — 이름만 있고 해소된 정체가 없다. */
    record Unbound(String name) implements NameBinding {
        /**
         * Keeps the written name so that an unresolved use still carries its text. An empty name
         * is refused.
         */
        public Unbound {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("name 은 비어 있을 수 없다");
            }
        }
    }
}
