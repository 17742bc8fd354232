/*
 * Works the settings screen, opened from MainActivity's menu or started directly. The tests tap
 * preference rows by key, answer list dialogs and then check the values read back through SPUtil
 * and the intents the rows start. Each test sets the settings and rows fields before any helper
 * uses them, and every helper idles after its click.
 */
package jp.sn.alonesoft.simplehandwritingmemo;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import jp.sn.alonesoft.simplehandwritingmemo.activity.MainActivity;
import jp.sn.alonesoft.simplehandwritingmemo.activity.SettingsActivity;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

import static jp.sn.alonesoft.simplehandwritingmemo.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by each test before tap or started is called; rows is the preference fragment's
     * ListView.
     */
    private SettingsActivity settings;
    private ListView rows;

    private void tap(int key) {
        tap(settings.getString(key));
    }

    /**
     * Finds the first row whose Preference key equals wanted and clicks it, passing the position
     * as the id as well. getChildAt counts visible children, so it matches the adapter position
     * only while the list is unscrolled. An unknown key fails with an AssertionError naming it.
     */
    private void tap(String wanted) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (wanted.equals(((Preference) rows.getItemAtPosition(i)).getKey())) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(wanted);
    }

    private Intent started() {
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Clicks the given position in the newest AlertDialog's list; position 1 is its second entry.
     */
    private void chooseInListDialog(int position) {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void settingsScreenWorks() throws Exception {
        MainActivity main = launchMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        settings = follow(main, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        rows = fragment.getView().findViewById(android.R.id.list);

        // Auto save starts on, and a single tap on its row turns it off.
        assertTrue(SPUtil.isAutoSave(settings));
        tap(R.string.common_preference_key_auto_save);
        assertFalse(SPUtil.isAutoSave(settings));

        tap("key_start_up_add_note");
        chooseInListDialog(1);
        assertEquals(settings.getString(R.string.common_preference_value_start_up_add_note), SPUtil.getAppLaunchFunction(settings));

        tap("key_grid_mode");
        chooseInListDialog(1);
        assertEquals(settings.getString(R.string.common_preference_value_grid_mode_square), SPUtil.getGridMode(settings));

        tap(R.string.common_preference_key_rate);
        // Rate opens the store page for this package, and recommended apps opens a store search by
        // publisher.
        assertEquals("market://details?id=jp.sn.alonesoft.simplehandwritingmemo", started().getDataString());
        tap(R.string.common_preference_key_recommended_apps);
        assertTrue(started().getDataString().startsWith("market://search?q=pub:"));

        tap(R.string.common_preference_key_license);
        WebView web = latestAlert().findViewById(R.id.license_web);
        // The license dialog's WebView loads license.html from the assets; the next check reads
        // that same asset.
        assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(settings.getAssets().open("license.html").readAllBytes()).contains("Apache License"));

        // The version row's summary must equal the installed package's versionName.
        assertEquals(settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName,
                fragment.findPreference(settings.getString(R.string.common_preference_key_app_version)).getSummary());

        tap(R.string.common_preference_key_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so these taps show that the settings screen neither crashes nor finishes.
        shadowOf(app()).checkActivities(true);     // no store app on this device
        tap(R.string.common_preference_key_rate);
        tap(R.string.common_preference_key_recommended_apps);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void privacyPolicyFollowsLanguage() {
        // Started directly, without going through MainActivity.
        settings = start(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        rows = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .getView().findViewById(android.R.id.list);
        // The default locale is saved and restored in finally, so the change does not leak into
        // later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            tap(R.string.common_preference_key_privacy_policy);
            String english = started().getDataString();
            Locale.setDefault(Locale.JAPANESE);
            tap(R.string.common_preference_key_privacy_policy);
            // The link is picked on each tap from the current default locale; the Japanese one is
            // the English URL with "-ja" appended.
            assertEquals(english + "-ja", started().getDataString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
