/*
 * Fills three lookup tables once, when the class loads. Each table is sized by its enum's values()
 * count and indexed by ordinal. The constants get the numbers 1 to n in the order listed: the
 * three playlist error statuses, the four playback states, then the three repeat modes. Any
 * ordinal that is not listed keeps the default value 0.
 */
package com.mivorio.dev315366.app310068;

/**
 * Tables from enum ordinals to case numbers 1..n for switches over PlaylistStatus, PlaybackState
 * and RepeatMode.
 */
final class AltSwitchMaps {
    
    static final int map1[] = new int[PlaylistStatus.values().length];
    static final int map3[];
    static final int map2[];
    
    static {
        // Each store has its own try block. A NoSuchFieldError for one constant leaves only that
        // slot at 0, and the rest of the table still fills.
        try {
            map1[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map1[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map1[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        map3 = new int[PlaybackState.values().length];
        try {
            map3[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map3[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map3[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map3[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        map2 = new int[RepeatMode.values().length];
        try {
            map2[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map2[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            map2[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
