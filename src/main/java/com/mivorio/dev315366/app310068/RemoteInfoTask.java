package com.mivorio.dev315366.app310068;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file, given as its URL, and hands them to the listener.
 */
final class RemoteInfoTask extends AsyncLoader {
    private final TrackInfoListener listener;

    RemoteInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * An unreachable or unreadable file gives null.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource((String) params[0], new HashMap());
            return new TrackInfo(retriever);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.listener.onTrackInfo((TrackInfo) result);
    }
}
