/*
 * Reads historical-record elements from the model's private XML file into HistoricalRecord
 * objects, puts them at the head of the model's shared list under its instance lock, prunes it,
 * then posts a listener call to the model's handler. A missing file returns at once, with nothing
 * added and no notification. Any parse or number error throws away every record read so far,
 * though the empty result is still merged and announced.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a ChooserModel's history file on the history executor. The records read are older than any
 * made since, so they go in front; the listener then hears of them on the model's handler.
 */
final class HistoryLoader implements Runnable {
  /**
   * Element and attribute names that HistorySaver also writes, so the two files agree on format.
   */
  static final String TAG_RECORDS = "historical-records";
  static final String TAG_RECORD = "historical-record";
  static final String ATTRIBUTE_ACTIVITY = "activity";
  static final String ATTRIBUTE_TIME = "time";
  static final String ATTRIBUTE_WEIGHT = "weight";

  private final ChooserModel model;

  HistoryLoader(ChooserModel model) {
    this.model = model;
  }

  @Override
  public void run() {
    FileInputStream in;
    try {
      in = model.context.openFileInput(model.historyFileName);
    } catch (FileNotFoundException e) {
      return;
    }
    List records = new ArrayList();
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, "UTF-8");
      // Only start tags named historical-record are read; the wrapper element and any other tag
      // are passed over.
      for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
        if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
          ComponentName activity = ComponentName.unflattenFromString(
              parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY));
          // unflattenFromString gives null for a malformed activity string, so that record is
          // dropped and reading goes on.
          if (activity != null) {
            // A missing or non-numeric time or weight throws here, and the catch below then
            // empties the whole list.
            records.add(new HistoricalRecord(activity,
                Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
                Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
          }
        }
      }
    } catch (Exception e) {
      // A damaged file gives no history.
      records.clear();
    } finally {
      try {
        in.close();
      } catch (IOException ignore) {
      }
    }
    // Index 0 places file records before any added since; pruning inside the same lock means no
    // other lock holder sees the unpruned list.
    synchronized (model.instanceLock) {
      model.historyRecords.addAll(0, records);
      model.pruneHistory();
    }
    // The listener is called on the handler's thread, not the thread that read the file.
    model.handler.post(new Runnable() {
      @Override
      public void run() {
        model.notifyListener();
      }
    });
  }
}
