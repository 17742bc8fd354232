/*
 * Shows MyPreferenceFragment in the content area through the platform fragment manager.
 */
package jp.sn.alonesoft.simplehandwritingmemo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.sn.alonesoft.simplehandwritingmemo.fragment.MyPreferenceFragment;

/**
 * Shows the settings of MyPreferenceFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation; after a recreation the fragment manager brings the
        // fragment back itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        }
    }
}
