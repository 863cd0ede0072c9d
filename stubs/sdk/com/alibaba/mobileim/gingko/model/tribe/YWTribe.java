// Stand-in for the Alibaba IM SDK (not served by any registry): a tribe (group).
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribe {
	String getTribeName();
}
