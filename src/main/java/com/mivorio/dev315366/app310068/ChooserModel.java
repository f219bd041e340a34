/*
 * Keeps one shared model per history file name, listing the activities that can handle an intent
 * together with a bounded list of past choices. getInstance looks the model up in a static
 * registry under sRegistryLock and, for a fresh model, queues a HistoryLoader on a single-thread
 * executor. Each recorded choice trims the history to the last 50 entries and queues a
 * HistorySaver on the same executor, so loads and saves run one at a time, in order. The lists are
 * guarded by instanceLock, and changes reach modelListener and any DataSetObservers through
 * notifyListener.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserModel extends DataSetObservable {
  static final String TAG;
  private static final Object sRegistryLock;
  /**
   * Keyed by the name as passed to getInstance, before any .xml suffix is added.
   */
  private static final Map sDataModelRegistry;
  private static final Executor sHistoryExecutor;
  private final List activities;
  final List historyRecords;
  final String historyFileName;
  final Context context;
  final Handler handler;
  final Object instanceLock;
  private Intent intent;
  private ResultsCallback modelListener;
  private ChoiceInterceptor chooseListener;
  private int historySize;
  /**
   * Together with needsSave, this decides in getInstance whether a load is queued. A fresh model
   * has both flags true, so its first getInstance call schedules the load and clears needsRead.
   */
  private boolean needsRead;
  private boolean historyRead;
  boolean needsSave;

  static {
    TAG = ChooserModel.class.getSimpleName();
    sRegistryLock = new Object();
    sDataModelRegistry = new HashMap();
    sHistoryExecutor = Executors.newSingleThreadExecutor();
  }

  private ChooserModel(Context context, String historyFileName) {
    super();
    this.instanceLock = new Object();
    this.modelListener = new PackageRanker(this);
    this.historySize = 50;
    this.needsRead = true;
    this.historyRead = false;
    this.needsSave = true;
    this.handler = new Handler();
    this.activities = new ArrayList();
    this.historyRecords = new ArrayList();
    this.context = context.getApplicationContext();
    // Example: "share_history" becomes "share_history.xml". A name that already ends in .xml is
    // kept as it is, and so is an empty or null name.
    if (!TextUtils.isEmpty(historyFileName)
        && !historyFileName.endsWith(".xml")) {
      this.historyFileName = historyFileName + ".xml";
    } else {
      this.historyFileName = historyFileName;
    }
  }

  public static ChooserModel getInstance(Context context, String historyFile) {
    synchronized (sRegistryLock) {
      ChooserModel dataModel = (ChooserModel) sDataModelRegistry
          .get(historyFile);
      if (dataModel == null) {
        dataModel = new ChooserModel(context, historyFile);
        sDataModelRegistry.put(historyFile, dataModel);
      }
      synchronized (dataModel.instanceLock) {
        if (dataModel.needsRead && dataModel.needsSave) {

          dataModel.needsRead = false;
          dataModel.historyRead = true;
          // With an empty file name no loader runs, yet the model is still marked as read.
          if (!TextUtils.isEmpty(dataModel.historyFileName)) {
            sHistoryExecutor.execute(new HistoryLoader(dataModel));
          }
        }
      }
      return dataModel;
    }
  }

  /**
   * Appends a record, trims the history, queues a save and notifies listeners, all while holding
   * instanceLock.
   */
  private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
    final boolean added;
    synchronized (instanceLock) {
      added = historyRecords.add(historicalRecord);
      if (added) {
        // Remember that we have to save the history.
        needsSave = true;
        pruneHistory();

        synchronized (instanceLock) {
          if (!historyRead) {
            throw new IllegalStateException(
                "No preceding call to #readHistoricalData");
          }
          if (needsSave) {
            needsSave = false;
            // After a save, needsRead is true but needsSave is false, so getInstance does not
            // queue a reload of what was just written.
            needsRead = true;
            if (!TextUtils.isEmpty(historyFileName)) {
              sHistoryExecutor.execute(new HistorySaver(this));
            }
          }
        }
        // Update the interested parties.
        notifyListener();
      }
    }
    return added;
  }

  /**
   * Hands the activities and a read-only view of the history to the listener, then tells
   * DataSetObservers. With no activities, nothing is reported.
   */
  final void notifyListener() {
    synchronized (instanceLock) {
      if (modelListener != null && !activities.isEmpty()) {
        modelListener.onResults(activities,
            Collections.unmodifiableList(historyRecords));
        notifyChanged();
      }
    }
  }

  /**
   * Drops the oldest entries from the front. Example: 53 records with historySize 50 give
   * pruneCount 3, so index 0 is removed three times. The caller here holds instanceLock.
   */
  final void pruneHistory() {
    // The in-memory list of history records.
    final List newHistory = historyRecords;

    // Prune the old history records.
    int pruneCount = newHistory.size() - historySize;
    if (pruneCount > 0) {
      // Remember that we have to save the history.
      needsSave = true;
      for (int i = 0; i < pruneCount; i++) {
        newHistory.remove(0);
      }
    }
  }

  public final int getActivityCount() {
    synchronized (instanceLock) {
      return activities.size();
    }
  }

  /**
   * Matches by reference, not equals, and reads the list without taking instanceLock. Returns -1
   * when the activity is not in the list.
   */
  public final int getActivityIndex(ResolveInfo activity) {
    final List activities = this.activities;
    final int activityCount = activities.size();
    for (int i = 0; i < activityCount; i++) {
      ActivityRecord currentActivity = (ActivityRecord) activities.get(i);
      if (currentActivity.resolveInfo == activity) {
        return i;
      }
    }
    return -1;
  }

  public final ResolveInfo getActivity(int index) {
    synchronized (instanceLock) {
      return ((ActivityRecord) activities.get(index)).resolveInfo;
    }
  }

  /**
   * Passing the same Intent object again does nothing. Otherwise the list is rebuilt from
   * PackageManager. A null intent leaves the list empty and calls notifyChanged directly, because
   * notifyListener skips an empty list.
   */
  public final void setIntent(Intent intent) {
    synchronized (instanceLock) {
      if (this.intent == intent) {
        return;
      }
      this.intent = intent;
      activities.clear();
      if (intent != null) {
        final PackageManager pm = context.getPackageManager();
        final List resolveInfos = pm.queryIntentActivities(intent, 0);

        final int resolveInfoCount = resolveInfos.size();
        for (int i = 0; i < resolveInfoCount; i++) {
          ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
          activities.add(new ActivityRecord(this, resolveInfo));
        }

        notifyListener();
      } else {
        notifyChanged();
      }
    }
  }

  public final void setChooseListener(ChoiceInterceptor listener) {
    chooseListener = listener;
  }

  /**
   * Returns a copy of the current intent aimed at the chosen activity, or null when the
   * interceptor claims the choice. Only a choice that is not intercepted is recorded, with weight
   * 1.
   */
  public final Intent chooseActivity(int index) {
    ActivityRecord chosen = (ActivityRecord) activities.get(index);
    ComponentName name = new ComponentName(
        chosen.resolveInfo.activityInfo.packageName,
        chosen.resolveInfo.activityInfo.name);

    final Intent choiceIntent = new Intent(intent);
    choiceIntent.setComponent(name);

    if (chooseListener != null) {
      if (chooseListener.intercept()) {
        return null;
      }
    }

    HistoricalRecord historicalRecord = new HistoricalRecord(name,
        System.currentTimeMillis(), 1.0f);
    addHistoricalRecord(historicalRecord);

    return choiceIntent;
  }

  /**
   * Index 0 is taken as the default; returns null when no activity resolved.
   */
  public final ResolveInfo getDefaultActivity() {
    synchronized (instanceLock) {
      if (!activities.isEmpty()) {
        return ((ActivityRecord) activities.get(0)).resolveInfo;
      }
    }
    return null;
  }

  public final void updateWeight(int activityIndex) {
    ActivityRecord activity = (ActivityRecord) activities.get(activityIndex);
    ActivityRecord defaultActivity = (ActivityRecord) activities.get(0);

    float weight;
    // Example: a default weight of 4 and a chosen weight of 1 give 4 - 1 + 5 = 8.
    if (defaultActivity != null) {
      // The formula below ensures that the weight of the
      // selected activity is always higher than of
      // the default one.
      weight = defaultActivity.weight - activity.weight + 5;
    } else {
      weight = 1.0f;
    }

    ComponentName name = new ComponentName(
        activity.resolveInfo.activityInfo.packageName,
        activity.resolveInfo.activityInfo.name);

    addHistoricalRecord(new HistoricalRecord(name, System.currentTimeMillis(),
        weight));
  }
}
