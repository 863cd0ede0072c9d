/*
 * Shows configured cities by name. Depending on the mode, each row shows a selected or unselected
 * check drawable, or no drawable at all. Names are looked up through CityLoader for the current
 * locale and the city's service-region code.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.CitySetting;

public class CitySelectAdapter extends BaseListAdapter<CitySetting>{
	
	private Context mContext;
	/**
	 * False by default, which shows the check marks; true shows plain rows.
	 */
	private boolean isNormalList=false;
	/**
	 * Neither constructor sets the inherited inflater.
	 */
	public CitySelectAdapter(Context context){
		this.mContext=context;
	}
	
	public CitySelectAdapter(Context context, boolean isNormalList){
		this.mContext=context;
		this.isNormalList = isNormalList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cityText = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_city_select, null);
			cityText = (TextView) convertView.findViewById(R.id.item_city);
			// The tag holds the city TextView directly instead of a holder object.
			convertView.setTag(cityText);
		}else{
			cityText = (TextView) convertView.getTag();
		}
		CitySetting citySet = data.get(position);
		// The shown name comes from CityLoader for the locale string from AppUtils and the region
		// code, not from a stored name.
		cityText.setText(CityLoader.getInstance(mContext).getCityName(AppUtils.getLocaleString(),citySet.getServiceRegion().getCode()));
		// In selection mode every row gets a right-side drawable that matches isSelect.
		if(!isNormalList){
			if(citySet.isSelect()){
				cityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_btn_select_h, 0);
			}else{
				cityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_btn_select_n, 0);
			}
		}else{
			// In plain mode all compound drawables are cleared, so a reused row shows none.
			cityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return convertView;
	}

}
