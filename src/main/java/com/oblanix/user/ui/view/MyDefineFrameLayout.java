/*
 * Stacks full-size item views with zoom animations while keeping at most two children attached:
 * the current top view and the one under it. Older views move into itemList, used as a stack.
 * removeItemView brings the newest stored view back under the pair before the top is animated out,
 * so adds and removes run in last-in first-out order. removeAllItem drops both children and stored
 * views.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.oblanix.user.R;

import java.util.ArrayList;
import java.util.List;

public class MyDefineFrameLayout extends FrameLayout {

	private Animation animBig;
	private Animation animSmallTobig;
	private Animation animSmall;
	private Animation animBigRe;
	
	private List<View> itemList;
	
	private Context context;
	
	/**
	 * animBig and animSmallTobig load the same resource but are separate objects, so the entering
	 * and returning views do not share one animation instance.
	 */
	private void prepareAnim() {
		animSmall = AnimationUtils.loadAnimation(context,
				R.anim.die_small);
		animBig = AnimationUtils.loadAnimation(context,
				R.anim.die_small_return_big);
		animBigRe = AnimationUtils.loadAnimation(context,
				R.anim.die_big_return);
		animSmallTobig = AnimationUtils.loadAnimation(context,
				R.anim.die_small_return_big);
		itemList = new ArrayList<View>();
	}
	
	public MyDefineFrameLayout(Context context) {
		super(context);
		this.context = context;
		prepareAnim();
	}
	
	public MyDefineFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepareAnim();
	}
	
	public MyDefineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		prepareAnim();
	}
	
	
	/**
	 * Returns false only when there is no child. Example: after adding A, B, C the children are B,
	 * C and itemList holds A; this restores A at index 0, animates B back in and removes C,
	 * leaving A, B.
	 */
	public boolean removeItemView(){
		boolean hasItem = false;
		if(getChildCount() > 0){
			hasItem = true;
			if(itemList.size() > 0){
				View middleView = itemList.get(itemList.size() - 1);
				addView(middleView, 0 , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				itemList.remove(itemList.size() - 1);
			}
			// With one child left there is nothing to reveal, so everything is cleared without
			// animation.
			if(getChildCount() == 1){ //最后一个
				removeAllItem();
			}else{
				changeView(false);
			}
		}
		return hasItem;
	}
	
	public void removeAllItem(){
		removeAllViews();
		itemList.clear();
	}
	
	public void addItemView(View itemView,boolean withAnim){
		// With two or more children, child 0 is stored before the new view goes on top and is
		// then detached.
		if(getChildCount() >= 2){ //存在两个以上，需要把中间的一个存起来
			// Example: children A, B plus new C stores A, gives A, B, C, and the removal below
			// leaves B, C.
			View oldMiddle = getChildAt(0);
			itemList.add(oldMiddle);
		}
		addView(itemView,getChildCount() , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		if(withAnim){
			changeView(true);
		}else if(getChildCount() > 2){
			removeViewAt(0);
		}
	}
	
	
	//isEnter:false-->退出    true-->进入
	private void changeView(boolean isEnter){
		if(getChildCount() > 0){
			for(int index=0;index < getChildCount();index++){
				View itemView = getChildAt(getChildCount() - 1 - index);
				if(isEnter){
					if(index == 1){
						itemView.setAnimation(animSmall);
						itemView.startAnimation(animSmall);
						itemView.setVisibility(View.GONE);
					}else if(index == 0){
						itemView.setVisibility(View.VISIBLE);
						itemView.setAnimation(animBig);
						itemView.startAnimation(animBig);
					}
				}else{
					if(index == 1){
						itemView.setVisibility(View.VISIBLE);
						itemView.setAnimation(animSmallTobig);
						itemView.startAnimation(animSmallTobig);
					}else if(index == 0){
						itemView.setAnimation(animBigRe);
						itemView.startAnimation(animBigRe);
					}
				}
			}	
			if(!isEnter){
				removeViewAt(getChildCount() - 1);
			}else{
				if(getChildCount() > 2){
					removeViewAt(0);
				}
			}
		}
	}

}
