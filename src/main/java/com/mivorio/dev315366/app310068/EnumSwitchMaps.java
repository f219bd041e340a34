/*
 * Holds lookup tables that turn PlaylistStatus, PlaybackState and RepeatMode constants into small
 * case numbers, indexed by ordinal, so code can switch on an int. The listed constants get 1, 2, 3
 * (and 4) in the order shown; unlisted ones stay 0. Each assignment catches NoSuchFieldError on
 * its own, so a constant that is missing at run time leaves its slot 0 instead of stopping class
 * initialization.
 */
package com.mivorio.dev315366.app310068;

final class EnumSwitchMaps {
  static final int[] mappings;
  static final int[] mappings1;
  static final int[] mappings2;

  static {
    mappings = new int[PlaylistStatus.values().length];
    try {
      mappings[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    mappings1 = new int[PlaybackState.values().length];
    try {
      mappings1[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings1[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings1[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings1[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }

    mappings2 = new int[RepeatMode.values().length];
    try {
      mappings2[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings2[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      mappings2[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
