/*
 * Builds the rows of a dialog menu list from DialogMenuData: a title, a summary that is hidden
 * when null or empty, and an optional icon. One position, or none when -1 is given, is disabled:
 * isEnabled returns false for it, and getView greys its background, title and icon tint. Other
 * rows get the theme's selectable background. Icons appear only after setDisplayIcon(true) and
 * only for items whose icon id is not -1. Row views are reused, so every branch sets visibility,
 * enabled state and colors in both directions.
 */
package jp.sn.alonesoft.simplehandwritingmemo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.DialogMenuData;

/**
 * ダイアログメニュー用のAdapter
 * 
 */
public class DialogMenuAdapter extends ArrayAdapter<DialogMenuData> {

	Context context;
	private ArrayList<DialogMenuData> dataList;
	/**
	 * Reassigned on every getView call and only read within that call.
	 */
	private ViewHolder holder;
	// 無効位置
	private static final int INVALID_POSITION = -1;
	// 無効ポジション
	private int disablePosition;
	// リソースID
	private int layoutId;
	// アイコンを表示するか
	private boolean isDisplayIcon;
	
	private class ViewHolder{
		ImageView icon;
		TextView menuTitle;
		TextView menuSummary;
	}
	
	public DialogMenuAdapter(Context context, ArrayList<DialogMenuData> dataList) {
		// -1 never equals a list position, so with this constructor no row is disabled.
		this(context, dataList, INVALID_POSITION);
	}

	public DialogMenuAdapter(Context context,
			ArrayList<DialogMenuData> dataList, int disablePosition) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// superclass's row creation.
		super(context, 0, dataList);
		
		this.context = context;
		this.layoutId = R.layout.list_item_popup_menu;
		this.dataList = dataList;
		// 無効ポジション
		this.disablePosition = disablePosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			// The layout's root must be a LinearLayout, or this cast throws ClassCastException.
			convertView = (LinearLayout)LayoutInflater.from(context).inflate(layoutId,null);
			holder = new ViewHolder();
			holder.menuTitle = convertView.findViewById(R.id.text_menu);
			holder.menuSummary = convertView.findViewById(R.id.text_menu_summary);
			holder.icon = convertView.findViewById(R.id.menu_icon);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		DialogMenuData menuData = dataList.get(position);
		holder.menuTitle.setText(menuData.getMenuTitle());

		// サマリーがあれば表示する
		if(menuData.getSummary() != null && ! "".equals(menuData.getSummary())){
			holder.menuSummary.setVisibility(View.VISIBLE);
			holder.menuSummary.setText(menuData.getSummary());
		}else{
			holder.menuSummary.setVisibility(View.GONE);
		}
		
		// タッチしないポジション
		if(position == disablePosition){
			// タッチしないビューとして設定
			convertView.setEnabled(false);
			// 背景色をグレーに設定
			convertView.setBackgroundColor(Color.rgb(220,220,220));
			// タイトルの色を設定
			holder.menuTitle.setTextColor(getColorFromResources(context, R.color.colorDialogMenuItemTextDisable));
			// アイコンの設定
			holder.icon.setColorFilter(getColorFromResources(context, R.color.colorDialogMenuItemTextDisable));
			
		}else{
			// タッチするビューとして設定
			convertView.setEnabled(true);
			// 背景色を設定
			TypedValue outValue = new TypedValue();
			// With resolveRefs true, resourceId names the theme's touch-feedback drawable; setting
			// it replaces the gray background that a recycled disabled row may still carry.
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			convertView.setBackgroundResource(outValue.resourceId);
			// タイトルの色を設定
			holder.menuTitle.setTextColor(getColorFromResources(context, R.color.colorDialogMenuItemText));
			// アイコンの設定
			holder.icon.setColorFilter(getColorFromResources(context, R.color.colorAccent));
		}
		
		// アイコン表示
		if(isDisplayIcon && menuData.getIconResId() != -1){
			// isDisplayIcon defaults to false, so icons stay hidden unless the caller turns them
			// on.
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(menuData.getIconResId());
			
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public DialogMenuData getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// 無効の時はfalse
		if (position == disablePosition) {
			// Keeps the disabled row from being clicked in the list, on top of setEnabled(false)
			// in getView.
			return false;
		}
		// その他の場合はtrue
		return true;
	}

	/**
	 * 色の取得。SDKのバージョンでgetColorメソッドを変更
	 *
	 * @param context
	 * @param resId
	 * @return
	 */
	private int getColorFromResources(Context context, int resId){

		// Context.getColor exists only from API 23 (M); older devices use Resources.getColor,
		// which is deprecated from that level on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(resId) : context.getResources().getColor(resId);
	}

	public boolean isDisplayIcon() {
		return isDisplayIcon;
	}

	/**
	 * Affects only rows bound afterwards; rows already shown change only when the list rebinds
	 * them.
	 */
	public void setDisplayIcon(boolean isDisplayIcon) {
		this.isDisplayIcon = isDisplayIcon;
	}

}
