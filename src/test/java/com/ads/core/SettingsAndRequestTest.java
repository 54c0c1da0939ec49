package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.ads.stub.AdServerStub;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRequestTest {
	private AdServerStub server;
	private TestSupport.RecordingListener listener;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStub();
		listener = TestSupport.configure(server);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Boolean validate() throws Exception {
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		new ValidationTask(app, new Callback<Boolean>() {
			public void onDone() {
			}

			public void onResult(Boolean valid) {
				result.set(valid);
			}
		}, new HandlerAdListener(new android.os.Handler(android.os.Looper.getMainLooper()))).execute();
		TestSupport.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void checkWithGoodSettingsPasses() throws Exception {
		assertTrue(validate());
		assertEquals(listener.events.toString(), 0, listener.count("onIntegrationError"));
	}
}
