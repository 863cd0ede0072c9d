package com.oblanix.bbtim.interf;

/**
 * Told when the network comes or goes.
 */
public interface IConnetiveChange {

    void onConnetiveChange(boolean isConnetive);
}
