/*
 * Edit text for use inside a scrolling parent: a touch down asks the direct parent not to
 * intercept the gesture, and a cancel gives interception back, so the parent does not take the
 * gesture from the field.
 */
package com.oblanix.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

@SuppressLint("ClickableViewAccessibility") 
public class EditInScoll extends EditText {

	public EditInScoll(Context context) {
		super(context);
	}
	
	public EditInScoll(Context context, AttributeSet attr) {
	       super(context, attr);
	}
	
	public EditInScoll(Context context, AttributeSet attr, int style) {
	        super(context, attr, style);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: 
                requestParent(true);
                break; 
        case MotionEvent.ACTION_CANCEL: 
                requestParent(false);
                break;
        default:
        	break;
        }
        // Default handling still runs, so focus, cursor and selection behave as in a plain
        // EditText.
        return super.onTouchEvent(event);
	}
	
	public void requestParent(boolean parent) {
        getParent().requestDisallowInterceptTouchEvent(parent);
	}
	
}
