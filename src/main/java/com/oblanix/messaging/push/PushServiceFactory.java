/*
 * Supplies the push manager implementation; each create call returns a new XGPushInterManager.
 */
package com.oblanix.messaging.push;

import com.oblanix.messaging.InterManager;

/**
 * 推送
 *
 */

public class PushServiceFactory {
    /**
     * @return 返回推送实现对象
     */
    public static InterManager create() {
        return new XGPushInterManager();
    }
}
