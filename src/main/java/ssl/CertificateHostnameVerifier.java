/*
 * Decides whether a TLS peer's certificate covers the requested host, as a HostnameVerifier.
 * verify takes the first peer certificate and routes by the form of the host. An IP literal is
 * compared case-insensitively with the IP subject alternative names, while any other host is
 * lower-cased and matched against the DNS names, allowing a single leading wildcard label. Only
 * subject alternative names are consulted.
 */
package ssl;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

public final class CertificateHostnameVerifier implements HostnameVerifier {

	/**
	 * Shared instance; the class keeps no state, and its constructor is private.
	 */
	public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

	private CertificateHostnameVerifier() {
	}

	/**
	 * IP entries come first, then DNS entries.
	 */
	public static List<String> getSubjectAltNames(X509Certificate certificate) {
		List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
		List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
		List<String> altNames = new ArrayList<>(ipAddresses.size() + dnsNames.size());
		altNames.addAll(ipAddresses);
		altNames.addAll(dnsNames);
		return altNames;
	}

	/**
	 * type is the GeneralName tag reported by getSubjectAlternativeNames: 7 for an IP address, 2
	 * for a DNS name. Entries with fewer than two elements or of another type are skipped, and a
	 * parsing failure yields an empty list instead of an exception.
	 */
	private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, final int type) {
		List<String> result = new ArrayList<>();
		try {
			Collection subjectAlternativeNames = certificate.getSubjectAlternativeNames();
			if (subjectAlternativeNames == null) {
				return Collections.emptyList();
			}
			for (Object subjectAltNameList : subjectAlternativeNames) {
				List altNameList = (List) subjectAltNameList;
				if (altNameList == null || altNameList.size() < 2) {
					continue;
				}
				Integer altNameType = (Integer) altNameList.get(0);
				if (altNameType == null || altNameType != type) {
					continue;
				}
				String altName = (String) altNameList.get(1);
				if (altName != null) {
					result.add(altName);
				}
			}
		} catch (CertificateParsingException ignored) {
			return Collections.emptyList();
		}
		return result;
	}

	private boolean matchesDnsName(String host, X509Certificate certificate) {
		// Only the host is lower-cased here; the pattern is lower-cased inside
		// matchesHostnamePattern.
		host = host.toLowerCase(Locale.US);
		List<String> dnsNameList = getSubjectAltNamesOfType(certificate, 2);
		for (String dnsName : dnsNameList) {
			if (matchesHostnamePattern(host, dnsName)) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesIpAddress(String host, X509Certificate certificate) {
		List<String> ipAddressList = getSubjectAltNamesOfType(certificate, 7);
		for (int i = 0, size = ipAddressList.size(); i < size; i++) {
			String ipAddress = ipAddressList.get(i);
			if (host.equalsIgnoreCase(ipAddress)) {
				return true;
			}
		}
		return false;
	}

	public boolean matchesCertificate(String host, X509Certificate certificate) {
		if (Util.verifyAsIpAddress(host)) {
			return matchesIpAddress(host, certificate);
		} else {
			return matchesDnsName(host, certificate);
		}
	}

	/**
	 * Both strings get a trailing dot so that absolute and relative names compare alike; null or
	 * empty input, a leading dot or a trailing double dot never match.
	 */
	public boolean matchesHostnamePattern(String hostname, String pattern) {
		// Basic sanity checks
		if (hostname == null
				|| hostname.length() == 0
				|| hostname.startsWith(".")
				|| hostname.endsWith("..")) {
			return false;
		}
		if (pattern == null
				|| pattern.length() == 0
				|| pattern.startsWith(".")
				|| pattern.endsWith("..")) {
			return false;
		}
		// Make sure hostname and pattern end with a '.'
		if (!hostname.endsWith(".")) {
			hostname += '.';
		}
		if (!pattern.endsWith(".")) {
			pattern += '.';
		}

		pattern = pattern.toLowerCase(Locale.US);
		if (!pattern.contains("*")) {
			return hostname.equals(pattern);
		}

		// Only a single wildcard in the form "*." at the start of the pattern is supported
		if (pattern.startsWith("*.") && pattern.indexOf('*', 1) == -1) {
			if (hostname.length() < pattern.length()) {
				// hostname < *.y.z, definitely not a match
				return false;
			}
			// A bare *. pattern never matches.
			if ("*.".equals(pattern)) {
				return false;
			}
			// strip away left part until first . is reached and compare l+r
			String suffix = pattern.substring(1);
			if (!hostname.endsWith(suffix)) {
				// hostname and pattern does not end with same suffix
				return false;
			}
			int suffixStartIndexInHostName = hostname.length() - suffix.length();
			if (suffixStartIndexInHostName <= 0) {
				return true;
			}
			// the wildcard must match a single label only, so no '.' may precede the suffix
			int nextLabelSeparatorIndex = hostname.lastIndexOf('.', suffixStartIndexInHostName - 1);
			return nextLabelSeparatorIndex == -1;
		}

		return false;
	}

	@Override
	public boolean verify(String host, SSLSession session) {
		try {
			// Index 0 is the peer's own certificate; an unverified peer throws a subclass of
			// SSLException, which is turned into false.
			Certificate[] peerCertificates = session.getPeerCertificates();
			Certificate certificate = peerCertificates[0];
			return matchesCertificate(host, (X509Certificate) certificate);
		} catch (SSLException e) {
			return false;
		}
	}
}
