/*
 * Helpers for Robolectric tests that walk the app's screens in order: register a fake account,
 * open AccountsActivity, tap the account into NamespacesActivity, open a namespace into
 * DatasetsActivity, and add datasets and records through DatasetAdder and RecordAdder. Each helper
 * that moves to a new screen calls `next`, which takes the intent the current activity started,
 * checks its target class and builds that activity from it. Background results reach the views
 * only while the main looper is idled, so every check after a click that starts work goes through
 * `waitFor`. The larger helpers chain the smaller ones; for example, newDataset is openNamespace,
 * then addDataset, then viewRecords.
 */
package com.amazon.device.sync.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.sync.R;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would: from AccountsActivity, through the screens it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Account name registered by signIn; tests tap this same string in the accounts list and
     * compare it with intent extras.
     */
    static final String ACCOUNT = "dev@example.com";

    /**
     * Adds the account with the MAP account type to Robolectric's shadow AccountManager.
     * openNamespaces calls it before building AccountsActivity, so the account is present when
     * that screen is created.
     */
    static void signIn() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(ACCOUNT, MAPAccountManager.ACCOUNT_TYPE));
    }

    /** The activity that `from` started last, created and resumed. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // The intent is consumed: a later call on the same activity won't return it again, so each
        // helper that starts a screen must read it exactly once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong screen fail here, with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras, such as account and namespace, to
        // the new activity. setup() then runs it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the background work of the screens gives the condition. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep each, so about ten seconds plus idling time.
        // Each round idles the main looper so that results posted by background work run and
        // update the views.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round; a condition that is
        // already true passes on the first check.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Needs an exact match of the whole text, not a prefix.
     */
    static void waitForText(Activity activity, int id, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; its CharSequence is turned into a String so assertEquals
        // can compare it with literals.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener on the calling thread before returning.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each adapter item is read through String.valueOf, so rows are compared by their string form;
     * record rows, for example, read "alice => 10".
     */
    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    static List<String> items(Activity activity, int listId) {
        return items((ListView) activity.findViewById(listId));
    }

    static void tap(ListView list, String item) {
        // indexOf finds the first equal row, or -1 when none matches; the assertion message then
        // lists every row.
        int position = items(list).indexOf(item);
        assertTrue(item + " in " + items(list), position >= 0);
        // Passes a null row view and uses the position as the item id too.
        list.performItemClick(null, position, position);
    }

    static void tap(Activity activity, int listId, String item) {
        tap((ListView) activity.findViewById(listId), item);
    }

    /** Taps an action in the dialog of a dataset or a record. */
    static void choose(String action) {
        // Uses the most recently shown dialog, so a tap that opens the action dialog must come
        // first.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.actionsList), action);
    }

    /**
     * Signs in, starts the first screen and taps the account, which leads to the namespaces
     * screen.
     */
    static ActivityController<NamespacesActivity> openNamespaces() {
        signIn();
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        tap(accounts, R.id.accountsList, ACCOUNT);
        return next(accounts, NamespacesActivity.class);
    }

    /**
     * Clicks the add button to open the namespace dialog, then fills it in.
     */
    static AlertDialog namespaceDialog(NamespacesActivity namespaces, String name) {
        click(namespaces, R.id.addNamespace);
        return enterNamespace(name);
    }

    /** Types a name into the namespace dialog on screen and presses Get Datasets. */
    static AlertDialog enterNamespace(String name) {
        // Idling first lets the dialog opened by the earlier click actually be shown, so
        // getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.namespaceText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted. The dialog is returned even after it closes,
        // so callers can still inspect its views, such as the invalid-name label.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Signs in and opens a namespace by name, through the namespaces' dialog. */
    static ActivityController<DatasetsActivity> openNamespace(String name) throws InterruptedException {
        // Each call signs in again and builds a new accounts screen, so calling this twice opens
        // two namespaces in one test.
        NamespacesActivity namespaces = openNamespaces().get();
        namespaceDialog(namespaces, name);
        ActivityController<DatasetsActivity> datasets = next(namespaces, DatasetsActivity.class);
        // A "Succeeded" status is taken to mean the dataset list has finished loading.
        waitForText(datasets.get(), R.id.datasetsStatusText, "Succeeded");
        return datasets;
    }

    /** Adds a dataset through DatasetAdder and comes back to the list. */
    static void addDataset(ActivityController<DatasetsActivity> datasets, String name)
            throws InterruptedException {
        click(datasets.get(), R.id.addDatasetButton);
        DatasetAdder adder = next(datasets.get(), DatasetAdder.class).get();
        type(adder, R.id.datasetName, name);
        click(adder, R.id.createButton);
        // Waits for the adder's own status line, which names the dataset, e.g. "Creation of
        // dataset scores Succeeded".
        waitForText(adder, R.id.dataCreationStatusText, "Creation of dataset " + name + " Succeeded");
        // Runs onPause and onResume, as when coming back from the adder; the wait below expects
        // the new name in the list afterwards.
        datasets.pause().resume();
        waitFor(() -> items(datasets.get(), R.id.datasetsList).contains(name));
    }

    static ActivityController<DatasetActivity> viewRecords(DatasetsActivity datasets, String name)
            throws InterruptedException {
        // Tapping a dataset opens its action dialog, and choose picks an action from it.
        tap(datasets, R.id.datasetsList, name);
        choose("View records");
        ActivityController<DatasetActivity> records = next(datasets, DatasetActivity.class);
        // The records screen also reports "Succeeded" once its list has loaded.
        waitForText(records.get(), R.id.singleDatasetStatusText, "Succeeded");
        return records;
    }

    /** Opens a namespace, adds the dataset "scores" to it and views its records. */
    static ActivityController<DatasetActivity> newDataset(String namespace) throws InterruptedException {
        // Always names the dataset "scores"; SyncJobsTest relies on that name in its toast texts.
        ActivityController<DatasetsActivity> datasets = openNamespace(namespace);
        addDataset(datasets, "scores");
        return viewRecords(datasets.get(), "scores");
    }

    /** Adds records through RecordAdder and comes back to the dataset's list. */
    static void addRecords(ActivityController<DatasetActivity> records, String... keysAndValues)
            throws InterruptedException {
        click(records.get(), R.id.addRecordButton);
        RecordAdder adder = next(records.get(), RecordAdder.class).get();
        // The varargs alternate key and value, so their count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key. Each pair is added to the pending list
        // before a single submit.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            type(adder, R.id.recordKey, keysAndValues[i]);
            type(adder, R.id.recordValue, keysAndValues[i + 1]);
            click(adder, R.id.addButton);
        }
        click(adder, R.id.submitButton);
        // The status is "Adding records for dataset scores Succeeded. " followed by any note, and
        // it ends in "Succeeded. " only when no note follows.
        waitFor(() -> text(adder, R.id.dataCreationStatusText).endsWith("Succeeded. "));
        // Returns to the records screen as if coming back from the adder; its status must then
        // read "Succeeded" again before the test goes on.
        records.pause().resume();
        waitForText(records.get(), R.id.singleDatasetStatusText, "Succeeded");
    }
}
