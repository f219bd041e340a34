package com.mivorio.dev315366.app310068;

/**
 * The state of a playlist file read or write, or of a playlist expansion.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	CANCELLED,
	FAILED
}
