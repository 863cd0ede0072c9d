/*
 * Supplies the currency symbol and formats amount strings from string resources. The locale
 * variants use the plain resources only when the default locale is exactly en_US; every other
 * locale, including other English ones, gets the _cn resources.
 */
package com.oblanix.user.assets;

import android.content.Context;

import com.oblanix.user.R;

import java.util.Locale;

/**
 * @description  格式化显示货币符号
 *
 */
public class CurrencyFormat {

	public static String getCurrencySymbol(Context context){  
        return context.getString(R.string.currency_symbol);   
    }  
   
    public static String getLocaleCurrencySymbol(Context context){  
    	if(Locale.getDefault().toString().equals(Locale.US.toString()))
    		return context.getString(R.string.currency_symbol);
    	else
    		return context.getString(R.string.currency_symbol_cn);
    }  
   
    public static String formatCurrency(Context context,String src){  
        // src is passed as the resource's format argument, so it appears exactly as given, with no
        // number formatting.
        return context.getString(R.string.currency_symbol_format, src);
    }
    
    public static String formatLocaleCurrency(Context context,String src){ 
    	if(Locale.getDefault().toString().equals(Locale.US.toString()))
    		return context.getString(R.string.currency_symbol_format, src);
    	else
    		return context.getString(R.string.currency_symbol_cn_format, src);
    }  
	
}
