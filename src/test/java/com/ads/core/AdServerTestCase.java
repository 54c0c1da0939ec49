package com.ads.core;

import com.ads.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;

/** Starts the ad server stand-in and sets the app's settings against it for each test. */
public abstract class AdServerTestCase {
	AdServerStub server;
	TestSupport.RecordingListener listener;

	@Before
	public void startServer() throws Exception {
		server = new AdServerStub();
		listener = TestSupport.configure(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
