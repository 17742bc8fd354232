/*
 * Runs the handwriting memo screen: a MyDrawableView canvas, two slide-in panels (pen size and
 * colour, eraser size), and the save, share and image-export flows. Pen and eraser settings are
 * kept in SPUtil preferences and pushed into one shared DrawableViewConfig, which
 * setDrawableViewConfig must create before any size button, colour button, pen() or eraser()
 * touches it. Saving either inserts a new note (a timestamp-named PNG in app storage plus a
 * database row) or overwrites the existing note's PNG and update time. The isEdit flag decides
 * what back() does: auto-save, ask, or just finish. setPenEditArea casts the host to DrawActivity,
 * so the screen works only inside one.
 */
package jp.sn.alonesoft.simplehandwritingmemo.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.activity.DrawActivity;
import jp.sn.alonesoft.simplehandwritingmemo.adapter.DialogMenuAdapter;
import jp.sn.alonesoft.simplehandwritingmemo.constant.MyConst;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.DialogMenuData;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.db.MySOH;
import jp.sn.alonesoft.simplehandwritingmemo.myview.MyDrawableView;
import jp.sn.alonesoft.simplehandwritingmemo.util.MyDateUtil;
import jp.sn.alonesoft.simplehandwritingmemo.util.MyUtil;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;
import jp.sn.alonesoft.simplehandwritingmemo.util.SQLUtil;

import me.panavtec.drawableview.DrawableViewConfig;

/**
 * Holds one writable database connection, the current note, the active tool and the panel views
 * for the life of the screen. Nearly every UI change goes through getActivity().runOnUiThread,
 * including the save work that the two AsyncTasks post back to the main thread.
 */
public class DrawFragment extends Fragment {
    /**
     * Key under which isEdit is written in onSaveInstanceState and read back in
     * onViewStateRestored, so back() still knows about unsaved strokes after the screen is
     * recreated.
     */
    private static final String STATE_KEY_IS_EDIT = "state_key_is_edit";

    /**
     * Values held in mode. pen() and eraser() compare against them to decide whether a tap
     * switches tool or toggles that tool's settings panel.
     */
    public static final int MY_MODE_PEN = 0;
    public static final int MY_MODE_ERASER = 1;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the export or share that needed storage permission can resume after the user answers.
     */
    public static final int REQUEST_CODE_OUTPUT_IMAGE = 101;
    public static final int REQUEST_CODE_SHARE_IMAGE = 102;

    /**
     * Current tool, either MY_MODE_PEN or MY_MODE_ERASER. onCreate sets it to pen, which matches
     * the pen-based config that setDrawableViewConfig builds.
     */
    private int mode;

    private float INVALID_X = -1;
    /**
     * Set true by any touch on the overlay, clear, undo, redo and a failed save. Set false just
     * before a save starts. back() reads it to choose between finishing and saving or asking.
     */
    private boolean isEdit = false;  //ノートが編集されたか
    /**
     * Set true only by back()'s auto-save path. Both save tasks finish the activity on success
     * when it is set, and reset it to false on failure so the screen stays open.
     */
    private boolean isFinishAfterSave = false;  //保存後に画面を閉じるか

    /**
     * Opened in onCreate and closed in onDestroy. SQLUtil uses it for inserts and update-time
     * writes, always from the main thread.
     */
    private SQLiteDatabase db;

    /**
     * Null while the drawing has never been stored. After the first successful insert it holds the
     * row returned by SQLUtil.saveNote, so every later save takes the overwrite path in
     * updateNoteData.
     */
    private NoteData noteData;
    /**
     * Null until setDrawableViewConfig runs. After that it is the single object whose width and
     * colour the size buttons, colour buttons, pen() and eraser() change in place.
     */
    private DrawableViewConfig config;

    private MyDrawableView drawableView;

    private ViewGroup areaPenEdit;
    private ViewGroup areaEraserEdit;
    /**
     * Full-screen overlay used to catch the first touch (marking the note edited) and to close an
     * open panel. Its listener is installed in onCreateView.
     */
    private View areaTouch;

    private Animation animAreaIn;
    private Animation animAreaOut;

    /**
     * Last dialog shown by showTitleInputDialog or showMenuDialog. A menu item click dismisses it
     * before running the chosen action.
     */
    private AlertDialog showDialog;
    /**
     * Non-null exactly while a spinner is showing. showWaitDialog uses this to avoid stacking a
     * second one.
     */
    private ProgressDialog waitDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new helper is built on each onCreate. The db guard only skips reopening when a
        // connection is already held.
        MySOH helper = new MySOH(getActivity());
        if (db == null) {
            db = helper.getWritableDatabase();
        }

        // A note passed in under BUNDLE_KEY_NOTE_DATA makes this an edit of an existing note.
        // Without arguments the screen starts a new one.
        if (getArguments() != null) {
            // The note arrives as a Serializable in the arguments. A missing key leaves noteData
            // null, which makes the screen behave as a new note.
            noteData = (NoteData) getArguments().getSerializable(MyConst.BUNDLE_KEY_NOTE_DATA);
        } else {
            noteData = null;

        }

        //アニメーションのフェイドインアウト領域
        animAreaIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_button_area_visible);
        // Both animations are loaded once and shared by the pen and eraser panels for every show
        // and hide.
        animAreaOut = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_button_area_gone);

        // Always starts in pen mode, so the first pen() tap opens the pen panel rather than
        // switching tools.
        mode = MY_MODE_PEN;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate. Any save still posted after this point would
        // find the database closed.
        db.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only isEdit is persisted. Mode, panel visibility and the note are rebuilt from
            // onCreate, the arguments and preferences.
            outState.putBoolean(STATE_KEY_IS_EDIT, isEdit);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getBoolean returns false when the key is absent, so a bundle without it restores an
            // unedited state.
            isEdit = savedInstanceState.getBoolean(STATE_KEY_IS_EDIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw, container, false);

        drawableView = view.findViewById(R.id.paintView);
        // For an existing note, setFirst(false) keeps setDrawableViewConfig from filling the
        // canvas, so the stored PNG shows through as the view background. If the file is missing
        // or cannot be decoded, createFromPath returns null and no background is set.
        if (noteData != null) {
            //ノートデータが有るとき
            drawableView.setFirst(false);
            Drawable image = Drawable.createFromPath(noteData.getFilePath());
            if (image != null) {
                drawableView.setBackground(image);
            }
        } else {
            //ノートデータが無いとき
            drawableView.setFirst(true);
        }

        //GUI
        setPenEditArea(view);
        setEraserEditArea(view);

        // This overlay is shown while an edit panel is open or the note is unedited. Touching it
        // hides the panel.
        areaTouch = view.findViewById(R.id.touch_area);
        // The overlay starts visible, so the very first touch on a freshly opened note goes
        // through the listener and sets isEdit.
        areaTouch.setVisibility(View.VISIBLE);
        areaTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch counts as an edit, including one that only closes a panel. An
                // unchanged note can therefore still trigger the save prompt on back.
                if (!isEdit) {
                    isEdit = true;
                }

                //GUI領域が表示されていたら消す
                if (areaPenEdit != null && areaPenEdit.getVisibility() == View.VISIBLE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            areaPenEdit.startAnimation(animAreaOut);
                            areaPenEdit.setVisibility(View.GONE);
                            areaTouch.setVisibility(View.GONE);
                        }
                    });
                } else if (areaEraserEdit != null && areaEraserEdit.getVisibility() == View.VISIBLE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            areaEraserEdit.startAnimation(animAreaOut);
                            areaEraserEdit.setVisibility(View.GONE);
                            areaTouch.setVisibility(View.GONE);
                        }
                    });
                }

                // Returning false leaves the touch unconsumed, so Android can still dispatch it to
                // the views beneath the overlay.
                return false;
            }
        });

        return view;
    }

    /**
     * ペンの編集エリア
     */
    private void setPenEditArea(View view) {
        // Cast once and captured by the colour listeners, which call changePenColor after each
        // colour change. A host that is not a DrawActivity fails here with a ClassCastException.
        final DrawActivity activity = (DrawActivity) getActivity();

        areaPenEdit = view.findViewById(R.id.area_pen_edit);

        // ペンの大きさ設定
        final Button buttonPenSize0 = view.findViewById(R.id.size_0);
        final Button buttonPenSize1 = view.findViewById(R.id.size_1);
        final Button buttonPenSize2 = view.findViewById(R.id.size_2);
        final Button buttonPenSize3 = view.findViewById(R.id.size_3);
        final Button buttonPenSize4 = view.findViewById(R.id.size_4);
        final Button buttonPenSize5 = view.findViewById(R.id.size_5);

        // Every size button follows the same pattern: store its index (0 to 5) through SPUtil,
        // disable itself and enable the other five so the disabled button marks the selection,
        // then read the width back and apply it to config. The pen panel only opens in pen mode,
        // so the width lands on the pen.
        buttonPenSize0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setPenSize(getActivity(), 0);

                buttonPenSize0.setEnabled(false);
                buttonPenSize1.setEnabled(true);
                buttonPenSize2.setEnabled(true);
                buttonPenSize3.setEnabled(true);
                buttonPenSize4.setEnabled(true);
                buttonPenSize5.setEnabled(true);

                // The width is read back through getPenSize rather than taken from the index, so
                // the index-to-width mapping lives only in SPUtil. config must already exist, so
                // setDrawableViewConfig has to run before this button can be used.
                config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            }
        });

        buttonPenSize1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setPenSize(getActivity(), 1);

                buttonPenSize0.setEnabled(true);
                buttonPenSize1.setEnabled(false);
                buttonPenSize2.setEnabled(true);
                buttonPenSize3.setEnabled(true);
                buttonPenSize4.setEnabled(true);
                buttonPenSize5.setEnabled(true);

                config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            }
        });

        buttonPenSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setPenSize(getActivity(), 2);

                buttonPenSize0.setEnabled(true);
                buttonPenSize1.setEnabled(true);
                buttonPenSize2.setEnabled(false);
                buttonPenSize3.setEnabled(true);
                buttonPenSize4.setEnabled(true);
                buttonPenSize5.setEnabled(true);

                config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            }
        });

        buttonPenSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setPenSize(getActivity(), 3);

                buttonPenSize0.setEnabled(true);
                buttonPenSize1.setEnabled(true);
                buttonPenSize2.setEnabled(true);
                buttonPenSize3.setEnabled(false);
                buttonPenSize4.setEnabled(true);
                buttonPenSize5.setEnabled(true);

                config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            }
        });

        buttonPenSize4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setPenSize(getActivity(), 4);

                buttonPenSize0.setEnabled(true);
                buttonPenSize1.setEnabled(true);
                buttonPenSize2.setEnabled(true);
                buttonPenSize3.setEnabled(true);
                buttonPenSize4.setEnabled(false);
                buttonPenSize5.setEnabled(true);

                config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            }
        });

        buttonPenSize5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setPenSize(getActivity(), 5);

                buttonPenSize0.setEnabled(true);
                buttonPenSize1.setEnabled(true);
                buttonPenSize2.setEnabled(true);
                buttonPenSize3.setEnabled(true);
                buttonPenSize4.setEnabled(true);
                buttonPenSize5.setEnabled(false);

                config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            }
        });

        // getPenSize returns a width, not an index, so the selection is recovered by exact
        // comparison with the PEN_SIZE constants. For example, a stored width equal to
        // MyConst.PEN_SIZE_2 disables the third button. A width matching none of them leaves all
        // six enabled.
        float initPenSize = SPUtil.getPenSize(getActivity());
        if (initPenSize == MyConst.PEN_SIZE_0) {
            buttonPenSize0.setEnabled(false);
        } else if (initPenSize == MyConst.PEN_SIZE_1) {
            buttonPenSize1.setEnabled(false);
        } else if (initPenSize == MyConst.PEN_SIZE_2) {
            buttonPenSize2.setEnabled(false);
        } else if (initPenSize == MyConst.PEN_SIZE_3) {
            buttonPenSize3.setEnabled(false);
        } else if (initPenSize == MyConst.PEN_SIZE_4) {
            buttonPenSize4.setEnabled(false);
        } else if (initPenSize == MyConst.PEN_SIZE_5) {
            buttonPenSize5.setEnabled(false);
        }

        //ペンの色変更
        final Button buttonColor01 = view.findViewById(R.id.button_pen_color_1);
        final Button buttonColor02 = view.findViewById(R.id.button_pen_color_2);
        final Button buttonColor03 = view.findViewById(R.id.button_pen_color_3);
        final Button buttonColor04 = view.findViewById(R.id.button_pen_color_4);
        final Button buttonColor05 = view.findViewById(R.id.button_pen_color_5);
        final Button buttonColor06 = view.findViewById(R.id.button_pen_color_6);
        final Button buttonColor07 = view.findViewById(R.id.button_pen_color_7);
        final Button buttonColor08 = view.findViewById(R.id.button_pen_color_8);

        buttonColor01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(false);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 0);

                // The colour is applied to config at once. The pen panel is only reachable in pen
                // mode, so the canvas colour used by the eraser is never overwritten from here.
                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                // Called after the preference is written, so the host reads the new colour when it
                // responds.
                activity.changePenColor();
            }
        });
        buttonColor02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(false);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 1);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });
        buttonColor03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(false);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 2);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });
        buttonColor04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(false);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 3);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });
        buttonColor05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(false);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 4);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });
        buttonColor06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(false);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 5);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });
        buttonColor07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(false);
                buttonColor08.setEnabled(true);

                SPUtil.setPenColorIndex(getActivity(), 6);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });
        buttonColor08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonColor01.setEnabled(true);
                buttonColor02.setEnabled(true);
                buttonColor03.setEnabled(true);
                buttonColor04.setEnabled(true);
                buttonColor05.setEnabled(true);
                buttonColor06.setEnabled(true);
                buttonColor07.setEnabled(true);
                buttonColor08.setEnabled(false);

                SPUtil.setPenColorIndex(getActivity(), 7);

                config.setStrokeColor(SPUtil.getPenColor(getActivity()));

                activity.changePenColor();
            }
        });

        // Restores the selection from the stored index. An index outside 0 to 7 leaves every
        // colour button enabled.
        int penColorIndex = SPUtil.getPenColorIndex(getActivity());
        if (penColorIndex == 0) {
            buttonColor01.setEnabled(false);
        } else if (penColorIndex == 1) {
            buttonColor02.setEnabled(false);
        } else if (penColorIndex == 2) {
            buttonColor03.setEnabled(false);
        } else if (penColorIndex == 3) {
            buttonColor04.setEnabled(false);
        } else if (penColorIndex == 4) {
            buttonColor05.setEnabled(false);
        } else if (penColorIndex == 5) {
            buttonColor06.setEnabled(false);
        } else if (penColorIndex == 6) {
            buttonColor07.setEnabled(false);
        } else if (penColorIndex == 7) {
            buttonColor08.setEnabled(false);
        }
    }

    /**
     * 消しゴムの編集エリア
     */
    public void setEraserEditArea(View view) {
        // Eraser sizes use indices 0 to 3 and the same pattern as the pen sizes. The width is read
        // back through SPUtil.getEraserSize.
        areaEraserEdit = view.findViewById(R.id.area_eraser_edit);

        final Button buttonEraserSize0 = view.findViewById(R.id.eraser_size_0);
        final Button buttonEraserSize1 = view.findViewById(R.id.eraser_size_1);
        final Button buttonEraserSize2 = view.findViewById(R.id.eraser_size_2);
        final Button buttonEraserSize3 = view.findViewById(R.id.eraser_size_3);

        buttonEraserSize0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setEraserSize(getActivity(), 0);

                buttonEraserSize0.setEnabled(false);
                buttonEraserSize1.setEnabled(true);
                buttonEraserSize2.setEnabled(true);
                buttonEraserSize3.setEnabled(true);

                // The eraser panel only opens in eraser mode, so this width replaces the eraser
                // stroke and not the pen's.
                config.setStrokeWidth(SPUtil.getEraserSize(getActivity()));
            }
        });

        buttonEraserSize1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setEraserSize(getActivity(), 1);

                buttonEraserSize0.setEnabled(true);
                buttonEraserSize1.setEnabled(false);
                buttonEraserSize2.setEnabled(true);
                buttonEraserSize3.setEnabled(true);

                config.setStrokeWidth(SPUtil.getEraserSize(getActivity()));
            }
        });

        buttonEraserSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setEraserSize(getActivity(), 2);

                buttonEraserSize0.setEnabled(true);
                buttonEraserSize1.setEnabled(true);
                buttonEraserSize2.setEnabled(false);
                buttonEraserSize3.setEnabled(true);

                config.setStrokeWidth(SPUtil.getEraserSize(getActivity()));
            }
        });

        buttonEraserSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtil.setEraserSize(getActivity(), 3);

                buttonEraserSize0.setEnabled(true);
                buttonEraserSize1.setEnabled(true);
                buttonEraserSize2.setEnabled(true);
                buttonEraserSize3.setEnabled(false);

                config.setStrokeWidth(SPUtil.getEraserSize(getActivity()));
            }
        });

        // Recovers the selected eraser button by exact comparison with the ERASER_SIZE constants.
        // A width matching none of them leaves all four enabled.
        float initEraserSize = SPUtil.getEraserSize(getActivity());
        if (initEraserSize == MyConst.ERASER_SIZE_0) {
            buttonEraserSize0.setEnabled(false);
        } else if (initEraserSize == MyConst.ERASER_SIZE_1) {
            buttonEraserSize1.setEnabled(false);
        } else if (initEraserSize == MyConst.ERASER_SIZE_2) {
            buttonEraserSize2.setEnabled(false);
        } else if (initEraserSize == MyConst.ERASER_SIZE_3) {
            buttonEraserSize3.setEnabled(false);
        }
    }

    /**
     * drawableViewにペン設定を適用する
     */
    public void setDrawableViewConfig(int width, int height) {
        // Builds a fresh config on every call and hands it to the view. It always starts from the
        // pen colour and pen width, whatever mode is current. The canvas size comes from the
        // caller.
        config = new DrawableViewConfig();
        config.setStrokeColor(SPUtil.getPenColor(getActivity()));
        config.setShowCanvasBounds(false); // If the view is bigger than canvas, with this the user will see the bounds (Recommended)
        // Equal minimum and maximum zoom of 1.0 pin the scale, so pinch gestures never zoom the
        // canvas.
        config.setMinZoom(1.0F);
        config.setMaxZoom(1.0F);
        config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
        config.setCanvasWidth(width);
        config.setCanvasHeight(height);

        drawableView.setConfig(config);

        // Only a new note is filled. An existing note keeps its stored image, set as the
        // background in onCreateView, visible behind the strokes.
        if (drawableView.isFirst()) {
            drawableView.fillDraw();
        }
    }

    /**
     * 保存処理
     */
    public void saveBitmap() {
        // A note that has never been stored needs a title first. A stored note is overwritten in
        // place with no dialog.
        if (noteData == null) {
            showTitleInputDialog();
        } else {
            updateNoteData();
        }
    }

    /**
     * 保存タイトル入力
     */
    private void showTitleInputDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because AlertDialog supplies the container when setView is
        // applied.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_title, null);

        final TextInputEditText editTitle = view.findViewById(R.id.edit_title);
        // The title field is prefilled with the current time as formatted by MyDateUtil, which is
        // also the title back()'s auto-save uses. The user may edit or empty it.
        editTitle.setText(MyDateUtil.longToDateString(getActivity(), System.currentTimeMillis()));

        alert.setTitle(R.string.menu_title_save);
        alert.setView(view);
        alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The edit flag is cleared before saving starts, so pressing back right after
                // saving finishes without a prompt. A failed save sets it again.
                isEdit = false;
                areaTouch.setVisibility(View.VISIBLE);
                // The text is passed as typed, with no trimming or emptiness check. Cancelling the
                // dialog (there is no negative button, only dismissal) saves nothing and leaves
                // isEdit unchanged.
                insertNoteData(editTitle.getText().toString());
            }
        });

        // Kept so a later menu click can dismiss whichever dialog is current.
        showDialog = alert.show();
    }

    private void insertNoteData(String title) {
        // The spinner is dismissed in the task's finally block, whether the save succeeds or
        // fails.
        showWaitDialog("save");

        CreateListTask task = new CreateListTask();
        // THREAD_POOL_EXECUTOR starts the task right away instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, title);
    }

    /**
     * Inserts a new note: renders the canvas to a PNG in app storage, writes the row, and on
     * success may finish the screen. The background thread only posts a Runnable; the bitmap, file
     * and database work all run on the main thread.
     */
    private class CreateListTask extends AsyncTask<String, Void, Void> {
        boolean isDataUpdate = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(final String... params) {
            // getActivity() returns null once the fragment is detached. A save started by back
            // finishes the activity only after the posted work has run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The title passed to executeOnExecutor is the only parameter.
                        String title = params[0];

                        //ビットマップにデータを保存
                        Bitmap mBitmap = drawableView.obtainBitmap();

                        // The app's private files directory needs no storage permission, unlike
                        // the share and export paths.
                        File root = getActivity().getFilesDir();
                        //ファイルが既に存在する場合もエラーが発生しないようにtimestampをつける
                        Date mDate = new Date();
                        // Uses the default locale and second resolution, giving names of the form
                        // yyyyMMdd_HHmmss followed by .png.
                        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        String saveFileName = fileNameDate.format(mDate);
                        File saveFile = new File(root, saveFileName + ".png");

                        FileOutputStream fos = new FileOutputStream(saveFile);
                        //画像の保存フォーマット指定
                        //はじめの"CompressFormat.PNG"は保存の際の画像フォーマットを指定.jpegやwebpに変更可能.
                        //2番目の"100"は元画像から画質を保って保存する場合,100
                        //画像の画質を落として軽くしたいなら100〜0の間で変更
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        fos.close();

                        // NoteList 保存
                        noteData = SQLUtil.saveNote(
                                db,
                                title,
                                saveFile.getAbsolutePath());

                        MyUtil.showMessageToast(getActivity(), "saved.");
                        // Only back()'s auto-save sets this flag, so a save chosen from the menu
                        // leaves the screen open.
                        if (isFinishAfterSave) {
                            getActivity().finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Restoring isEdit makes back() ask or save again. Clearing
                        // isFinishAfterSave keeps a later menu save from closing the screen.
                        isEdit = true;
                        isFinishAfterSave = false;
                        MyUtil.showMessageToast(getActivity(), "save failed.");
                    } finally {
                        closeWaitDialog();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * 上書き保存
     */
    private void updateNoteData() {
        // Cleared before the overwrite starts. UpdateTask's catch sets it again if the write
        // fails.
        isEdit = false;

        // The overlay is shown again so that the next touch after saving marks the note as edited.
        areaTouch.setVisibility(View.VISIBLE);

        showWaitDialog("save");

        UpdateTask task = new UpdateTask();
        // Runs on the thread pool for the same reason as insertNoteData. The actual work is again
        // posted to the main thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Overwrites an existing note: decodes its stored PNG, lets the view draw onto it, writes the
     * result back to the same path and records a new update time.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        boolean isDataUpdate = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The stored image is decoded as mutable, which suggests
                        // obtainBitmap(oldBitmap) draws the new strokes onto it. If the file is
                        // missing or unreadable, decodeFile returns null and that null is what
                        // gets passed on, so the save fails and the note stays edited.
                        options.inMutable = true;

                        // Decoded from the path held in noteData, which is the file this task will
                        // overwrite a few steps later.
                        Bitmap oldBitmap = BitmapFactory.decodeFile(noteData.getFilePath(), options);

                        //ビットマップにデータを保存
                        Bitmap mBitmap = drawableView.obtainBitmap(oldBitmap);

                        File imageFile = new File(noteData.getFilePath());
                        // append=false truncates the file, so the old image is fully replaced.
                        // Because the path does not change, the row's file path stays valid and
                        // only the update time needs writing.
                        FileOutputStream fos = new FileOutputStream(imageFile, false);
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();

                        // One timestamp is used for both the in-memory note and the database row,
                        // so the two stay equal.
                        long saveTime = System.currentTimeMillis();
                        noteData.setUpdateTime(saveTime);

                        SQLUtil.updateUpdateTime(db, noteData, saveTime);

                        MyUtil.showMessageToast(getActivity(), "saved.");
                        if (isFinishAfterSave) {
                            getActivity().finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Same failure handling as CreateListTask: the note is edited again and
                        // the screen stays open.
                        isEdit = true;
                        isFinishAfterSave = false;
                        MyUtil.showMessageToast(getActivity(), "save failed.");
                    } finally {
                        closeWaitDialog();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * ペンに変更
     */
    public void pen() {
        // Three cases. In pen mode with the panel hidden, the tap shows the panel and the overlay.
        // In pen mode with the panel shown, the tap hides only the panel. In eraser mode, the tap
        // closes the eraser panel if open and switches to pen. Switching therefore takes one tap,
        // and opening the panel takes a second.
        if (mode == MY_MODE_PEN && areaPenEdit.getVisibility() != View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaTouch.setVisibility(View.VISIBLE);

                    areaPenEdit.startAnimation(animAreaIn);
                    areaPenEdit.setVisibility(View.VISIBLE);
                }
            });
        } else if (mode == MY_MODE_PEN && areaPenEdit.getVisibility() == View.VISIBLE) {
            //隠すのみ
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaPenEdit.startAnimation(animAreaOut);
                    areaPenEdit.setVisibility(View.GONE);
                }
            });
        } else {
            // This branch changes views directly instead of posting through runOnUiThread like the
            // two branches above.
            if (mode == MY_MODE_ERASER && areaEraserEdit.getVisibility() == View.VISIBLE) {
                //消しゴムを隠す
                areaEraserEdit.startAnimation(animAreaOut);
                areaEraserEdit.setVisibility(View.GONE);
            }

            // Width and colour are restored from preferences because eraser() replaced both in
            // config.
            mode = MY_MODE_PEN;
            config.setStrokeWidth(SPUtil.getPenSize(getActivity()));
            config.setStrokeColor(SPUtil.getPenColor(getActivity()));
        }
    }

    /**
     * 消しゴムに変更
     */
    public void eraser() {
        // Mirrors pen(): a tap in eraser mode toggles the eraser panel, and a tap from pen mode
        // closes the pen panel and switches tools.
        if (mode == MY_MODE_ERASER && areaEraserEdit.getVisibility() != View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaTouch.setVisibility(View.VISIBLE);

                    areaEraserEdit.startAnimation(animAreaIn);
                    areaEraserEdit.setVisibility(View.VISIBLE);
                }
            });
        } else if (mode == MY_MODE_ERASER && areaEraserEdit.getVisibility() == View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaEraserEdit.startAnimation(animAreaOut);
                    areaEraserEdit.setVisibility(View.GONE);
                }
            });
        } else {
            if (mode == MY_MODE_PEN && areaPenEdit.getVisibility() == View.VISIBLE) {
                //ペン編集領域が表示されていたら隠す
                areaPenEdit.startAnimation(animAreaOut);
                areaPenEdit.setVisibility(View.GONE);
            }

            mode = MY_MODE_ERASER;
            //消しゴムの大きさ変更
            config.setStrokeWidth(SPUtil.getEraserSize(getActivity()));
            // Erasing means drawing with the canvas colour from resources, so erased strokes are
            // painted over rather than removed.
            config.setStrokeColor(MyUtil.getColorFromResources(getActivity(), R.color.colorCanvas));
        }
    }

    /**
     * 画面を消す
     */
    public void clear() {
        // Marks the note edited even if the canvas was already empty.
        if (!isEdit) {
            isEdit = true;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the view may only be changed there.
                drawableView.clear();
            }
        });
    }

    /**
     * Undo and redo both mark the note edited before asking the view to step through its stroke
     * history, even when there is nothing to undo or redo.
     */
    public void undo() {
        if (!isEdit) {
            isEdit = true;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawableView.undo();
            }
        });
    }

    public void redo() {
        if (!isEdit) {
            isEdit = true;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawableView.redo();
            }
        });
    }

    /**
     * メニューダイアログ
     */
    public void showMenuDialog() {
        // Offers four actions: save, leave without saving, share, and export image. The chosen
        // item is acted on through its click listener.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        ListView listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_menu_layout, null);

        alert.setTitle(R.string.dialog_title_menu);
        alert.setView(listView);

        ArrayList<DialogMenuData> dataList = new ArrayList<>();

        // The order here sets the display order. Dispatch below relies on titles, not positions.
        dataList.add(new DialogMenuData(getString(R.string.menu_title_save), R.drawable.ic_save_black_24dp));
        dataList.add(new DialogMenuData(getString(R.string.menu_title_not_save), R.drawable.ic_close_black_24dp));
        dataList.add(new DialogMenuData(getString(R.string.menu_title_share), R.drawable.ic_share_black_24dp));
        dataList.add(new DialogMenuData(getString(R.string.menu_title_image_output), R.drawable.ic_image_black_24dp));

        DialogMenuAdapter menuAdapter = new DialogMenuAdapter(getActivity(), dataList);
        menuAdapter.setDisplayIcon(true);

        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At this point showDialog holds this menu (assigned at the end of the method), so
                // it closes before the action runs and before any new dialog replaces it.
                if (showDialog != null) {
                    showDialog.dismiss();
                    showDialog = null;
                }

                DialogMenuData data = (DialogMenuData) parent.getItemAtPosition(position);
                // Items are matched by their localised title strings, so the four titles must stay
                // distinct for each click to reach its own action.
                if (data.getMenuTitle().equals(getString(R.string.menu_title_save))) {
                    saveBitmap();
                } else if (data.getMenuTitle().equals(getString(R.string.menu_title_not_save))) {
                    // Leaves at once without saving and without the confirmation that back() shows
                    // for an edited note.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    });
                } else if (data.getMenuTitle().equals(getString(R.string.menu_title_share))) {
                    // Share and export write to external storage, so both go through the
                    // permission check first.
                    checkPermission(REQUEST_CODE_SHARE_IMAGE);
                } else if (data.getMenuTitle().equals(getString(R.string.menu_title_image_output))) {
                    checkPermission(REQUEST_CODE_OUTPUT_IMAGE);
                }
            }
        });

        // A null listener means the close button just dismisses the dialog.
        alert.setPositiveButton(R.string.dialog_button_close, null);

        showDialog = alert.show();
    }

    /**
     * 戻るキーが押されて時の処理
     */
    public void back() {
        // Back is handled in priority order: first close the pen panel, then the eraser panel, and
        // only when neither is open decide between saving, asking and finishing.
        if (areaPenEdit != null && areaPenEdit.getVisibility() == View.VISIBLE) {
            //ペン編集領域が表示されていたら隠す
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaPenEdit.startAnimation(animAreaOut);
                    areaPenEdit.setVisibility(View.GONE);
                }
            });
        } else if (areaEraserEdit != null && areaEraserEdit.getVisibility() == View.VISIBLE) {
            //消しゴム編集領域が表示されていたら隠す
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaEraserEdit.startAnimation(animAreaOut);
                    areaEraserEdit.setVisibility(View.GONE);
                }
            });
        } else {
            if (isEdit) {
                // With auto-save on, back saves without asking: a new note is inserted under a
                // time-based title, and an existing one is overwritten.
                if (SPUtil.isAutoSave(getActivity())) {
                    if (noteData == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWaitDialog("save");

                                // The posted save finishes the activity once the note is saved.
                                isFinishAfterSave = true;
                                CreateListTask task = new CreateListTask();
                                // The title is the same current-time string that
                                // showTitleInputDialog would prefill.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MyDateUtil.longToDateString(getActivity(), System.currentTimeMillis()));
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWaitDialog("save");

                                // Set before the task starts so the posted save finishes the
                                // activity after a successful overwrite.
                                isFinishAfterSave = true;
                                UpdateTask task = new UpdateTask();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                } else {
                    // With auto-save off, an edited note goes to the confirmation dialog instead
                    // of being saved.
                    showSaveConfDialog();
                }
            } else {
                // An unedited note closes immediately.
                getActivity().finish();
            }
        }
    }

    /**
     * Warns that the note has been edited. OK closes the screen and discards the strokes. Cancel
     * just dismisses the dialog, leaving the screen open with isEdit still true.
     */
    private void showSaveConfDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(R.string.dialog_title_conf);
        alert.setMessage(R.string.message_note_edited);
        alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        });
        alert.setNegativeButton(R.string.dialog_button_cancel, null);

        alert.show();
    }

    /**
     * 画面をキャプチャして共有する
     */
    private void shareImage() {
        // Writes a PNG to a folder on external storage and offers it through ACTION_SEND. For a
        // stored note, the image is its saved PNG with the current strokes drawn on, as in
        // UpdateTask. Nothing is written to the database, and isEdit is unchanged.
        try {
            Bitmap mBitmap;
            if (noteData == null) {
                mBitmap = drawableView.obtainBitmap();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;

                Bitmap oldBitmap = BitmapFactory.decodeFile(noteData.getFilePath(), options);

                //ビットマップにデータを保存
                mBitmap = drawableView.obtainBitmap(oldBitmap);
            }

            //ファイルが既に存在する場合もエラーが発生しないようにtimestampをつける
            Date mDate = new Date();
            SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");

            // The target folder is MyConst.ROOT_DIRECTORY_NAME directly under the external storage
            // root, which is why WRITE_EXTERNAL_STORAGE is checked first.
            String saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
            saveFileName += File.separator + MyConst.ROOT_DIRECTORY_NAME;
            File root = new File(saveFileName);
            if (!root.exists()) {
                // mkdir creates only the last path level and its result is ignored. If the folder
                // cannot be created, opening the stream below throws and the catch shows
                // "failed.".
                root.mkdir();
            }

            // The file is named from epoch milliseconds, for example a time value T gives T.png
            // inside that folder. The copy stays there after sharing.
            saveFileName += MyConst.SLASH + String.valueOf(System.currentTimeMillis()) + ".png";
            File saveFile = new File(saveFileName);

            FileOutputStream fos = new FileOutputStream(saveFile);
            //画像の保存フォーマット指定
            //はじめの"CompressFormat.PNG"は保存の際の画像フォーマットを指定.jpegやwebpに変更可能.
            //2番目の"100"は元画像から画質を保って保存する場合,100
            //画像の画質を落として軽くしたいなら100〜0の間で変更
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // API 24 未満
                intent.setDataAndType(Uri.fromFile(saveFile), "image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile));
            } else {
                // API 24 以上
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", saveFile);
                intent.setDataAndType(uri, "image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            // Starts the send intent directly. The system picks or asks for the receiving app, and
            // a missing receiver throws into the catch below.
            startActivity(intent);

            MyUtil.showMessageToast(getActivity(), "crated a file. \n" + saveFileName);

        } catch (Exception e) {
            e.printStackTrace();
            MyUtil.showMessageToast(getActivity(), "failed.");
        } finally {
            // No spinner is shown on this path, so this only matters if a save spinner is still
            // up. With waitDialog null it does nothing.
            closeWaitDialog();
        }
    }

    /**
     * Runs the export or share at once when storage permission is already granted. Otherwise it
     * asks for permission, and onRequestPermissionsResult resumes the same action using the
     * request code.
     */
    private void checkPermission(int requestCode) {
        // 既に許可している
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CODE_OUTPUT_IMAGE) {
                imageOutput();
            } else if (requestCode == REQUEST_CODE_SHARE_IMAGE) {
                shareImage();
            }
        }
        // 未許可の場合
        else {
            // Calling the Fragment's own requestPermissions routes the answer back to this
            // fragment's onRequestPermissionsResult, not only to the activity.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is checked. An empty array,
        // as returned when the request is interrupted, is treated as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CODE_OUTPUT_IMAGE:
                    imageOutput();
                    break;
                case REQUEST_CODE_SHARE_IMAGE:
                    shareImage();
                    break;
                default:
                    break;
            }
        } else {
            // On denial the action is dropped. The user has to pick the menu item again after
            // granting permission.
            MyUtil.showMessageToast(getActivity(), getString(R.string.message_plz_grant_permissions));
        }
    }

    /**
     * Same bitmap composition and file naming as shareImage, but it stops after writing the PNG
     * and reports the full path in a toast.
     */
    private void imageOutput() {
        try {
            Bitmap mBitmap;
            if (noteData == null) {
                mBitmap = drawableView.obtainBitmap();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;

                Bitmap oldBitmap = BitmapFactory.decodeFile(noteData.getFilePath(), options);

                //ビットマップにデータを保存
                mBitmap = drawableView.obtainBitmap(oldBitmap);
            }

            String saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
            saveFileName += File.separator + MyConst.ROOT_DIRECTORY_NAME;
            File root = new File(saveFileName);
            if (!root.exists()) {
                root.mkdir();
            }

            // Millisecond names let repeated exports of the same note sit side by side in the
            // folder.
            saveFileName += MyConst.SLASH + String.valueOf(System.currentTimeMillis()) + ".png";
            File saveFile = new File(saveFileName);

            FileOutputStream fos = new FileOutputStream(saveFile);
            //画像の保存フォーマット指定
            //はじめの"CompressFormat.PNG"は保存の際の画像フォーマットを指定.jpegやwebpに変更可能.
            //2番目の"100"は元画像から画質を保って保存する場合,100
            //画像の画質を落として軽くしたいなら100〜0の間で変更
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            MyUtil.showMessageToast(getActivity(), "completed. \n" + saveFileName);

        } catch (Exception e) {
            e.printStackTrace();
            MyUtil.showMessageToast(getActivity(), "failed.");
        } finally {
            closeWaitDialog();
        }
    }

    /**
     * Creates and shows a non-cancelable spinner only if none is showing. A second call keeps the
     * existing dialog and its message. It must run on the main thread, and every caller here does.
     */
    private void showWaitDialog(String message) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage(message);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }

    /**
     * The null check runs on the caller's thread, while dismissal and clearing are posted. On the
     * main thread, runOnUiThread runs the Runnable immediately, so waitDialog is null again when
     * this returns.
     */
    private void closeWaitDialog() {
        if (waitDialog != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            });
        }
    }
}
