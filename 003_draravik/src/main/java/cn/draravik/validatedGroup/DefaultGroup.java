package cn.draravik.validatedGroup;

/**
 * Validation group of the create checks.
 */
public interface DefaultGroup {
}
