/*
 * Callbacks for a tap, long press or menu-button press on one list item, each passing its position
 * and NoteData.
 */
package jp.sn.alonesoft.simplehandwritingmemo.listener;

import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;

public interface OnImageListItemListener {
    void onItemClickListener(final int position, final NoteData currentData);
    void onItemLongClickListener(final int position, final NoteData currentData);
    void onMenuButtonClick(final int position, final NoteData currentData);
}
