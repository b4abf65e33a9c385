/*
 * Calls the push token register, send and deregister operations against a local test server. Each
 * call reports through a handler that writes one word into a shared field. Separately, checks what
 * the photo story parameter builder requires and produces.
 */
package com.kakao;

import static com.tornelin.qualevel.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.kakao.rest.APIHttpRequestTask;

import net.bratalio.sns.SnsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Kakao push and story parameters against the Kakao stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {
	/**
	 * Outcome of the last handler; null means the pending call has not answered yet.
	 */
	private String result;

	private class Register extends PushRegisterHttpResponseHandler {
		@Override public void onHttpSuccess(Integer days) { result = "registered " + days; }
		@Override public void onHttpFailure(APIErrorResult e) { result = "failed"; }
		@Override public void onHttpSessionClosedFailure(APIErrorResult e) { result = "closed"; }
	}

	private class Send extends PushSendHttpResponseHandler {
		@Override public void onHttpSuccess(Void v) { result = "sent"; }
		@Override public void onHttpFailure(APIErrorResult e) { result = "failed"; }
		@Override public void onHttpSessionClosedFailure(APIErrorResult e) { result = "closed"; }
	}

	private void expect(String expected) throws Exception {
		// Blocks until some handler has written an outcome.
		waitFor(() -> result != null);
		assertEquals(expected, result);
		// Cleared so the next expect waits for a fresh answer.
		result = null;
	}

	@Test
	public void pushTokenIsRegisteredUsedAndDeregistered() throws Exception {
		SnsTestSupport.startServer();
		// With no access token, the request ends in the session-closed handler.
		APIHttpRequestTask.accessToken = null;
		PushService.registerPushToken(new Register(), "gcm-1", "device-1");
		expect("closed");

		// nanoTime makes the token differ on every run.
		APIHttpRequestTask.accessToken = "kakao-" + System.nanoTime();
		PushService.registerPushToken(new Register(), "gcm-1", "device-1");
		// On success the handler receives 30 as the day count.
		expect("registered 30");
		PushService.sendPushMessage(new Send(), "{\"message\":\"hi\"}", "device-1");
		expect("sent");
		PushService.deregisterPushToken(new PushDeregisterHttpResponseHandler() {
			// Still calls the base handler before recording its own outcome.
			@Override public void onHttpSuccess(Void v) { super.onHttpSuccess(v); result = "deregistered"; }
			@Override public void onHttpSessionClosedFailure(APIErrorResult e) { result = "closed"; }
		}, "device-1");
		expect("deregistered");
		PushService.sendPushMessage(new Send(), "{\"message\":\"hi\"}", "device-1");
		// Once the token is deregistered, sending to the same device fails.
		expect("failed");
	}

	@Test
	public void photoStoryPostNeedsAnImage() throws Exception {
		try {
			// An empty image list makes build throw with CORE_PARAMETER_MISSING.
			new PhotoKakaoStoryPostParamBuilder(new String[0]).build();
			throw new AssertionError();
		} catch (KakaoParameterException e) {
			assertEquals(KakaoParameterException.ERROR_CODE.CORE_PARAMETER_MISSING, e.getCode());
		}
		android.os.Bundle params = new PhotoKakaoStoryPostParamBuilder(new String[] {"a.jpg", "b.jpg"}).setContent("zoo").build();
		assertEquals("zoo", params.getString("content"));
		// The image URLs are stored as a single JSON array string.
		assertEquals("[\"a.jpg\",\"b.jpg\"]", params.getString("image_url_list"));
		// Without setContent, the bundle has no content key.
		assertNull(new PhotoKakaoStoryPostParamBuilder(new String[] {"a.jpg"}).build().getString("content"));
	}
}
