/*
 * Builds six static int tables indexed by enum ordinal. The three $SwitchMap arrays, along with
 * map1, map3 and map2, hold case numbers for PlaylistStatus, PlaybackState and RepeatMode. Each
 * listed constant maps to 1, 2, 3 and so on in listing order, and any constant not listed keeps 0.
 * Each enum's two tables end up with identical entries, and all of them are complete once class
 * initialisation finishes.
 */
package com.mivorio.dev315366.app310068;

final class SwitchMaps {
    /**
     * Allocated at its declaration, so it exists before the static block writes into it; for
     * example, ERROR_EXPANDING's slot ends up holding 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app310068$PlaylistStatus = new int[PlaylistStatus
            .values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app310068$RepeatMode;
    /**
     * Has the same layout as the PlaylistStatus $SwitchMap table but is a separate array, so
     * writing one never changes the other.
     */
    static final int map1[] = new int[PlaylistStatus.values().length];
    /**
     * map3 holds the PlaybackState numbers and map2 the RepeatMode numbers. Both are assigned in
     * the static block, with map3 filled first.
     */
    static final int map3[];
    static final int map2[];

    static {
        // A constant absent at runtime raises NoSuchFieldError, which is swallowed. Only that slot
        // stays 0, and the later entries still fill.
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        // For example, once Paused is filled below, a lookup at Paused.ordinal() yields 4, while
        // any PlaybackState constant beyond the four listed yields 0.
        $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState[PlaybackState.Preparing
                    .ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState[PlaybackState.Stopped
                    .ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState[PlaybackState.Playing
                    .ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState[PlaybackState.Paused
                    .ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        $SwitchMap$com$mivorio$dev315366$app310068$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310068$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
            // Empty catch-block
        }
        // A second copy of the PlaylistStatus numbers, so a switch reading either table branches
        // the same way.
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
        // The PlaybackState copy, built only after all three $SwitchMap tables are filled and
        // matching its table entry for entry.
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
        // The RepeatMode copy, with the same guard against missing constants as every other entry.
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
