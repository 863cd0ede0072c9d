// Stand-in for the Alibaba IM SDK (not served by any registry): the Application's resources.
package com.alibaba.mobileim;

import android.content.res.Resources;

import com.alibaba.wxlib.util.SysUtil;

public class YWChannel {
	public static Resources getResources() {
		return SysUtil.getApplication().getResources();
	}
}
