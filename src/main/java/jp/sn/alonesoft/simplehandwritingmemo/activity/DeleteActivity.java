/*
 * Opens the delete screen. On first creation it builds DeleteFragment's arguments and places the
 * fragment in the content area: a cell width that splits the screen width by the saved column
 * count, a gap of SPACING_DP in pixels, and an empty list of selected positions. After a
 * recreation it looks up the restored fragment instead. The action bar's select all and delete
 * items are handed to that fragment.
 */
package jp.sn.alonesoft.simplehandwritingmemo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.fragment.DeleteFragment;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

/**
 * Hosts DeleteFragment, whose title shows "selected/total", with select all and delete actions.
 */
public class DeleteActivity extends AppCompatActivity {

    private static final int SPACING_DP = 2;

    private DeleteFragment deleteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Converts dp to pixels and truncates: with a density of 2.75, 2 dp gives 5.5, which
            // is stored as 5.
            int spacingSize = (int) (SPACING_DP * getResources().getDisplayMetrics().density);
            Bundle bundle = new Bundle();
            bundle.putInt("key_image_width", getResources().getDisplayMetrics().widthPixels / SPUtil.getGridCount(this));
            bundle.putInt("key_spacing_size", spacingSize);
            bundle.putIntegerArrayList("key_selected_index", new ArrayList<Integer>());
            deleteFragment = new DeleteFragment();
            deleteFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, deleteFragment).commit();
        } else {
            // The fragment manager has restored the fragment, so it is fetched rather than
            // rebuilt; the menu handlers below need this reference.
            deleteFragment = (DeleteFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                deleteFragment.selectAll();
                return true;
            case R.id.action_delete:
                deleteFragment.deleteConf();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
