/*
 * Copies the model's history under its instance lock, then writes it outside the lock as one UTF-8
 * XML document. Each record becomes a historical-record element with activity, time and weight
 * attributes. An IOException is logged rather than thrown, and the stream is closed on every path.
 */
package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a ChooserModel's history to its file on the history executor, in the form
 * HistoryLoader reads.
 */
final class HistorySaver implements Runnable {
  private final ChooserModel model;

  HistorySaver(ChooserModel model) {
    this.model = model;
  }

  @Override
  public void run() {
    List records;
    synchronized (model.instanceLock) {
      // Copying keeps the lock short and gives the loop a fixed list, while other threads may keep
      // changing the model's list.
      records = new ArrayList(model.historyRecords);
    }
    FileOutputStream out = null;
    try {
      // MODE_PRIVATE replaces the file's contents instead of appending, so each run writes the
      // whole history afresh.
      out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(out, "UTF-8");
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, HistoryLoader.TAG_RECORDS);
      for (int i = 0; i < records.size(); i++) {
        HistoricalRecord record = (HistoricalRecord) records.get(i);
        serializer.startTag(null, HistoryLoader.TAG_RECORD);
        // flattenToString gives the form that HistoryLoader turns back with unflattenFromString.
        serializer.attribute(null, HistoryLoader.ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
        serializer.attribute(null, HistoryLoader.ATTRIBUTE_TIME, String.valueOf(record.time));
        serializer.attribute(null, HistoryLoader.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
        serializer.endTag(null, HistoryLoader.TAG_RECORD);
      }
      serializer.endTag(null, HistoryLoader.TAG_RECORDS);
      serializer.endDocument();
    } catch (IOException e) {
      Log.e(ChooserModel.TAG, "Error writing history file " + model.historyFileName, e);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignore) {
        }
      }
    }
  }
}
