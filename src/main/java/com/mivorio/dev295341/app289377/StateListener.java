package com.mivorio.dev295341.app289377;

/**
 * declares no methods; MediaPlayerWrapper holds one as stateListener
 */
public interface StateListener
{
}
