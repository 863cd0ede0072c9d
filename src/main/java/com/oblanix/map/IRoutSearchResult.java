/*
 * Callback for a route search, one method for success and one for failure.
 */
package com.oblanix.map;

/**
 * 路线规划结果回调
 */
public interface IRoutSearchResult {

    void searchSuccess();

    void searchError();
}
