/*
 * Three states a dimension contribution can report; DimensionContribution.notApplicable uses
 * NOT_APPLICABLE.
 */
package tgen.spi;

/** 기여 상태. */
public enum ContributionStatus {
    CONTRIBUTED,
    NOT_ANALYZED,
    NOT_APPLICABLE
}
