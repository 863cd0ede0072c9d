// Stand-in for the Alibaba IM SDK (not served by any registry): the place an advice class is bound to.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
