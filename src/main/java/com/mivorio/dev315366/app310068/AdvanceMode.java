package com.mivorio.dev315366.app310068;

/**
 * Why a playlist moves to another track: the user asked (MANUAL) or a track ended (AUTOMATIC).
 * With RepeatMode.ONE_TRACK only an AUTOMATIC move stays on the same track.
 */
public enum AdvanceMode {
	AUTOMATIC,
	MANUAL
}
