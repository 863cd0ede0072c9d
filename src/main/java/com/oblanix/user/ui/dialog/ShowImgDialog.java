/*
 * Dialog that hosts a ZoomCarouse paging through image paths. The dialog acts as the carousel's
 * callback, so each page's image loads when the carousel asks for it through setItemContent, which
 * picks a loader from isNet. The path list is handed to the carousel in initUI. Afterwards,
 * callers can replace the list with setDataUpdate and jump to a page with setCurrent.
 */
package com.oblanix.user.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomImageView;
import com.oblanix.user.R;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.ImageLoader2;

import java.util.ArrayList;

/**
 * Full-screen image carousel. isNet selects the loader: ImageLoader2 with a placeholder when true,
 * BitmapUtils async loading when false.
 */
public class ShowImgDialog extends BBTBaseDialog implements ZoomCarouse.ZoomCarouseCallback{
	Context context;
	BitmapUtils commonUtil;
	ArrayList<String> paths;
	boolean isNet=false;
	ZoomCarouse zoomCarouse;
	public ShowImgDialog(Context context,ArrayList<String> paths) {
		super(context);
		this.context=context;
		commonUtil=new BitmapUtils();
		// The list is kept as given, with no filtering, and its items load through BitmapUtils.
		this.paths=paths;
		initUI();
	}
	/**
	 * Entries equal to "1" are skipped, so {"a.jpg","1","b.jpg"} yields a two-item list. A null
	 * entry throws NullPointerException on equals.
	 */
	public ShowImgDialog(Context context,String[] paths) {
		super(context);
		this.context=context;
		commonUtil=new BitmapUtils();
		this.paths=new ArrayList<String>();
		for (int i = 0; i < paths.length; i++) {
			if(!paths[i].equals("1"))
				this.paths.add(paths[i]);
		}
		isNet=true;
		initUI();
	}
	/**
	 * Clears and refills the same list object with the same "1" filter, switches to network
	 * loading, and hands the list to the carousel again. For a dialog built with the ArrayList
	 * constructor, clear() also empties the caller's list, because that list is stored by
	 * reference.
	 */
	public void setDataUpdate(String[] paths){
		this.paths.clear();
		for (int i = 0; i < paths.length; i++) {
			if(!paths[i].equals("1"))
				this.paths.add(paths[i]);
		}
		isNet=true;
		zoomCarouse.setContentData(this.paths);
	}
	/**
	 * paths must already be assigned, because the carousel receives the list here. The carousel
	 * view fills the whole dialog.
	 */
	private void initUI() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_showimg, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		zoomCarouse=(ZoomCarouse)view.findViewById(R.id.zoom_view);
		zoomCarouse.setZoomCarouseCallback(this);
		zoomCarouse.setContentData(paths);
		addContentView(view, param);
	}
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onItemSelected(int position) {
		
	}

	@Override
	public void setItemContent(ZoomImageView view, int position, String content) {
		if(isNet){
			Logger.logInfo("-------------"+content);
			ImageLoader2.loadWithPlaceholder(context, content, view, R.drawable.image_bg_n);
		}else{
			Logger.logInfo("++++++++++++++++"+content);
			commonUtil.loadImageAsync(context,view,content);
		}
	}
	/**
	 * Moves the carousel to position, then stretches the window to full width and full height.
	 */
	public void setCurrent(int position){
		zoomCarouse.setCurrentPage(position);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
