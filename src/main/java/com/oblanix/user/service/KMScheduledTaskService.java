/*
 * Declares a start and a cancel operation for a scheduled task.
 */
package com.oblanix.user.service;

public abstract class KMScheduledTaskService {

    /**
     * 启动定时
     */
    public abstract void startSchedule();

    /**
     * 结束定时
     */
    public abstract void cancelSchedule();

}
