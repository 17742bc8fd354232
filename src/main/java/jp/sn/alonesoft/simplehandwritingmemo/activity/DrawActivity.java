/*
 * Hosts a DrawFragment in the fragment container and wires the save, pen, eraser, clear, undo,
 * redo and settings buttons to it. Each button handler looks the fragment up by container id and
 * forwards the call only when it is a DrawFragment, so a missing fragment turns a tap into a
 * no-op. The NoteData from the launching intent goes to the fragment as its arguments under the
 * same key. The fragment is added only on first creation, and once the window first gains focus
 * the container's measured size is handed to it. Two indicator views show, by background color,
 * whether the pen or the eraser is active.
 */
package jp.sn.alonesoft.simplehandwritingmemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.constant.MyConst;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.fragment.DrawFragment;
import jp.sn.alonesoft.simplehandwritingmemo.util.MyUtil;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

/**
 * 手書きメモを作成するActivity
 *
 */
public class DrawActivity extends AppCompatActivity {

    // 保存ボタン
    private Button buttonSave;
    // ペンボタン
    private ImageButton buttonPen;
    // ペン選択状態領域
    private View areaPenSelect;
    // 消しゴムボタン
    private ImageButton buttonEraser;
    // 消しゴム選択状態領域
    private View areaEraserSelect;
    // 全消しボタン
    private ImageButton buttonClear;
    // 戻るボタン
    private ImageButton buttonUndo;
    // 進むボタン
    private ImageButton buttonRedo;
    // 設定ボタン
    private ImageButton buttonSettings;
    // 初期化フラグ
    private boolean isInit = true;

    /**
     * Note read from the launching intent; in the shown code it is only forwarded into the
     * fragment's arguments.
     */
    private NoteData noteData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise return null and fail
        // on setOnClickListener.
        setContentView(R.layout.activity_draw);

        // 保存ボタン
        buttonSave = findViewById(R.id.button_save);
        // Each listener only calls a private method, and that method forwards to the fragment
        // found in the container.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // ペンボタン
        buttonPen = findViewById(R.id.button_pen);
        buttonPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pen();
            }
        });
        // While the pen is active this view's background shows the saved pen color.
        areaPenSelect = findViewById(R.id.area_pen_select);

        // 消しゴムボタン
        buttonEraser = findViewById(R.id.button_eraser);
        buttonEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eraser();
            }
        });
        areaEraserSelect = findViewById(R.id.area_eraser_select);

        // 全消しボタン
        buttonClear = findViewById(R.id.button_clear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });

        // 戻るボタン
        buttonUndo = findViewById(R.id.button_back);
        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        });

        // 進むボタン
        buttonRedo = findViewById(R.id.button_redo);
        buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        });

        // 設定ボタン
        buttonSettings = findViewById(R.id.button_settings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            }
        });

        // 描画Fragment
        Fragment fragment = new DrawFragment();

        // 選択中のメモのデータ
        if(getIntent() != null){
            // If the extra is absent this is null, and the fragment still gets a bundle holding
            // null under the same key.
            noteData = (NoteData) getIntent().getSerializableExtra(MyConst.BUNDLE_KEY_NOTE_DATA);
            Bundle bundle = new Bundle();
            bundle.putSerializable(MyConst.BUNDLE_KEY_NOTE_DATA, noteData);
            fragment.setArguments(bundle);
        }

        // ペンの色選択領域
        areaPenSelect.setBackgroundColor(SPUtil.getPenColor(this));
        // 消しゴムの色
        areaEraserSelect.setBackgroundColor(MyUtil.getColorFromResources(this, R.color.colorPenEraserSelectNone));

        // On recreation the fragment manager restores the previous fragment, so replacing again
        // would discard its state; the fragment created above is then simply unused.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    /**
     * フォーカスの変更。
     * メモ描画領域を取得したいのでフォーカスが移った後に実行する。
     * 
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // isInit is reset to true whenever a new activity instance is created, so after recreation
        // the restored fragment is sized again. It is cleared after the first call even if no
        // DrawFragment was found, so the size is passed at most once per instance.
        super.onWindowFocusChanged(hasFocus);

        // 最初だけ実行
        if(isInit){
            // 描画Fragmentを取得
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment != null && fragment instanceof DrawFragment){
                DrawFragment tempFragment = (DrawFragment) fragment;

                // 描画領域のサイズを設定
                FrameLayout layout = findViewById(R.id.fragment_container);
                // Before layout these sizes are 0; by the time the window has focus the container
                // has been measured, which is why sizing waits for this callback.
                tempFragment.setDrawableViewConfig(layout.getWidth(), layout.getHeight());
            }
        }
        // 初期化ここまで
        isInit = false;
    }


    /**
     * ペンを選択
     */
    private void pen(){
        // Marks the pen as active: its indicator takes the saved color, and the eraser indicator
        // goes back to the "none" color.
        areaPenSelect.setBackgroundColor(SPUtil.getPenColor(this));
        areaEraserSelect.setBackgroundColor(MyUtil.getColorFromResources(this, R.color.colorPenEraserSelectNone));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.pen();
        }
    }

    /**
     * ペンの色の変更
     */
    public void changePenColor(){
        // Refreshes only the pen indicator from the saved preference; it neither switches the tool
        // nor resets the eraser indicator.
        areaPenSelect.setBackgroundColor(SPUtil.getPenColor(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is consumed (true); every other key returns false without calling
        // super.
        boolean isConsumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isConsumed = true;
            // Because super.onKeyUp is not called for back, the platform's default back handling
            // that finishes the activity does not run; the fragment's back() runs instead.
            back();
        }

        return isConsumed;
    }

    /**
     * 消しゴム
     */
    private void eraser(){
        // The reverse of pen(): the eraser indicator is highlighted and the pen indicator is set
        // to the "none" color.
        areaEraserSelect.setBackgroundColor(MyUtil.getColorFromResources(this, R.color.colorPenEraserSelect));
        areaPenSelect.setBackgroundColor(MyUtil.getColorFromResources(this, R.color.colorPenEraserSelectNone));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.eraser();
        }
    }

    /**
     * バックキー押下時の処理
     */
    private void back(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.back();
        }
    }

    /**
     * 保存
     */
    private void save(){
        // Saving is entirely the fragment's saveBitmap; the activity keeps no state of its own
        // about the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.saveBitmap();
        }
    }

    /**
     * 元に戻す
     */
    private void undo(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.undo();
        }
    }

    /**
     * やり直す
     */
    private void redo(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.redo();
        }
    }

    /**
     * 全クリア
     */
    private void clear(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.clear();
        }
    }

    /**
     * メニューダイアログを表示
     */
    private void showMenuDialog(){
        // The settings button has no dialog of its own; the fragment shows the menu.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment instanceof DrawFragment){
            DrawFragment tempFragment = (DrawFragment) fragment;
            tempFragment.showMenuDialog();
        }
    }
}
