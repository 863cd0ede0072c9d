/*
 * Exposes payment and app credentials that come from native code in the bbtuser library. Each
 * ForEnv getter asks BuildInfo.isPublishRelease and returns the release value when it is true and
 * the Dev value otherwise.
 */
package com.oblanix.bbtconfig;

public class BBTConfig {
	static {
		// Runs once when the class is first used. Every native method below needs this library
		// loaded, or its call throws UnsatisfiedLinkError.
		System.loadLibrary("bbtuser");
	}
	
	public static String getWeixinAppIdForEnv() {
		// isPublishRelease reads manifest meta-data on every call, so each getter repeats that
		// lookup.
		return BuildInfo.isPublishRelease() ? getWeixinAppId() : getDevWeixinAppId();
	}
	
	public static String getWeixinMchIdForEnv() {
		return BuildInfo.isPublishRelease() ? getWeixinMCHId() : getDevWeixinMCHId();
	}
	
	public static String getWeixinApiKeyForEnv() {
		return BuildInfo.isPublishRelease() ? getWeixinApiKey() : getDevWeixinApiKey();
	}
	
	public static String getAliPayPartnerForEnv() {
		return BuildInfo.isPublishRelease() ? getAliPayPartner() : getDevAliPayPartner();
	}
	
	public static String getAliSellerForEnv() {
		return BuildInfo.isPublishRelease() ? getAliSeller() : getDevAliSeller();
	}
	
	/**
	 * Has no Dev variant: every environment gets the same getAliRsaPrivate value.
	 */
	public static String getRsaPrivateKey() {
		return getAliRsaPrivate();
	}
	
	public native static String getDevAliSeller();
	public native static String getDevAliPayPartner();
	public native static String getDevWeixinApiKey();
	public native static String getDevWeixinAppId();
	public native static String getDevWeixinMCHId();
	
	public native static String getAliSeller();
	public native static String getAliPayPartner();
	public native static String getAliRsaPrivate();
	public native static String getWeixinApiKey();
	public native static String getWeixinAppId();
	public native static String getWeixinMCHId();
	
	public native static String getSaltkey();
}
