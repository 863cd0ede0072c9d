/*
 * Fragment that tags itself "BusinessFragment", inflates R.layout.fragment_newhome and keeps the
 * root view so its own findViewById can look up children.
 */
package com.oblanix.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblanix.user.R;

public class BusinessFragment extends EMallBaseFragment{
	public BusinessFragment(){
		setF_tag("BusinessFragment");
	}
	View view ;
	/**
	 * Valid only after onCreateView has run. Before that, view is null and this call throws
	 * NullPointerException.
	 */
	public View findViewById(int viewid){
		return view.findViewById(viewid);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_newhome,container,false);
		return view;
	}
}
