/*
 * Shows the key/value records of one string-map dataset, named together with its namespace by
 * intent extras. It lets the user add, modify, delete and synchronize records. Every data
 * operation is a MapAsyncTask on a single-thread executor, so operations run one at a time in the
 * order they were submitted. Each task opens the map, applies its change, fetches, copies the
 * entries and closes the map, then refreshes the list and status text. Two subscriptions, one on
 * the namespace and one on the dataset, trigger refetches and report conflicts; they and the
 * executor are released in onDestroy.
 */
package com.amazon.device.sync.dx;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.com.google.inject.Inject;
import com.amazon.dcp.framework.DCPLog;
import com.amazon.device.sync.Change;
import com.amazon.device.sync.Conflict;
import com.amazon.device.sync.Notifications;
import com.amazon.device.sync.R;
import com.amazon.device.sync.Subscription;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDatasetInfo;
import com.amazon.device.sync.SyncableDatasetListener;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.device.sync.SyncableStringMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatasetActivity extends SyncActivity {
    static final String EXTRA_DATASET_NAME_KEY = "com.amazon.device.sync.EXTRA_DATASET_NAME_KEY";
    /**
     * These are the labels shown in the per-record dialog. showOptions compares the chosen label
     * to these exact strings, so renaming one here also needs the matching string there.
     */
    private static final String[] RECORD_ACTIONS = { "Modify", "Delete" };

    /* View components */
    private TextView mDatasetNameView;
    private ListView mRecordListView;
    private TextView mStatusView;

    private ArrayAdapter<Entry<String, String>> mRecordsAdapter;
    private String mDatasetName;
    private String mNamespace;
    /**
     * Both subscriptions are created from onCreate through initializeUI and are terminated in
     * onDestroy.
     */
    private Subscription mNamespaceSubscription;
    private Subscription mDatasetSubscription;
    private SyncableDataStore mSyncableDatastore;

    /**
     * A single worker thread means that deletes, fetches and syncs never overlap; they queue in
     * submission order.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Inject
    private DCPLog mLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dataset_view);
        // The launching intent is expected to carry both the dataset name and the namespace,
        // because both are used below without a null check.
        mDatasetName = getIntent().getStringExtra(EXTRA_DATASET_NAME_KEY);
        mNamespace = getIntent().getStringExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY);
        mSyncableDatastore = SyncableDataStore.getInstance(this, mNamespace);
        initializeUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume picks up records saved in RecordAdder once that screen
        // returns here.
        fetchRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued finish, but the executor accepts no new ones after
        // this.
        mExecutorService.shutdown();
        if (mDatasetSubscription != null) {
            mDatasetSubscription.terminate();
        }
        if (mNamespaceSubscription != null) {
            mNamespaceSubscription.terminate();
        }
    }

    private void initializeUI() {
        setDatasetName();
        setUpRecordList();
        setUpAddRecordButton();
        // Subscriptions are set up last, after mStatusView and the adapter exist, because their
        // callbacks call fetchRecords, which uses both.
        setUpSubscription();
    }

    private void setDatasetName() {
        mDatasetNameView = (TextView) findViewById(R.id.datasetNameTextView);
        mDatasetNameView.setText("Dataset Name: " + mDatasetName);
    }

    private void setUpRecordList() {
        mRecordsAdapter = new ArrayAdapter<Map.Entry<String, String>>(this,
                R.layout.recordlist_entry, R.id.recordEntryText);
        mRecordListView = (ListView) findViewById(R.id.recordList);
        mRecordListView.setAdapter(mRecordsAdapter);
        mRecordListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Items are the wrapper entries built by getEntries, so the cast holds.
                Entry<String, String> record = (Entry<String, String>) parent
                        .getItemAtPosition(position);
                showOptions(record.getKey());
            }
        });
        mStatusView = (TextView) findViewById(R.id.singleDatasetStatusText);
    }

    private void setUpAddRecordButton() {
        final Button button = (Button) findViewById(R.id.addRecordButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                launchRecordAdder();
            }
        });
    }

    private void setUpSubscription() {
        // This namespace listener refetches only for UPDATED changes to the dataset shown here and
        // ignores other datasets in the namespace.
        mNamespaceSubscription = Notifications.subscribeToNamespace(mNamespace,
                new SyncableDatasetListener<SyncableDatasetInfo>() {
                    @Override
                    public void onChanges(SyncableDatasetInfo namespace,
                            Set<Change<SyncableDatasetInfo>> changes) {
                        for (Change<SyncableDatasetInfo> change : changes) {
                            if (change.getType() == Change.Type.UPDATED
                                    && change.getCurrent().getName().equals(mDatasetName)) {
                                // fetchRecords starts an AsyncTask, which must be started from the
                                // UI thread, so the call is posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRecords();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onConflicts(
                            SyncableDatasetInfo namespace,
                            Set<Conflict<SyncableDatasetInfo>> conflicts) {
                        // Namespace subscription will not have any conflicts.
                        throw new IllegalStateException(
                                "onConflicts should not be called on namespace subscriptions.");
                    }
                });
        // This dataset listener triggers a refetch for any change set, whatever it contains.
        mDatasetSubscription = Notifications.subscribeToSyncableStringMap(mNamespace, mDatasetName,
                new SyncableDatasetListener<Entry<String, String>>() {
                    @Override
                    public void onChanges(
                            SyncableDatasetInfo namespace,
                            Set<Change<Entry<String, String>>> changes) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchRecords();
                            }
                        });
                    }

                    @Override
                    public void onConflicts(
                            SyncableDatasetInfo namespace,
                            Set<Conflict<Entry<String, String>>> conflicts) {
                        // Shows one long toast per conflict, built from the cloud key and both
                        // sides' values and deletion flags; the listener only reports conflicts.
                        for (Conflict<Entry<String, String>> conflict : conflicts) {
                            String conflictMessage = "onConflict\n";
                            conflictMessage += "key:" + conflict.getCloud().getKey() + "\n";
                            conflictMessage += "localValue:" + conflict.getLocal().getValue()
                                    + "\n";
                            conflictMessage += "isLocalDeleted:" + conflict.isLocalDeleted() + "\n";
                            conflictMessage += "cloudValue:" + conflict.getCloud().getValue()
                                    + "\n";
                            conflictMessage += "isCloudDeleted" + conflict.isCloudDeleted() + "\n";

                            Toast.makeText(getBaseContext(), conflictMessage, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * The dialog's listener captures recordKey, so the chosen action applies to the record that
     * was tapped.
     */
    private void showOptions(final String recordKey) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setTitle("Choose An Action:");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, RECORD_ACTIONS);
        ListView recordActionsList = (ListView) dialog.findViewById(R.id.actionsList);
        recordActionsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                final String action = (String) parent.getItemAtPosition(position);

                // Dispatch is by label text, and an unexpected label is only logged. The dialog is
                // dismissed in every case.
                if ("Modify".equals(action)) {
                    launchRecordAdder(recordKey);
                } else if ("Delete".equals(action)) {
                    deleteRecord(recordKey);
                } else {
                    mLog.e("Invalid record action: %s", action);
                }
                dialog.dismiss();
            }
        });
        recordActionsList.setAdapter(adapter);
        dialog.show();
    }

    private void fetchRecords() {
        // A fetch is a MapAsyncTask with an empty update step, so doInBackground only opens,
        // fetches and copies the entries.
        new MapAsyncTask("Fetching records") {
            @Override
            void doUpdate(
                    SyncableStringMap map,
                    String[] recordKeys) {}
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * The key is passed as the task's only argument and is read back as recordKeys[0].
     */
    public void deleteRecord(final String recordKey) {
        new MapAsyncTask("Record deletion") {
            @Override
            void doUpdate(SyncableStringMap map, String[] recordKeys) {
                // The removal is followed by flush. A SyncableDeletedException from flush is
                // reported and logged here, so doInBackground still goes on to fetch and list the
                // remaining entries.
                map.remove(recordKeys[0]);
                try {
                    map.flush();
                } catch (SyncableDeletedException e) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Syncable was deleted in cloud",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    mLog.e(e, "Syncable was deleted in cloud");
                }
            }
        }.executeOnExecutor(mExecutorService, recordKey);
    }

    public void launchRecordAdder() {
        Intent recordAdder = createBasicRecordAdderIntent();
        startActivity(recordAdder);
    }

    /**
     * This is the same intent as the add path, plus the record key as an extra.
     */
    public void launchRecordAdder(String recordKey) {
        Intent recordAdder = createBasicRecordAdderIntent();
        recordAdder.putExtra(RecordAdder.EXTRA_RECORD_KEY, recordKey);
        startActivity(recordAdder);
    }

    /**
     * The intent carries the same namespace and dataset name this activity was started with, under
     * the same keys.
     */
    private Intent createBasicRecordAdderIntent() {
        Intent recordAdder = new Intent(this, RecordAdder.class);
        recordAdder.putExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY, mNamespace);
        recordAdder.putExtra(EXTRA_DATASET_NAME_KEY, mDatasetName);
        return recordAdder;
    }

    /**
     * The view argument is unused.
     */
    public void syncDataset(
            View view) {
        new MapAsyncTask("Synchronization") {
            private boolean mSucceeded = false;

            @Override
            void doUpdate(SyncableStringMap map, String[] recordKeys) {
                try {
                    // Blocks the worker thread until the synchronize future completes; its result
                    // decides whether the toast says succeeded or failed.
                    this.mSucceeded = map.synchronize().get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. mSucceeded stays false, so the toast reports
                    // failure.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // An execution failure also leaves mSucceeded false.
                    mLog.e(e, "Sync failed for namespace %s, dataset %s", mNamespace, mDatasetName);
                }
            }

            @Override
            protected void onPostExecute(List<Map.Entry<String, String>> result) {
                // The super call refreshes the list and the status text before the sync toast is
                // shown.
                super.onPostExecute(result);
                final String message = String.format("Sync %s for namespace %s, dataset %s",
                        (mSucceeded ? "succeeded" : "failed"), mNamespace, mDatasetName);
                Toast.makeText(DatasetActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * Template for every data operation. onPreExecute shows "<name> is in progress", for example
     * "Record deletion is in progress". doInBackground opens the map, runs the subclass's
     * doUpdate, fetches and snapshots the entries, and onPostExecute swaps them into the adapter.
     * Subclasses supply only doUpdate, and any that override onPostExecute call super to keep the
     * refresh.
     */
    private abstract class MapAsyncTask extends
            AsyncTask<String, Void, List<Map.Entry<String, String>>> {

        private String mName;

        /**
         * Creates an MapAsyncTask
         */
        protected MapAsyncTask(String name) {
            mName = name;
        }

        @Override
        protected void onPreExecute() {
            mStatusView.setText(String.format("%s is in progress", mName));
        }

        @Override
        protected List<Entry<String, String>> doInBackground(String... recordKeys) {
            // Declared before the try so that the catch and finally blocks can tell whether the
            // map was opened.
            SyncableStringMap map = null;
            List<Map.Entry<String, String>> result;
            try {
                map = mSyncableDatastore.openOrCreateStringMap(mDatasetName);
                doUpdate(map, recordKeys);
                // Fetching after doUpdate means the listed entries reflect the map as it stands
                // after this task's change.
                map.fetch();
                result = this.getEntries(map);
            } catch (SyncableDeletedException e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "Syncable was deleted in cloud.",
                                Toast.LENGTH_LONG).show();
                    }
                });
                mLog.e(e, "Syncable was deleted in cloud.");
                // If the map was opened, the entries still in it are listed; if opening failed, an
                // empty list is used. Either way the result is non-null, so the status shows
                // Succeeded on this path.
                result = map != null ? this.getEntries(map) : Collections
                        .<Entry<String, String>> emptyList();
            } finally {
                // Closing in finally releases the map whether the update succeeded or threw.
                if (map != null) {
                    map.close();
                }
            }
            return result;
        }

        private List<Entry<String, String>> getEntries(SyncableStringMap map) {
            // Each entry is wrapped in a delegating Map.Entry whose toString the ArrayAdapter uses
            // as the row text; key "a" with value "1" shows as "a => 1".
            List<Map.Entry<String, String>> result = new ArrayList<Map.Entry<String, String>>();
            for (final Entry<String, String> entry : map.entrySet()) {
                result.add(new Map.Entry<String, String>() {

                    @Override
                    public String getKey() {
                        return entry.getKey();
                    }

                    @Override
                    public String getValue() {
                        return entry.getValue();
                    }

                    @Override
                    public String setValue(String object) {
                        return entry.setValue(object);
                    }

                    @Override
                    public String toString() {
                        return String.format("%s => %s", getKey(), getValue());
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Map.Entry<String, String>> result) {
            // A null result marks failure; otherwise the list contents are replaced, not merged.
            if (result != null) {
                mRecordsAdapter.clear();
                mRecordsAdapter.addAll(result);
                // The status text is the enum constant's name, for example "Succeeded".
                mStatusView.setText(DatasetsActivity.DownloadStatus.Succeeded.name());
            } else {
                mStatusView.setText(DatasetsActivity.DownloadStatus.Failed.name());
            }
        }

        /**
         * Runs on the worker thread before fetch. recordKeys holds the arguments given to
         * executeOnExecutor, so it is empty for fetch and sync and holds one key for delete.
         */
        abstract void doUpdate(SyncableStringMap map, String[] recordKeys);
    }
}
