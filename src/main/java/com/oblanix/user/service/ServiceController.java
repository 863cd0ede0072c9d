/*
 * Abstract contract for components that callers can start and stop.
 */
package com.oblanix.user.service;

public abstract class ServiceController {
    public abstract void start();
    public abstract void stop();
}
