// Stand-in for the Alibaba IM SDK (not served by any registry): the places advice classes can be bound to.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
	CHATTING_FRAGMENT_UI_POINTCUT, NOTIFICATION_POINTCUT, CHATTING_FRAGMENT_OPERATION_POINTCUT
}
