package com.mivorio.dev315366.app310068;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset, given as its AssetFileDescriptor, and hands them to the listener.
 * The task closes the descriptor.
 */
final class AssetTrackInfoTask extends AsyncLoader {
    private final TrackInfoListener listener;

    AssetTrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * An unreadable file gives null.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        AssetFileDescriptor descriptor = (AssetFileDescriptor) params[0];
        try (descriptor; MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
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
