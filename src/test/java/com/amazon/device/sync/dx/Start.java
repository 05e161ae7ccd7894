package com.amazon.device.sync.dx;

import com.amazon.device.sync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Not a test (left out of `mvn test`): starts the app and prints what its first screen lists. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        System.out.println("AccountsActivity lists: " + AppTest.items(accounts, R.id.accountsList));
    }
}
