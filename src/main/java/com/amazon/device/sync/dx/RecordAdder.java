/*
 * Collects key/value records for one dataset and writes them together to the server-synced store.
 * Each add-button tap validates the typed pair and puts it into the pending map, which is shown as
 * text. Submit copies the pending map, and a background AsyncTask writes the copy into the
 * dataset's string map, then flushes and closes it. When the task ends, the result is shown and
 * any pairs entered while it ran are kept pending. The namespace, dataset name and an optional
 * starting key come from the intent.
 */
package com.amazon.device.sync.dx;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.com.google.inject.Inject;
import com.amazon.dcp.framework.DCPLog;
import com.amazon.device.sync.R;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDeletedException;
import com.amazon.device.sync.SyncableStringMap;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity for adding a record to a given dataset.
 *
 */
public class RecordAdder extends SyncActivity {
    /**
     * When this optional extra is present, the key box is prefilled with its value.
     */
    static final String EXTRA_RECORD_KEY = "com.amazon.device.sync.EXTRA_RECORD_KEY";

    private String mNamespace;
    private String mDatasetName;

    private TextView mTitleView;
    private TextView mStatusView;
    private TextView mInvalidNameText;
    private EditText mKeyText;
    private EditText mValueText;
    private TextView mRecordList;
    private Button mCreateButton;

    /**
     * Pending records not yet written. A repeated key overwrites the earlier value, because put
     * replaces it.
     */
    private Map<String, String> mNewRecords = new HashMap<String, String>();
    private String mProvidedRecordKey;

    @Inject
    private DCPLog mLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_adder);
        getIntentExtra();
        setReferenceToUI();
        initializeUI();
    }

    private void setReferenceToUI() {
        mTitleView = (TextView) findViewById(R.id.dataCreationTitle);
        mStatusView = (TextView) findViewById(R.id.dataCreationStatusText);
        mInvalidNameText = (TextView) findViewById(R.id.invalidInputText);
        mKeyText = (EditText) findViewById(R.id.recordKey);
        mValueText = (EditText) findViewById(R.id.recordValue);
        mRecordList = (TextView) findViewById(R.id.newRecordList);
    }

    private void getIntentExtra() {
        Intent intent = getIntent();
        mNamespace = intent.getStringExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY);
        mDatasetName = intent.getStringExtra(DatasetActivity.EXTRA_DATASET_NAME_KEY);
        mProvidedRecordKey = intent.getStringExtra(EXTRA_RECORD_KEY);
    }

    private void initializeUI() {
        setDataCreationTitle();
        setUpAddRecordButton();
        setUpSubmitButton();
        setUpClearRecordListButton();
        fillRecordKeyEditBox();
    }

    private void setDataCreationTitle() {
        mTitleView.setText("Add Record for dataset: " + mDatasetName);
    }

    private void setUpAddRecordButton() {
        final Button button = (Button) findViewById(R.id.addButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = mKeyText.getText().toString();
                String value = mValueText.getText().toString();

                // Both key and value must be non-empty, otherwise only the invalid label is shown.
                if (key == null || key.isEmpty() || value == null || value.isEmpty())  {
                    mInvalidNameText.setVisibility(View.VISIBLE);
                } else {
                    mInvalidNameText.setVisibility(View.INVISIBLE);
                    mNewRecords.put(key, value);
                    updateRecordList();
                    clearInput();
                }
            }
        });
    }

    private void setUpSubmitButton() {
        mCreateButton = (Button) findViewById(R.id.submitButton);
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRecordsOnServer();
            }
        });
    }

    private void setUpClearRecordListButton() {
        final Button button = (Button) findViewById(R.id.clearRecordListButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRecordList();
                mKeyText.requestFocus();
            }
        });
    }

    private void fillRecordKeyEditBox() {
        if(mProvidedRecordKey != null) {
            mKeyText.setText(mProvidedRecordKey);
        }
    }

    private void clearInput() {
        mValueText.setText("");
        mKeyText.setText("");
        mKeyText.requestFocus();
    }

    private void clearRecordList() {
        // A new map replaces the old one, so the copy held by a running task is not affected.
        mNewRecords = new HashMap<String, String>();
        updateRecordList();
        clearInput();
    }

    private void updateRecordList() {
        // Shows the map's toString form, for example "{a=1, b=2}".
        mRecordList.setText(mNewRecords.toString());
    }

    protected void createRecordsOnServer() {
        // With nothing pending, success is reported with the message "No new records." and the
        // store is never opened. Because success is reported, displayResult still clears the
        // inputs.
        if(mNewRecords.isEmpty()) {
            displayResult(true, "No new records.");
            return;
        }

        final SyncableDataStore syncableDatastore =
                SyncableDataStore.getInstance(RecordAdder.this, mNamespace);
        // The snapshot is what the task writes and what onPostExecute compares against, so pairs
        // added after submit are not lost.
        final Map<String, String> records = new HashMap<String, String>(mNewRecords);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                mStatusView.setText(DatasetsActivity.DownloadStatus.Downloading.name());
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                SyncableStringMap syncableStringMap = null;
                try {
                    syncableStringMap =
                            syncableDatastore.openOrCreateStringMap(mDatasetName);
                    syncableStringMap.putAll(records);
                    // Flushes before returning true, so success is reported only after the records
                    // were handed to the store.
                    syncableStringMap.flush();
                        mLog.i("Add records for %s successfully", mDatasetName);
                        return true;
                } catch (SyncableDeletedException e) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordAdder.this.getBaseContext(),
                                                "Syncable was deleted in cloud",
                                                Toast.LENGTH_LONG).show();
                        }
                    });
                    mLog.e(e, "Syncable was deleted in cloud");
                    // False leads onPostExecute to show Failed and keep every pending record.
                    return false;
                } finally {
                    // The map is null only if openOrCreateStringMap threw, so there is nothing to
                    // close.
                    if (syncableStringMap != null) {
                        syncableStringMap.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Pending entries minus the submitted snapshot. Entries match on both key and
                // value, so re-entering key a with a new value during the write keeps a=new
                // pending.
                Map<String, String> addedMeanwhile = new HashMap<String, String>(mNewRecords);
                addedMeanwhile.entrySet().removeAll(records.entrySet());
                // On success, displayResult clears the pending map, and the next line puts back
                // only the pairs added meanwhile. On failure nothing is cleared, so putAll changes
                // nothing.
                displayResult(result, "");
                mNewRecords.putAll(addedMeanwhile);
                updateRecordList();
            }
        }.execute();
    }

    /**
     * Builds the status text. The empty message passed by onPostExecute still adds ". ", giving
     * for example "Adding records for dataset notes Succeeded. ".
     */
    private void displayResult(boolean succeed, String message) {
        StringBuilder result = new StringBuilder();
        result.append("Adding records for dataset ");
        result.append(mDatasetName);
        result.append(' ');

        if (succeed) {
            result.append(DatasetsActivity.DownloadStatus.Succeeded.name());
            clearRecordList();
        } else {
            result.append(DatasetsActivity.DownloadStatus.Failed.name());
        }
        if (message != null) {
            result.append(". ");
            result.append(message);
        }
        mStatusView.setText(result.toString());
    }
}
