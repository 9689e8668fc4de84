package net.lanmerex.icelib.licensing;

/**
 * A licence as the licence agent (ICEagent) hands it over: whom it is for, the version it is for,
 * the licence key and the agent's signature over them. It is only data; {@link Authorization}
 * judges it.
 */
public class IceLicense {

	private final String name;
	private final String email;
	private final String company;
	private final String version;
	private final String key;
	private final String signature;

	public IceLicense(String name, String email, String company, String version, String key, String signature) {
		this.name = name;
		this.email = email;
		this.company = company;
		this.version = version;
		this.key = key;
		this.signature = signature;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getCompany() {
		return company;
	}

	public String getVersion() {
		return version;
	}

	public String getKey() {
		return key;
	}

	public String getSignature() {
		return signature;
	}
}
