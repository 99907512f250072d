/*
 * Fixed set of origins; every BeanDefinition must carry one of them.
 */
package tgen.domain.framework;

/** 빈 정의 출처. */
public enum BeanSource {
    XML, COMPONENT_SCAN, JAVA_CONFIG, BOOT_AUTO
}
