/*
 * Runs the note list screen: it places MainFragment in the content area. The action bar starts the
 * drawing, delete and settings screens, or passes sort and column changes to the fragment. The
 * column count lives in SPUtil preferences and is written before the fragment is told of it. Each
 * time the activity starts, it compares the grid mode with the one last shown and rebuilds the
 * list when they differ, so a mode changed in settings shows on return.
 */
package jp.sn.alonesoft.simplehandwritingmemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.fragment.MainFragment;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

/**
 * The launcher: hosts the note list and offers new note, sort, column count, the delete screen
 * and settings from its action bar.
 */
public class MainActivity extends AppCompatActivity {

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Only on first creation: after a recreation the restored fragment is reused, and the
            // new note screen is not opened a second time.
            showList();
            // 起動時にノートを追加する設定
            if (SPUtil.getAppLaunchFunction(this).equals(getString(R.string.common_preference_value_start_up_add_note))) {
                startActivity(new Intent(this, DrawActivity.class));
            }
        } else {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cells read the grid mode when they are made, so a new mode needs a new list.
        String gridMode = SPUtil.getGridMode(this);
        if (!gridMode.equals(SPUtil.getPrevGridMode(this))) {
            SPUtil.setPrevGridMode(this, gridMode);
            showList();
        }
    }

    private void showList() {
        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int gridCount = SPUtil.getGridCount(this);
        switch (item.getItemId()) {
            case R.id.action_add:
                startActivity(new Intent(this, DrawActivity.class));
                return true;
            case R.id.action_sort:
                mainFragment.sort();
                return true;
            case R.id.action_grid_more:
                // Clamped to the SPUtil bounds: at GRID_MAX_NUMBER, "more" leaves the count as it
                // is, and at GRID_MIN_NUMBER so does "less".
                changeGridCount(Math.min(gridCount + 1, SPUtil.GRID_MAX_NUMBER));
                return true;
            case R.id.action_grid_less:
                changeGridCount(Math.max(gridCount - 1, SPUtil.GRID_MIN_NUMBER));
                return true;
            case R.id.action_delete:
                startActivity(new Intent(this, DeleteActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the count before calling the fragment, so the preference already holds the new value
     * when mainFragment.changeGridCount() runs.
     */
    private void changeGridCount(int gridCount) {
        SPUtil.setGridCount(this, gridCount);
        mainFragment.changeGridCount();
    }
}
