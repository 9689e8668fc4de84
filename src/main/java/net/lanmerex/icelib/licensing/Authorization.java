package net.lanmerex.icelib.licensing;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Judges the licence that the licence agent returned and keeps what it found: the licensee,
 * the status and the feature bits that the rest of the program reads through
 * IceBoxConfiguration.
 *
 * <p>A licence is accepted only when it is present, complete, for this version of the program
 * and carries a signature that can be verified. This build holds no key to verify a signature
 * with, so no licence is accepted: the result is never AUTHORIZED and every feature bit stays off.
 * Nothing in a setting, a date or the licence text can change that.</p>
 */
public class Authorization {

	private static Logger logger = Logger.getLogger(Authorization.class);

	/** Number of feature bits; IceBoxConfiguration reads bits up to 61. */
	private static final int FEATURE_BIT_COUNT = 64;

	/**
	 * The state of the registration, as kept by IceBoxConfiguration.
	 */
	public static enum AuthStatus {
		/** The licence was accepted. */
		VALID,
		/** The licence agent returned no licence. */
		NO_LICENSE,
		/** A licence was returned, but it was refused. */
		INVALID
	}

	private final RegistrationParams params;

	private IceLicense license;
	private AuthStatus status = AuthStatus.NO_LICENSE;
	private String statusMessage = null;
	private boolean[] bits = new boolean[FEATURE_BIT_COUNT];
	private Date expiryDate = null;
	private long daysBeforeExpiry = 0;

	public Authorization(RegistrationParams params) {
		if (params == null) {
			throw new IllegalArgumentException("Registration parameters are required.");
		}
		this.params = params;
	}

	/**
	 * Judges the licence. Whatever the outcome, the feature bits are only turned on for an
	 * accepted licence.
	 */
	public AuthorizationResult authorize(IceLicense license) {
		this.license = license;
		this.bits = new boolean[FEATURE_BIT_COUNT];
		this.expiryDate = null;
		this.daysBeforeExpiry = 0;

		if (license == null) {
			return refuse(AuthStatus.NO_LICENSE, "No licence was returned by ICEagent.");
		}
		if (isEmpty(license.getKey()) || isEmpty(license.getName()) || isEmpty(license.getSignature())) {
			return refuse(AuthStatus.INVALID, "The licence returned by ICEagent is incomplete.");
		}
		if (!isForThisVersion(license.getVersion())) {
			return refuse(AuthStatus.INVALID, "The licence is for version " + license.getVersion() + " and not for version "
					+ params.iceVersionNumber + ".");
		}
		// The signature is what makes a licence trustworthy. Without a key to verify it with,
		// the licence can not be trusted and is refused.
		return refuse(AuthStatus.INVALID, "The signature of the licence can not be verified.");
	}

	private AuthorizationResult refuse(AuthStatus authStatus, String message) {
		this.status = authStatus;
		this.statusMessage = message;
		logger.warn("Licence not authorized: " + message);
		if (license != null && params.callback != null) {
			try {
				params.callback.sendFailedAuthToServer(license.getName(), license.getEmail(), license.getCompany(),
						params.iceVersionNumber);
			} catch (RuntimeException e) {
				logger.warn("The refused licence could not be reported: " + e.getMessage());
			}
		}
		return new AuthorizationResult(AuthorizedStatus.NOT_AUTHORIZED, null);
	}

	/**
	 * A licence is for a version when the major and minor numbers are the same ("3.28" covers
	 * "3.28.0.57").
	 */
	private boolean isForThisVersion(String licenseVersion) {
		if (isEmpty(licenseVersion) || isEmpty(params.iceVersionNumber)) {
			return false;
		}
		String[] licensed = licenseVersion.trim().split("\\.");
		String[] running = params.iceVersionNumber.trim().split("\\.");
		if (licensed.length < 2 || running.length < 2) {
			return false;
		}
		return licensed[0].equals(running[0]) && licensed[1].equals(running[1]);
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/**
	 * @return a copy of the feature bits; all off unless the licence was accepted
	 */
	public boolean[] getBits() {
		return Arrays.copyOf(bits, bits.length);
	}

	public String getName() {
		return (license != null) ? license.getName() : params.licenseeName;
	}

	public String getCompany() {
		return (license != null) ? license.getCompany() : params.licenseeCompany;
	}

	public String getEmail() {
		return (license != null) ? license.getEmail() : params.licenseeEmail;
	}

	public String getVersionNumber() {
		return (license != null) ? license.getVersion() : params.iceVersionNumber;
	}

	public String getKey() {
		return (license != null) ? license.getKey() : null;
	}

	/**
	 * @return the date the accepted licence runs out, or null when no licence was accepted
	 */
	public Date getExpiryDate() {
		return (expiryDate == null) ? null : new Date(expiryDate.getTime());
	}

	/**
	 * @return the days left on the accepted licence, 0 when no licence was accepted
	 */
	public long getDaysBeforeExpiry() {
		return daysBeforeExpiry;
	}

	public AuthStatus getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * An identifier of this computer and user, for requests and reports: a digest of the host
	 * name, the user name and the operating system, written in URL-safe base 64.
	 */
	public static String getCIDWithIce64Encoding() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "unknown-host";
		}
		String source = host + "|" + System.getProperty("user.name", "") + "|" + System.getProperty("os.name", "");
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(digest, 12));
		} catch (Exception e) {
			logger.warn("The computer identifier could not be made: " + e.getMessage());
			return "";
		}
	}
}
