package com.zallador.xbridge.security;

/**
 * Names shared by the security classes and the SOAP security handlers.
 */
public interface MediatorSecurityConstants {
	/** System property: file of the security configuration */
	public static final String CONFIG_FILE_PROP = "SagXSecurity.configfile";
	/** System property: class path resource of the security configuration */
	public static final String CONFIG_PATH_PROP = "SagXSecurity.configpath";
	/** Verification status: "true" when the signature value and all digests check */
	public static final String VERIFIER_STATUS_CORE = "xbd.verifier.status.core";
	/** Verification status: "true" when the signer's certificate is in the trust store */
	public static final String VERIFIER_STATUS_SIGN = "xbd.verifier.status.sign";
	/** Attribute that identifies the signed element */
	public static final String ID_ATTRIBUTE = "ID";
}
