/*
 * MetadataTask fulfils this through AsyncTask.cancel, so a screen can cancel a load without
 * knowing its type.
 */
package com.mivorio.dev295341.app289377;

/**
 * a running track-info task as the screens keep it: they only ever cancel it (AsyncTask's own
 * cancel(boolean) implements this)
 */
public interface InfoTask {
    public boolean cancel(boolean mayInterruptIfRunning);
}
