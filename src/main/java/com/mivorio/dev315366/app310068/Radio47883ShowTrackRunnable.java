/*
 * Opens the track-info dialog (id 2) showing only the item's title and description, after
 * dismissing the loading dialog and clearing the pending item and task. Artist, album, year and
 * stream text are blanked, so nothing from an earlier lookup remains.
 */
package com.mivorio.dev315366.app310068;

final class Radio47883ShowTrackRunnable implements Runnable {
    final Radio47883 radio;
    final AudioItem item;

    Radio47883ShowTrackRunnable(Radio47883 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        //Dismiss the loading dialog
        radio.removeDialog(3);
        Radio47883.clearPendingTrackInfoItem(radio);
        Radio47883.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio47883.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
