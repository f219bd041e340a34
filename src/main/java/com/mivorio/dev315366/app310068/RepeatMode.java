package com.mivorio.dev315366.app310068;

/**
 * What happens at the end of a track or of the playlist.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
