/*
 * Static helpers for an IceLicense. One rejects a license that lacks a signature by throwing
 * AgentVersionException; the other copies six license fields into a MessageData under fixed string
 * keys held in the nested args class.
 */
package net.lanmerex;

import net.lanmerex.icelib.licensing.IceLicense;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public final class LicenseUtility {

	/**
	 * Throws only on a null or empty signature; a null iceLicense raises NullPointerException
	 * instead of the checked exception.
	 */
	public static void requireSignatureOrThrow(final IceLicense iceLicense) throws AgentVersionException {
		final String signature = iceLicense.getSignature();
		// Only the presence of the signature is checked, not its validity.
		if(signature == null || signature.isEmpty()) {
			throw new AgentVersionException("Incorrect ICEagent version.");
		}
	}

	/**
	 * Writes name, email, company, version, key and signature in that order; the keys are private
	 * constants of the nested class, which this outer class can read.
	 */
	public static void putIceLicense(final MessageData messageData, final IceLicense iceLicense) {
		messageData.putString(IceLicenseMessageDataArgs.ICE_LICENSE_NAME_KEY, iceLicense.getName());
		messageData.putString(IceLicenseMessageDataArgs.ICE_LICENSE_EMAIL_KEY, iceLicense.getEmail());
		messageData.putString(IceLicenseMessageDataArgs.ICE_LICENSE_COMPANY_KEY, iceLicense.getCompany());
		messageData.putString(IceLicenseMessageDataArgs.ICE_LICENSE_VERSION_KEY, iceLicense.getVersion());
		messageData.putString(IceLicenseMessageDataArgs.ICE_LICENSE_KEY_KEY, iceLicense.getKey());
		messageData.putString(IceLicenseMessageDataArgs.ICE_LICENSE_SIGNATURE_KEY, iceLicense.getSignature());
	}

	/**
	 * A checked exception, so callers of requireSignatureOrThrow must catch or declare it.
	 */
	public static final class AgentVersionException extends Exception {
		public AgentVersionException() {
			super();
		}
		public AgentVersionException(final String message) {
			super(message);
		}
		public AgentVersionException(final Throwable cause) {
			super(cause);
		}
		public AgentVersionException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Its keys are private, so only code inside this outer class can use them.
	 */
	public static final class IceLicenseMessageDataArgs {
		private static final String ICE_LICENSE_NAME_KEY = "IL_NAME";
		private static final String ICE_LICENSE_EMAIL_KEY = "IL_EMAIL";
		private static final String ICE_LICENSE_COMPANY_KEY = "IL_COMPANY";
		private static final String ICE_LICENSE_VERSION_KEY = "IL_VERSION";
		private static final String ICE_LICENSE_KEY_KEY = "IL_KEY";
		private static final String ICE_LICENSE_SIGNATURE_KEY = "IL_SIGNATURE";
	}
}
