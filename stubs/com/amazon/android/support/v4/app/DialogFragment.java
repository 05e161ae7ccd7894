// Stand-in for the repackaged support-library DialogFragment: the framework's DialogFragment.
package com.amazon.android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
