// Stand-in for the Alibaba IM SDK (not served by any registry): a member of a tribe.
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribeMember {
}
