/*
 * Fills three lookup tables once, when the class loads, each sized to its enum's values(), so that
 * any constant's ordinal is a valid index. Every assignment has its own try, so a constant missing
 * at run time raises NoSuchFieldError, which is caught and leaves that slot at 0. A 0 entry
 * matches no case number, so such a constant falls to the default branch of a switch that uses
 * these tables.
 */
package com.mivorio.dev295341.app289377;

/**
 * Maps enum ordinals to dense case numbers for switches on PlaylistStatus, PlaybackState and
 * RepeatMode.
 */
final class SwitchMaps {

    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2, ERROR_EXPANDING 3,
     * and any other status stays 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev295341$app289377$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode;

    static  {
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // Preparing 1, Stopped 2, Playing 3, Paused 4. For example, Paused reads slot
        // Paused.ordinal() and yields 4.
        $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // OFF 1, ONE_TRACK 2, ALL_TRACKS 3. Any other RepeatMode reads 0.
        $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
