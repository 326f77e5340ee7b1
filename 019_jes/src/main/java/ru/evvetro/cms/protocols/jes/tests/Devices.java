/*
 * Supplies the fixed device hosts and login that the live tests share; each call returns a new
 * HttpHost.
 */
package ru.evvetro.cms.protocols.jes.tests;

import org.apache.http.HttpHost;

public class Devices {
	
	public HttpHost getHost() {
		return new HttpHost("192.168.1.143", 80);
	}

	public String getLogin() {
		return "root";
	}
	
	public String getPassword() {
		return "root";
	}
	
	/**
	 * Used only by the ignored file-saving test in JesStreamTest.
	 */
	public HttpHost getHostWithAudio() {
		return new HttpHost("192.168.1.187", 80);
	}

}
