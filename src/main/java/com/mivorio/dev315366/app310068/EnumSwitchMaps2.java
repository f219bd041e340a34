/*
 * Builds three tables, indexed by enum ordinal, that turn PlaylistStatus, PlaybackState and
 * RepeatMode constants into case numbers counted from 1. Each table is sized to its enum's
 * values() length, so any constant not listed here keeps the default 0 and falls to no numbered
 * case.
 */
package com.mivorio.dev315366.app310068;

// Lookup tables that map enum ordinals to switch case indices
final class EnumSwitchMaps2
{
	static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static
	{
		// Each assignment has its own try, so a NoSuchFieldError for one absent constant skips
		// only that entry and leaves the rest of the table filled.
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
		// For example, PlaybackState.Paused maps to 4 wherever its ordinal falls, and Preparing
		// maps to 1.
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
