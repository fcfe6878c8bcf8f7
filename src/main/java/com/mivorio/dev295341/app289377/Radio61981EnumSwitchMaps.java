/*
 * Builds ordinal-indexed arrays holding the case number of each listed constant, counted from 1.
 * Any constant not listed keeps 0. Array sizes follow values().length, so every ordinal is in
 * range. A separate try around each store means a constant absent at run time costs only its own
 * entry rather than the whole initializer. Example: repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()]
 * becomes 3.
 */
package com.mivorio.dev295341.app289377;

// Maps enum constants to the case indices used by switch statements
final class Radio61981EnumSwitchMaps
{
  static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
  static final int[] playbackStateMap;
  static final int[] repeatModeMap;

  static
  {
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    playbackStateMap = new int[PlaybackState.values().length];
    try
    {
      playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    repeatModeMap = new int[RepeatMode.values().length];
    try
    {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
