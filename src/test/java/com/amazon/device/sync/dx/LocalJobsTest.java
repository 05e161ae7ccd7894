/*
 * Robolectric tests of the app's screens that need no cloud sync: the account list, the namespace
 * dialog, the dataset and record lists with their actions, the input checks of both adders, and
 * clearing the local store when the account is removed. Each test builds its screens through the
 * AppTest helpers and checks either the text and list rows they show or the intents they start.
 * Where a screen loads in the background, the tests use waitFor rather than checking right after a
 * click.
 */
package com.amazon.device.sync.dx;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amazon.device.sync.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LocalJobsTest extends AppTest {

    @Test
    public void startListsTheSignedInAccountAndOpensItsNamespaces() {
        NamespacesActivity namespaces = openNamespaces().get();
        // The namespaces screen receives the tapped account name as its account extra.
        assertEquals(ACCOUNT, namespaces.getIntent().getStringExtra(DatasetsActivity.EXTRA_ACCOUNT_KEY));
    }

    @Test
    public void startWithoutAnAccountOpensNothing() {
        // No signIn here, so the row to tap is the NO_ACTIVE_ACCOUNT entry, and tapping it must
        // start no activity.
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        tap(accounts, R.id.accountsList, AccountsActivity.NO_ACTIVE_ACCOUNT);
        assertNull(shadowOf(accounts).getNextStartedActivity());
    }

    @Test
    public void namespaceDialogOpensDatasetsAndRefusesAnEmptyName() {
        ActivityController<NamespacesActivity> controller = openNamespaces();
        NamespacesActivity namespaces = controller.get();
        // An empty name must show the invalid label on the dialog that namespaceDialog returns,
        // and must start nothing.
        View invalid = namespaceDialog(namespaces, "").findViewById(R.id.invalidNamespaceLabelId);
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertNull(shadowOf(namespaces).getNextStartedActivity());

        // A second dialog on the same screen, this time with a valid name, starts DatasetsActivity
        // carrying both the namespace and the account.
        namespaceDialog(namespaces, "games");
        Intent intent = shadowOf(namespaces).getNextStartedActivity();
        assertEquals("games", intent.getStringExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY));
        assertEquals(ACCOUNT, intent.getStringExtra(DatasetsActivity.EXTRA_ACCOUNT_KEY));

        // The dialog comes back when the screen rotates, and still opens the namespace.
        click(namespaces, R.id.addNamespace);
        // recreate destroys and rebuilds the activity as a rotation would. controller.get() then
        // returns the new instance, which is why the check below uses it instead of `namespaces`.
        // enterNamespace works on the dialog that is shown after the rebuild.
        controller.recreate();
        enterNamespace("music");
        intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("music", intent.getStringExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY));
        assertEquals(ACCOUNT, intent.getStringExtra(DatasetsActivity.EXTRA_ACCOUNT_KEY));
    }

    @Test
    public void namespacesListsOpenedNamespacesAndOpensTheirDatasets() throws Exception {
        // Opens two namespaces through separate sign-in flows, then a third flow expects both in
        // the namespaces list.
        openNamespace("games");
        openNamespace("music");
        ActivityController<NamespacesActivity> namespaces = openNamespaces();
        assertEquals(asList("games", "music"), items(namespaces.get(), R.id.namespacesList));
        tap(namespaces.get(), R.id.namespacesList, "music");
        DatasetsActivity datasets = next(namespaces.get(), DatasetsActivity.class).get();
        // The datasets screen heads its list with the namespace it was opened for.
        assertEquals("Datasets under namespace: music", text(datasets, R.id.datasets));
    }

    @Test
    public void addedDatasetsAreListed() throws Exception {
        ActivityController<DatasetsActivity> datasets = openNamespace("games");
        addDataset(datasets, "scores");
        addDataset(datasets, "levels");
        // "levels" was added after "scores" but is expected first, so this checks alphabetical
        // order rather than the order of adding.
        assertEquals(asList("levels", "scores"), items(datasets.get(), R.id.datasetsList));
        assertEquals("Succeeded", text(datasets.get(), R.id.datasetsStatusText));
    }

    @Test
    public void datasetAdderRefusesAnEmptyName() throws Exception {
        DatasetsActivity datasets = openNamespace("games").get();
        click(datasets, R.id.addDatasetButton);
        DatasetAdder adder = next(datasets, DatasetAdder.class).get();
        // Creating with an empty name must show the invalid label and leave the status blank,
        // meaning no creation was attempted.
        click(adder, R.id.createButton);
        assertEquals(View.VISIBLE, adder.findViewById(R.id.invalidInputText).getVisibility());
        assertEquals("", text(adder, R.id.dataCreationStatusText));
    }

    @Test
    public void datasetActionsViewRecordsAndDelete() throws Exception {
        ActivityController<DatasetsActivity> datasets = openNamespace("games");
        addDataset(datasets, "scores");
        addDataset(datasets, "levels");
        // Viewing records from the action dialog opens DatasetActivity with the dataset's name in
        // its header.
        DatasetActivity records = viewRecords(datasets.get(), "scores").get();
        assertEquals("Dataset Name: scores", text(records, R.id.datasetNameTextView));

        // The datasets screen is still alive under the records screen, so its list can be tapped
        // again to delete "levels".
        tap(datasets.get(), R.id.datasetsList, "levels");
        choose("Delete dataset");
        waitFor(() -> items(datasets.get(), R.id.datasetsList).equals(asList("scores")));
    }

    @Test
    public void recordsAreAddedListedModifiedAndDeleted() throws Exception {
        ActivityController<DatasetActivity> records = newDataset("games");
        addRecords(records, "alice", "10", "bob", "7");
        // Rows are "key => value" in the order expected here.
        assertEquals(asList("alice => 10", "bob => 7"), items(records.get(), R.id.recordList));

        tap(records.get(), R.id.recordList, "alice => 10");
        choose("Modify");
        // "Modify" opens RecordAdder with the record's key already filled in.
        RecordAdder adder = next(records.get(), RecordAdder.class).get();
        assertEquals("alice", text(adder, R.id.recordKey));

        tap(records.get(), R.id.recordList, "bob => 7");
        choose("Delete");
        waitFor(() -> items(records.get(), R.id.recordList).equals(asList("alice => 10")));
    }

    @Test
    public void recordAdderGathersClearsAndRefusesRecords() throws Exception {
        DatasetActivity records = newDataset("games").get();
        click(records, R.id.addRecordButton);
        RecordAdder adder = next(records, RecordAdder.class).get();

        // Submitting before adding anything still succeeds, with the note "No new records."
        click(adder, R.id.submitButton);
        assertEquals("Adding records for dataset scores Succeeded. No new records.",
                text(adder, R.id.dataCreationStatusText));

        type(adder, R.id.recordKey, "alice");
        click(adder, R.id.addButton);
        // A key with no value is refused and the invalid label is shown.
        assertEquals(View.VISIBLE, adder.findViewById(R.id.invalidInputText).getVisibility());
        type(adder, R.id.recordValue, "10");
        click(adder, R.id.addButton);
        type(adder, R.id.recordValue, "7");
        // Adding a value of 7 while "alice" is already in the pending list is expected to be
        // refused as well.
        click(adder, R.id.addButton);
        assertEquals(View.VISIBLE, adder.findViewById(R.id.invalidInputText).getVisibility());
        type(adder, R.id.recordKey, "bob");
        click(adder, R.id.addButton);
        // With the new key "bob", the add is accepted and the label is hidden again.
        assertEquals(View.INVISIBLE, adder.findViewById(R.id.invalidInputText).getVisibility());
        // The pending records are shown as the map's string form, here "{bob=7, alice=10}".
        assertEquals("{bob=7, alice=10}", text(adder, R.id.newRecordList));

        // Clearing empties the pending map, so the following submit reports no new records, just
        // as the first one did.
        click(adder, R.id.clearRecordListButton);
        assertEquals("{}", text(adder, R.id.newRecordList));
        click(adder, R.id.submitButton);
        assertEquals("Adding records for dataset scores Succeeded. No new records.",
                text(adder, R.id.dataCreationStatusText));
    }

    @Test
    public void removedAccountClearsTheLocalStore() throws Exception {
        // Opening a namespace first puts a row into the local store, so clearing it can be
        // observed.
        openNamespace("games");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AccountManager.ACTION_ACCOUNT_REMOVED));
        // Idling delivers the broadcast; the app's receiver is then expected to start
        // AccountDeregisteredReceiverService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AccountDeregisteredReceiverService.class.getName(), started.getComponent().getClassName());

        // Robolectric records started services but does not run them, so the test builds the
        // service and calls onHandleIntent itself on the test thread.
        Robolectric.buildService(AccountDeregisteredReceiverService.class, started).create().get()
                .onHandleIntent(started);
        assertEquals("Local Store Cleared for Sync DX app", ShadowToast.getTextOfLatestToast());
        // After signing in again, the namespaces list must be empty, which shows the opened
        // namespace was removed.
        assertEquals(emptyList(), items(openNamespaces().get(), R.id.namespacesList));
    }
}
