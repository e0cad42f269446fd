package cn.draravik.validatedGroup;

/**
 * Validation group of the update checks.
 */
public interface UpdateGroup {
}
