/*
 * Shows cancellation reasons. A selected row shows a checked drawable and its content text, and
 * shows an edit box when the reason's is_inputtext is "1". Text typed into any such box is copied
 * into one shared detail string, which getText returns.
 */
package com.oblanix.user.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanCancelOrder;

/**
 * Rows are reused through CancleViewHolder. The selection state comes from each BeanCancelOrder's
 * isSelect.
 */
@SuppressLint("NewApi")
public class CancleAdapter extends BaseListAdapter<BeanCancelOrder> {
	private Context context;
	/**
	 * Starts as an empty string and holds the latest text from any row's edit box, not a value per
	 * row.
	 */
	private String detail;

	public CancleAdapter(Context context) {
		this.context = context;
		detail = "";
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CancleViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CancleViewHolder();
			convertView = inflater.inflate(R.layout.item_cancel_order, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.cancel_title);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.cancel_content);
			viewHolder.detailEdit = (EditText) convertView.findViewById(R.id.et_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CancleViewHolder) convertView.getTag();
		}
		BeanCancelOrder bcp = data.get(position);
		viewHolder.titleText.setText(bcp.getTitle());
		// Selected rows get the checked drawable on the right and show their content; unselected
		// rows hide both the content and the edit box.
		if (bcp.isSelect()) {
			viewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_btn_select_h, 0);
			viewHolder.contentText.setVisibility(View.VISIBLE);
			viewHolder.contentText.setText(bcp.getContent());
			// Only the exact string "1" shows the edit box. Any other value hides it.
			if (bcp.getIs_inputtext().equals("1")) {
				viewHolder.detailEdit.setVisibility(View.VISIBLE);
				// A watcher is added to this EditText only once. It writes the box's
				// full text into the one shared `detail` field.
				if (viewHolder.detailWatcher == null) {
					viewHolder.detailWatcher = new DetailTextWatcher(viewHolder.detailEdit);
					viewHolder.detailEdit.addTextChangedListener(viewHolder.detailWatcher);
				}
			}else{
				viewHolder.detailEdit.setVisibility(View.GONE);
			}
		}else{
			viewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_btn_select_n, 0);
			viewHolder.contentText.setVisibility(View.GONE);
			viewHolder.detailEdit.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Copies the whole box text on each change, rather than tracking the edited range.
	 */
	private class DetailTextWatcher implements TextWatcher{
		EditText editText;
		
		public DetailTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the EditText it was built with, so the stored text is that box's current full
			// content.
			detail = editText.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
	}
	
	/**
	 * Returns whatever was typed last, or an empty string if nothing was typed.
	 */
	public String getText(){
		return detail;
	}
	
	private class CancleViewHolder {
		public TextView titleText;
		public TextView contentText;
		public EditText detailEdit;
		/**
		 * Null until the row first shows an edit box. It is then kept with the view for later
		 * reuse.
		 */
		public DetailTextWatcher detailWatcher;
	}

}
