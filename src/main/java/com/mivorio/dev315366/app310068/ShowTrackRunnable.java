/*
 * Opens Radio47881's track-info dialog (id 2) with only the item's title and description, after
 * dismissing the loading dialog and clearing the pending request and task. The other fields are
 * blanked, so earlier lookups leave nothing behind.
 */
package com.mivorio.dev315366.app310068;

final class ShowTrackRunnable implements Runnable {
    final Radio47881 radio;
    final AudioItem item;

    ShowTrackRunnable(Radio47881 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        //dismiss the loading dialog
        radio.removeDialog(3);
        radio.gettingTrackInfo = null;
        radio.loadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
