/*
 * Test double for the library's connection callback. Each callback appends to a public list.
 * connect, result and lastResult block by polling those lists while running Robolectric's main
 * looper, so callbacks posted there are delivered on the test thread. Tests call connect first,
 * then read results or the lists.
 */
package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A partner app's connection: records what reaches it, and waits on the main looper for it. */
public class AppConnection implements SEManagerConnection {

	public static class Result {
		public final APITypeCode type;
		public final APIResultCode code;
		public final String message;
		public final Object data;

		/**
		 * Copies the fields when the result arrives; message is the result code's own message, or
		 * null when the code is null.
		 */
		Result(SEMResultData result) {
			type = result.getType();
			code = result.getResultCode();
			message = code == null ? null : code.getMessage();
			data = result.getData();
		}
	}

	public final List<String> connected = new ArrayList<>();
	public final List<Integer> disconnected = new ArrayList<>();
	public final List<Result> results = new ArrayList<>();
	public final List<String> dispatches = new ArrayList<>();

	public void onServiceConnected(String compId) { connected.add(compId); }
	public void onServiceDisconnected(String compId, int state) { disconnected.add(state); }
	public void onResultAPI(SEMResultData result) { results.add(new Result(result)); }
	public void onDispatchAPI(SEMDispatchData dispatch) { dispatches.add(dispatch.getStatus()); }

	/** initialize, then wait until the app hears whether the component is connected. */
	public AppConnection connect(AbstractSEM sem, String stId) {
		sem.initialize(stId, this);
		// Either list filling ends the wait, so a refused stId also returns here, with only a
		// disconnect state recorded.
		await(() -> !connected.isEmpty() || !disconnected.isEmpty());
		return this;
	}

	/** Waits for the next result of a call. */
	public Result result() {
		// The count is taken before waiting, so an earlier result cannot end the wait. If several
		// arrive during one idle, the newest is returned.
		int seen = results.size();
		await(() -> results.size() > seen);
		return results.get(results.size() - 1);
	}

	public Result lastResult() {
		// Unlike result(), a result already in the list ends the wait at once.
		await(() -> !results.isEmpty());
		return results.get(results.size() - 1);
	}

	public static void await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		// Polls every 10 ms for up to 15 seconds and idles the main looper each round. The final
		// idle and check still count a callback that is delivered at the deadline.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}
}
