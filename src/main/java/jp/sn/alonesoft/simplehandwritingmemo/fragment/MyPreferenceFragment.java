/*
 * Loads the settings screen from XML and attaches actions to its entries. Rate and Recommended
 * open the store app, License shows a dialog that renders a bundled HTML asset in a WebView, and
 * Privacy Policy opens a web page chosen by the device language. The version entry's summary shows
 * the package versionName. Each click handler returns true to mark the click as handled.
 */
package jp.sn.alonesoft.simplehandwritingmemo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.constant.MyConst;

public class MyPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference);

        // findPreference returns null when the key is absent from R.xml.preference, so each key
        // used here must exist there or the next call throws.
        Preference buttonGooglePlay = findPreference(getString(R.string.common_preference_key_rate));
        buttonGooglePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showGooglePlay();
                return true;
            }
        });

        Preference buttonRecommended = findPreference(getString(R.string.common_preference_key_recommended_apps));
        buttonRecommended.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRecommended();
                return true;
            }
        });


        Preference buttonLicense = findPreference(getString(R.string.common_preference_key_license));
        buttonLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLicense();
                return true;
            }
        });

        // アプリバージョン
        Preference buttonAppVersion = findPreference(getString(R.string.common_preference_key_app_version));
        PackageManager pm = getActivity().getPackageManager();

        // If the package lookup fails, the summary stays an empty string.
        String versionName = MyConst.NULL_STRING;
        try {
            // Flags of 0 request no extra package details; only versionName is read.
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        buttonAppVersion.setSummary(versionName);

        // プライバシーポリシー
        Preference buttonPrivacyPolicy = findPreference(getString(R.string.common_preference_key_privacy_policy));
        buttonPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();

                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
                // Only the language decides the page: "ja" gets the Japanese page, and every other
                // language, such as "en" or "fr", gets the default one.
                if ("ja".equals(language)) {
                    googlePlayIntent.setData(Uri.parse("https://developer.example/appdev/privacypolicy-ja"));
                } else {
                    googlePlayIntent.setData(Uri.parse("https://developer.example/appdev/privacypolicy"));
                }
                startActivity(googlePlayIntent);
                return true;
            }
        });
    }

    private void showGooglePlay() {
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        // A market: URI needs a store app; without one, startActivity throws
        // ActivityNotFoundException and nothing opens.
        googlePlayIntent.setData(Uri.parse(MyConst.APP_URL));
        try {
            startActivity(googlePlayIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showLicense() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the dialog supplies the container when setView attaches
        // it.
        LinearLayout licenseLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_license, null);
        alert.setView(licenseLayout);
        WebView web = licenseLayout.findViewById(R.id.license_web);
        web.loadUrl("file:///android_asset/license.html");

        // A null listener makes the button simply dismiss the dialog.
        alert.setPositiveButton(getString(R.string.dialog_button_close), null);

        alert.show();
    }
    private void showRecommended() {
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        // This is a store search by publisher name. Like showGooglePlay, it needs a store app and
        // catches ActivityNotFoundException when none is installed.
        googlePlayIntent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
        try {
            startActivity(googlePlayIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
