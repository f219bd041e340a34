package com.mivorio.dev315366.app310068;

/**
 * How a playlist was put together; the station screens build theirs AUTOMATIC.
 */
public enum LoadMode {
	AUTOMATIC
}
