package com.mivorio.dev315366.app310068;

import android.content.ComponentName;

/**
 * One past choice in a ChooserModel's history: the chosen activity, when, and its weight.
 */
final class HistoricalRecord {
  final ComponentName activity;
  final long time;
  final float weight;

  HistoricalRecord(ComponentName activity, long time, float weight) {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }
}
