/*
 * The manager's statuses grouped by step: loading, expanding and saving each have an in-progress,
 * a result and an error status, and UNKNOWN stands outside them.
 */
package com.mivorio.dev295341.app289377;

/**
 * Status of a playlist manager. Stored by name() in the manager's shared preferences and sent in
 * the STATUS extra of its broadcasts, so the constant names must not change.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
