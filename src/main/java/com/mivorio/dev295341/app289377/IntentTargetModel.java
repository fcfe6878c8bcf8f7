/*
 * Keeps one shared model per name of the activities that can handle an Intent, plus a capped
 * history of which one was chosen, and notifies DataSetObservable observers of changes.
 * getInstance caches the model and queues a history read on a single background executor.
 * setIntent queries the package manager and wraps each ResolveInfo. chooseActivity and
 * setDefaultActivity add weighted history records. Each added record trims the history to
 * historyLimit and queues a write. It then passes the activities and a read-only view of the
 * history to the listener.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

class IntentTargetModel extends DataSetObservable {
   static final String logTag = IntentTargetModel.class.getSimpleName();
   private static final Object instanceLock = new Object();
   /**
    * Maps each name to its model; entries are only added, so a name keeps its model for the life
    * of the process.
    */
   private static final Map instances = new HashMap();
   /**
    * A single worker thread, so history reads and writes run one at a time in the order they were
    * submitted.
    */
   private static final Executor executor = Executors.newSingleThreadExecutor();
   final Object lock = new Object();
   private final List activities = new ArrayList();
   final List history = new ArrayList();
   private ActivityListener listener = new DefaultActivityListener(this, (byte)0);
   /**
    * Most records kept; trimHistory drops the oldest records above this count.
    */
   private int historyLimit = 50;
   /**
    * These three flags control I/O: a read is queued only while needsRead and historyChanged are
    * both true, and each write sets needsRead again.
    */
   private boolean needsRead = true;
   private boolean historyRead = false;
   boolean historyChanged = true;
   /**
    * Created on the thread that builds the model, so that thread needs a Looper.
    */
   final Handler handler = new Handler();
   final Context context;
   private Intent intent;
   final String fileName;
   private ActivitySorter sorter;

   public static IntentTargetModel getInstance(Context context, String name) {
      synchronized(instanceLock) {
         IntentTargetModel instance = (IntentTargetModel)instances.get(name);
         if(instance == null) {
            instance = new IntentTargetModel(context, name);
            instances.put(name, instance);
         }

         // historyRead is set here before the read runs, so that a later addHistoricalRecord
         // passes its check.
         synchronized(instance.lock) {
            if(instance.needsRead && instance.historyChanged) {
               instance.needsRead = false;
               instance.historyRead = true;
               if(!TextUtils.isEmpty(instance.fileName)) {
                  executor.execute(new HistoryReader(instance, (byte)0));
               }
            }
         }

         return instance;
      }
   }

   private IntentTargetModel(Context context, String fileName) {
      this.context = context.getApplicationContext();
      // Example: "share_history" becomes "share_history.xml"; a name already ending in .xml, or an
      // empty name, is kept as it is.
      if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
         this.fileName = fileName + ".xml";
      } else {
         this.fileName = fileName;
      }

   }

   private boolean addHistoricalRecord(HistoricalRecord record) {
      synchronized(this.lock) {
         boolean result = this.history.add(record);
         if(result) {
            this.historyChanged = true;
            this.trimHistory();
            // A record can only be added after getInstance has marked the history as read;
            // otherwise this throws IllegalStateException.
            synchronized(this.lock) {
               if(!this.historyRead) {
                  throw new IllegalStateException("No preceding call to #readHistoricalData");
               }

               if(this.historyChanged) {
                  this.historyChanged = false;
                  // Setting needsRead makes the next getInstance queue a fresh read after this
                  // write.
                  this.needsRead = true;
                  if(!TextUtils.isEmpty(this.fileName)) {
                     executor.execute(new HistoryWriter(this, (byte)0));
                  }
               }
            }

            this.sortAndNotify();
         }

         return result;
      }
   }

   final void sortAndNotify() {
      synchronized(this.lock) {
         if(this.listener != null) {
            // With no activities, neither the listener nor the observers are told.
            if(!this.activities.isEmpty()) {
               ActivityListener listener = this.listener;
               Intent intent = this.intent;
               listener.a(this.activities, Collections.unmodifiableList(this.history));
               this.notifyChanged();
            }
         }
      }
   }

   final void trimHistory() {
      List history = this.history;
      int totalHistory = history.size();
      // Example: with 53 records and the limit of 50, three removals at index 0 drop the three
      // oldest.
      int recordsToPrune = totalHistory - this.historyLimit;
      if(recordsToPrune > 0) {
         this.historyChanged = true;

         for(int i = 0; i < recordsToPrune; ++i) {
            history.remove(0);
         }

      }
   }

   /**
    * Marks the history as changed and always returns true.
    */
   static boolean access$2900(IntentTargetModel model) {
      model.historyChanged = true;
      return true;
   }

   public final int getActivityCount() {
      synchronized(this.lock) {
         return this.activities.size();
      }
   }

   /**
    * Compares by reference, not equals, so only the same ResolveInfo object held in the list is
    * found; otherwise returns -1.
    */
   public final int getActivityIndex(ResolveInfo info) {
      List activities = this.activities;
      int count = activities.size();

      for(int i = 0; i < count; ++i) {
         ResolveInfo item = ((WeightedResolveInfo)activities.get(i)).resolveInfo;
         if(item == info) {
            return i;
         }
      }

      return -1;
   }

   public final ResolveInfo getActivity(int index) {
      synchronized(this.lock) {
         return ((WeightedResolveInfo)this.activities.get(index)).resolveInfo;
      }
   }

   public final void setIntent(Intent intent) {
      synchronized(this.lock) {
         // Setting the same Intent object again does nothing; a new or null Intent clears the list
         // first.
         if(this.intent != intent) {
            this.intent = intent;
            this.activities.clear();
            if(this.intent != null) {
               List resolveInfos = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
               int count = resolveInfos.size();

               for(int i = 0; i < count; ++i) {
                  ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
                  this.activities.add(new WeightedResolveInfo(this, resolveInfo));
               }

               this.sortAndNotify();
            } else {
               this.notifyChanged();
            }
         }

      }
   }

   public final void setActivitySorter(ActivitySorter sorter) {
      this.sorter = sorter;
   }

   public final Intent chooseActivity(int targetIndex) {
      WeightedResolveInfo target = (WeightedResolveInfo)this.activities.get(targetIndex);
      ComponentName chosenName = new ComponentName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name);
      Intent choiceIntent = new Intent(this.intent);
      choiceIntent.setComponent(chosenName);
      // When a sorter is set and its a() returns true, this returns null and records no history.
      if(this.sorter != null) {
         Intent chooseIntent = new Intent(choiceIntent);
         if(this.sorter.a()) {
            return null;
         }
      }

      // Each pick adds a record with weight 1.0 and the current time.
      HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F);
      this.addHistoricalRecord(historicalRecord);
      return choiceIntent;
   }

   public final ResolveInfo getDefaultActivity() {
      synchronized(this.lock) {
         return !activities.isEmpty()? ((WeightedResolveInfo)activities.get(0)).resolveInfo : null;
      }
   }

   public final void setDefaultActivity(int index) {
      WeightedResolveInfo newDefault = (WeightedResolveInfo)this.activities.get(index);
      WeightedResolveInfo oldDefault = (WeightedResolveInfo)this.activities.get(0);
      float weight = 0.0F;
      if(oldDefault != null) {
         // Example: an old default weight of 3.0 and a chosen weight of 1.0 give a record weight
         // of 3.0 - 1.0 + 5.0 = 7.0.
         weight = oldDefault.weight - newDefault.weight + 5.0F;
      } else {
         weight = 1.0F;
      }

      ComponentName defaultName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
      HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
      this.addHistoricalRecord(historicalRecord);
   }

}
