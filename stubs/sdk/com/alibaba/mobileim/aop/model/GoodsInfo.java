// Stand-in for the Alibaba IM SDK (not served by any registry): goods shown for a URL.
package com.alibaba.mobileim.aop.model;

public class GoodsInfo {
}
