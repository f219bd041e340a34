/*
 * A single-method callback that returns two raw lists, activities and history, together.
 */
package com.mivorio.dev315366.app310068;

import java.util.List;

public interface ResultsCallback
{
	public abstract void onResults(List activities, List history);
}
