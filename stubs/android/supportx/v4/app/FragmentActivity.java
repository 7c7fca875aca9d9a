// Stand-in for the support library's FragmentActivity: an Activity whose fragment manager wraps
// the framework's.
package android.supportx.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportManager == null) {
            supportManager = new FragmentManager(getFragmentManager());
        }
        return supportManager;
    }
}
