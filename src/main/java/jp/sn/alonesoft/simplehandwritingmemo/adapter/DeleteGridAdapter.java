/*
 * Supplies the cells of a grid for choosing notes to delete. Each cell shows a note's title and
 * formatted update time, plus a check image that is visible only when the cell's position is in
 * selectedPositions. The constructor copies the given selection, so later changes never touch the
 * caller's list. That list is public and holds indices into values. Changes to it appear only
 * after notifyDataSetChanged rebinds the cells, as selectAll does.
 */
package jp.sn.alonesoft.simplehandwritingmemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.util.MyDateUtil;

/**
 * ファイル削除用のGridViewのAdapter
 * 
 */
public class DeleteGridAdapter extends BaseAdapter {

    // イメージサイズ
    private final int IMAGE_SIZE = 256;
    private Context context;
    // データ
    private ArrayList<NoteData> values;
    // 選択されているポジション
    public List<Integer> selectedPositions;
    // グリッドの大きさ
    private int gridSize;
    // スペースの大きさ
    private int spacingSize;

    /**
     * A null selection yields an empty list; otherwise every element is copied in order,
     * duplicates included.
     */
    public DeleteGridAdapter(Context context, ArrayList<NoteData> values, ArrayList<Integer> selectedPositions, int gridSize, int spacingSize){
        this.context = context;
        this.values = values;
        this.gridSize = gridSize;
        this.spacingSize = spacingSize;

        // 選択肢されたポジション
        this.selectedPositions = new ArrayList<Integer>();
        if(selectedPositions != null) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                this.selectedPositions.add(selectedPositions.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        NoteData noteData = values.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid_delete, null);
            // Applied only to newly inflated cells, and recycled cells keep it; with gridSize 300
            // and spacingSize 20 the minimum height is 280.
            convertView.setMinimumHeight(gridSize - spacingSize);

            holder = new ViewHolder();
            holder.ll = (ViewGroup) convertView;
            holder.image = convertView.findViewById(R.id.image_save);
            holder.title = convertView.findViewById(R.id.text_title);
            holder.updateTime = convertView.findViewById(R.id.text_update_time);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // タイトル
        holder.title.setText(noteData.getTitle());
        // 最終アップデート日
        holder.updateTime.setText(MyDateUtil.longToDateString(context,noteData.getUpdateTime()));

        // contains takes an Object, so the int position is boxed and matched by value against the
        // stored Integers.
        display(holder.ll, selectedPositions.contains(position));

        return convertView;
    }

    public void display(View v , boolean isSelect){
        // The check image is looked up on every bind because the holder does not keep it.
        ImageView imageCheck = v.findViewById(R.id.image_check);

        if(isSelect) {
            imageCheck.setVisibility(View.VISIBLE);
        }else{
            imageCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves exactly the indices 0 to values.size()-1 selected; for 3 notes the list becomes [0,
     * 1, 2], and an empty list of notes leaves no selection.
     */
    public void selectAll(){
        // 追加されているものを削除
        while(selectedPositions.size() > 0){
            // remove(int) removes by index here, so this clears the list from the front.
            selectedPositions.remove(0);
        }

        for(int i = 0; i < values.size(); i++){
            selectedPositions.add(i);
        }

        notifyDataSetChanged();
    }

    /**
     * Counts list entries, so any duplicates passed to the constructor are counted more than once.
     */
    public int getSelectedCount(){
        return selectedPositions.size();
    }


    private static class ViewHolder{
        public ViewGroup ll;
        public ImageView image;
        public TextView title;
        public TextView updateTime;
    }
}
