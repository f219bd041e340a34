package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;

/**
 * A background track info lookup that a station screen keeps while dialog 3 shows, so that it
 * can cancel it.
 */
abstract class AsyncLoader extends AsyncTask {
}
