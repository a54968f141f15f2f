/*
 * Checks how ParamChangeQueue merges change requests: a new request with the same ObjectID and
 * index as a queued one replaces it in its place, but only when both allow updates. Each request
 * carries one distinctive byte, so the drain order shows which requests survived and where.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;

import org.junit.jupiter.api.Test;

class ParamChangeQueueTest {

	private static final ObjectID A = OIDUtils.getFrom("queue.a");
	private static final ObjectID B = OIDUtils.getFrom("queue.b");

	private final ParamChangeQueue q = new ParamChangeQueue();

	private static CameraParamChangeRequest req(ObjectID oid, int index, int b, boolean updateAllowed) {
		return new CameraParamChangeRequest(oid, index, new byte[] { (byte) b }, false, updateAllowed);
	}

	private void assertDrains(int... bytes) throws InterruptedException {
		assertEquals(bytes.length, q.size());
		for (int b : bytes) {
			// get(100) takes the next request, and its single byte is checked in queue order.
			assertArrayEquals(new byte[] { (byte) b }, q.get(100).getMessageBytes());
		}
	}

	@Test
	void equalIdAndIndexMergeInPlace() throws InterruptedException {
		q.put(req(A, 0, 1, true));
		q.put(req(B, 0, 2, true));
		q.put(req(A, 0, 3, true));
		q.put(null);
		// A's entry keeps its first position but now holds the newer byte 3, and the null put adds
		// nothing.
		assertDrains(3, 2);
	}

	@Test
	void noMergeWhenEitherSideDisallowsOrIndexOrIdDiffers() throws InterruptedException {
		q.put(req(A, 0, 1, false));
		q.put(req(A, 0, 2, true));	// the queued one disallows
		q.put(req(A, 0, 3, false));	// the new one disallows
		q.put(req(A, 1, 4, true));	// other index
		q.put(req(null, 0, 5, true));
		q.put(req(null, 0, 6, true));	// null ids never merge
		// None merged, so all six drain in the order they were put.
		assertDrains(1, 2, 3, 4, 5, 6);
	}
}
