/*
 * Static lookup tables that map the ordinal of each constant of three enums to a case number
 * starting at 1, for switches over PlaylistStatus, PlaybackState and RepeatMode. Each table is
 * sized by its enum's values().length, so any constant not listed keeps slot value 0. Every
 * assignment catches NoSuchFieldError, so a constant missing from the loaded enum leaves its slot
 * at 0 rather than failing class initialization.
 */
package com.mivorio.dev295341.app289377;

final class EnumSwitchMaps
{
    /**
     * Indexed by PlaylistStatus ordinals despite its name: ERROR_SAVING maps to 1, ERROR_LOADING
     * to 2 and ERROR_EXPANDING to 3.
     */
    static final int $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[];
    static
    {
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex) { }
        // Sizing by values().length keeps every ordinal used below within the array bounds; for
        // example, Paused maps to 4.
        $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ex) { }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex) { }
    }
}
