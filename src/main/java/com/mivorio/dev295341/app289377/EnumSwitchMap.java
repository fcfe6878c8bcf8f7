/*
 * Holds lookup tables that map enum ordinals to fixed case numbers for switches over
 * PlaylistStatus, PlaybackState and RepeatMode. Each table is sized by values().length, so any
 * constant not listed keeps 0 and matches no numbered case.
 */
package com.mivorio.dev295341.app289377;

final class EnumSwitchMap {
   /**
    * Indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
    * ERROR_EXPANDING to 3.
    */
   static final int[] $SwitchMap$com$mivorio$dev295341$app289377$ErrorType = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode;

   static {
      try {
         // Each entry has its own try, so a constant missing at run time (NoSuchFieldError) leaves
         // only that slot at 0 and the other slots are still filled.
         $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      // Example: PlaybackState.Paused maps to 4, so a switch reads this table at Paused.ordinal()
      // and goes to case 4.
      $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev295341$app289377$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
