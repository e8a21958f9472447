/*
 * Reads startup settings from the commlib resource bundle on the classpath. Each ContextProperties
 * constant carries a property key, getContextProperty looks that key up in the bundle from
 * getContextPropertiesBundle, and getContextPropertyBoolean parses the resulting string.
 */
package com.midenex.commlib.util;

import java.util.ResourceBundle;

public class BundleProvider {

	private static final String CONTEXT_STARTUP_PROPERTIES = "commlib";

	public enum ContextProperties {

		SERVLET_LOG_RESPONSE_ENABLED("servlets.log.response.enabled"), SERVLET_LOG_RESPONSE_FORMATTED(
				"servlets.log.response.formatted"), PROJECT_LOG_EXCEPTION_ENABLED(
				"project.log.exception.enabled"), SERVLET_LOG_REQUEST_PARAMETERS(
				"servlets.log.request.parametters.enabled"), PROJECT_LOG_INFO_ENABLED(
				"project.log.info.enabled"), SERVLET_ENCRYPTION_AES_KEY(
				"servlets.encryption.aes_key"), SERVLET_ENCRYPTION_AES_IV(
				"servlets.encryption.aes_iv"), PROJECT_FILE_UPLOAD(
				"project.file.upload");

		private String mID;

		private ContextProperties(String id) {
			mID = id;
		}

		public String getID() {
			return mID;
		}

	}

	private BundleProvider() {
	}

	/**
	 * Boolean.parseBoolean gives TRUE only for "true" in any letter case, so "yes" or "1" read as
	 * FALSE.
	 */
	public static Boolean getContextPropertyBoolean(final ContextProperties key) {
		String value = getContextProperty(key);
		if (value == null)
			return null;
		else
			return Boolean.parseBoolean(value);
	}

	public static String getContextProperty(final ContextProperties key) {
		return getPropertyFromBundle(getContextPropertiesBundle(), key.getID());
	}

	private static String getPropertyFromBundle(final ResourceBundle bundle,
			final String key) {
		return bundle.getString(key);
	}

	public static ResourceBundle getContextPropertiesBundle() {
		return getBundle(CONTEXT_STARTUP_PROPERTIES);
	}

	/**
	 * ResourceBundle.getBundle uses the default locale and caches loaded bundles. It throws
	 * MissingResourceException when no commlib bundle exists, and getString does the same for an
	 * absent key.
	 */
	private static ResourceBundle getBundle(final String bundleName) {
		return ResourceBundle.getBundle(bundleName);
	}

}
