/*
 * Constants run in lifecycle order, from waiting through running to one of three end outcomes.
 */
package com.mivorio.dev295341.app289377;

/**
 * State of a PlaylistFile or PlaylistExpander job: PENDING, then RUNNING, then FINISHED, FAILED or
 * CANCELLED. CANCELLED may be written from another thread to stop a running job.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
