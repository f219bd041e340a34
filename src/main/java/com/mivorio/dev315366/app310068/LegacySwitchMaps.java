/*
 * Builds three static int tables indexed by enum ordinal, one each for PlaylistStatus,
 * PlaybackState and RepeatMode. Each listed constant gets a case number 1, 2, 3 and so on, in
 * listing order. A switch on the looked-up int can then branch by constant without depending on
 * the ordinals themselves. Slots for constants that are not listed keep the default 0.
 */
package com.mivorio.dev315366.app310068;

final class LegacySwitchMaps {
    /**
     * Sized by values().length so that every constant has a slot; for example, ERROR_LOADING's
     * slot ends up holding 2.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app310068$PlaylistStatus = new int[PlaylistStatus
            .values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app310068$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app310068$RepeatMode;

    static {
        // If a listed constant is absent from the enum at runtime, the NoSuchFieldError is
        // swallowed. Only that slot stays 0, and the later entries are still filled.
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
        // Allocated inside the static block, after the PlaylistStatus entries, rather than at its
        // declaration like the first table.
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
        // Filled the same way, so a lookup for any RepeatMode constant beyond the three listed
        // reads 0.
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
    }
}
