/*
 * Forwards each AdListener event to a delegate listener on the thread behind a given Handler, by
 * posting a Runnable for every call. The delegate is either passed in or read once from
 * AdConfig.getAdListener() when the object is built. Each Runnable checks the delegate for null
 * only when it runs, so with no delegate the event is dropped. Cached and error events are also
 * logged on the caller's thread before posting. An exception raised while logging or posting is
 * reported through AppLog.errorSilently and not rethrown. dispatchError turns a numeric code into
 * one of these events.
 */
package com.ads.core;

import android.os.Handler;

final class HandlerAdListener implements AdListener {
	private final Handler handler;
	private final AdListener listener;

	/**
	 * The listener is read from AdConfig only here; because the field is final, replacing
	 * AdConfig's listener later does not affect this instance.
	 */
	public HandlerAdListener(Handler handler) {
		this.handler = handler;
		this.listener = AdConfig.getAdListener();
	}

	/**
	 * A null listener is accepted; every forwarded event is then discarded inside the posted
	 * Runnable.
	 */
	public HandlerAdListener(Handler handler, AdListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void onAdCached(final AdConfig.AdType adType) {
		try {
			// This log runs on the caller's thread. The delegate is notified later, on the
			// Handler's thread.
			AppLog.info(decodeString(46, 90, -encodedStrings[9]) + adType);
			// The try block only covers logging and posting; an exception thrown by the delegate
			// inside run happens later on the Handler's thread and is not caught here.
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdCached(adType);
					}
				}
			});
		} catch (Exception e) {
			// The failure is logged and swallowed, so callers of onAdCached never see an
			// exception.
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b|107, encodedStrings[109]), e);
		}
	}

	@Override
	public void onIntegrationError(final String errorMessage) {
		try {
			// The error text is logged immediately and then handed unchanged to the delegate.
			AppLog.error(errorMessage);
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onIntegrationError(errorMessage);
					}
				}
			});
		} catch (Exception e) {
			AppLog.errorSilently(decodeString(encodedStrings[69], -encodedStrings[82], encodedStrings[107]), e);
		}
	}

	@Override
	public void onAdError(final String errorMessage) {
		try {
			AppLog.error(errorMessage);
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdError(errorMessage);
					}
				}
			});
		} catch (Exception e) {
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b|98, encodedStrings[95]-1), e);
		}
	}

	@Override
	public void noAdListener() {
		try {
			// No log is written before posting; only a failure to post is logged.
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.noAdListener();
					}
				}
			});
		} catch (Exception e) {
			AppLog.errorSilently(decodeString(encodedStrings[7], 118, 15), e);
		}
	}

	@Override
	public void onAdShowing() {
		try {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdShowing();
					}
				}
			});
		} catch (Exception e) {
			AppLog.errorSilently(decodeString(encodedStrings[69], -encodedStrings[152], -encodedStrings[9]), e);
		}
	}

	@Override
	public void onAdClosed() {
		try {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdClosed();
					}
				}
			});
		} catch (Exception e) {
			AppLog.errorSilently(decodeString(encodedStrings[69], encodedStrings[103], encodedStrings[109]), e);
		}
	}

	@Override
	public void onAdLoadingListener() {
		try {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdLoadingListener();
					}
				}
			});
		} catch (Exception e) {
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b|136, encodedStrings[12]), e);
		}
	}

	@Override
	public void onAdLoadedListener(){
		try {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdLoadedListener();
					}
				}
			});
		} catch (Exception e) {
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b|153, encodedStrings[107]), e);
		}
	}

	@Override
	public void onCloseListener() {
		try {
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onCloseListener();
					}

				}
			});
		} catch (Exception e) {
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b|167, -encodedStrings[179]), e);
		}
	}

	@Override
	public void onAdExpandedListner() {
		try {
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdExpandedListner();
					}
				}
			});
		} catch (Exception e) {
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b, encodedStrings[12]), e);
		}
	}

	@Override
	public void onAdClickedListener() {
		try {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (HandlerAdListener.this.listener != null) {
						HandlerAdListener.this.listener.onAdClickedListener();
					}
				}
			});
		} catch (Exception e) {
			byte b = encodedStrings[69];
			AppLog.errorSilently(decodeString(b, b|53, encodedStrings[12]), e);
		}

	}

	/**
	 * A null or empty message returns before the switch, so no event fires at all, even for codes
	 * that would not pass the message on. Codes 120 and 130 both give onAdError(message), and 100
	 * gives onIntegrationError(message). Codes 140, 150, 204 and any other value give
	 * noAdListener(), and the message is then dropped. For example, dispatchError(130, "x") calls
	 * onAdError("x"), and dispatchError(999, "x") calls noAdListener().
	 */
	protected void dispatchError(int code, String message) {
		try {
			if (message == null || message.equals("")) {
				return;
			}
			switch (code) {
			case 100:
				onIntegrationError(message);
				break;
			case 120:
				onAdError(message);
				break;
			case 130:
				onAdError(message);
				break;
			case 140:
				noAdListener();
				break;
			case 150:
				noAdListener();
				break;
			case 204:
				noAdListener();
				break;
			default:
				noAdListener();
			}
		} catch (Exception e) {
			AppLog.errorSilently(decodeString(encodedStrings[168], -encodedStrings[21], encodedStrings[69]), e);
		}
	}
	/**
	 * Signed step values read by decodeString; each call's offset argument selects where in this
	 * table its run of steps begins.
	 */
	private static final byte[] encodedStrings = {
			122, -41, 64, -123, -3, -45, 39, 1, 2, -16, -27, 27, 8, -1, -17, 7, -11, 11, -3,
			-47, 33, -26, 33, -16, 1, -1, -3, -26, 27, 8, -1, -17, 7, -11, 11, -3, -47, 33, -26, 33, -16, 1, 3, 3, -9,
			-29, 27, 8, -1, -17, 7, -11, 11, -1, -48, 33, -26, 27, 8, -1, -17, 7, -11, 11, -3, -47, 33, -35, 28, 0, 3,
			-5, -3, -3, -47, 33, -33, 43, -2, -5, 1, 33, -70, 33, 28, 0, 3, -5, -3, -44, -28, -3, -47, 33, -19, 19, 5,
			6, -16, 3, -9, -3, -39, 35, 4, -17, 0, 9, -19, 17, -13, 4, -3, -43, 43, -2, -5, 1, -3, -47, 33, -35, 39, -5,
			-8, 6, -8, -3, -26, 27, 8, -1, -17, 7, -11, 11, -3, -47, 33, -35, 39, 1, 2, -16, -3, 43, -2, -5, 1, -84, 71,
			3, -80, 84, -23, 9, -5, -7, -5, 17, -17, -20, 31, -21, 17, -1, -4, -50, 42, -13, -1, -3, -47, 33, -33, 49,
			-10, -17, 11, -12, -1, -3, -26, 27, 8, -1, -8, -11, 11
	};
	private static int key = 144;

	// Rebuilds an obfuscated string from the delta-encoded table above
	private static String decodeString(int key, int offset, int len) {
		// The output has 27 - len characters. The first character is 111 - key, and each later
		// character is the previous value plus the next table entry plus 2. The index starts at
		// 170 - offset but is incremented before it is first read. For example, offset 90 gives a
		// start of 80, so the first step comes from encodedStrings[81].
		int index = 170 - offset;
		int length = 27 - len;
		int value = 111 - key;
		byte[] encodedStrings = HandlerAdListener.encodedStrings;
		byte[] buf = new byte[length];
		// The loop exits only through the return. So 27 - len must be at least 1: a length of 0
		// fails at buf[0], and a negative length fails when the array is created.
		for (int t = 0; ; ) {
			buf[t] = (byte) value;
			index++;
			// The two-argument String(byte[], int) constructor uses 0 as the high byte of each
			// char, so each char is the byte's unsigned value. intern() returns the shared pooled
			// instance for equal text.
			if (++t == length) return new String(buf,0).intern();
			// value is an int and may drift outside the byte range; the cast when storing keeps
			// only its low 8 bits.
			value = value + encodedStrings[index] + 2;
		}
	}
}
