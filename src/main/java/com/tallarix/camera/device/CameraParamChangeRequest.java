package com.tallarix.camera.device;

import com.tallarix.gear.param.ObjectID;

/**
 * Holds a parameter change for a CameraDevice: the object-id, an index and a
 * byte representation of the new value, plus flags telling whether an
 * acknowledgement is required, whether an update is allowed and whether the
 * change was rejected.
 */
public class CameraParamChangeRequest {

	/**
	 * Index value meaning the entire array.
	 */
	public static final int INDEX_ENTIRE_ARRAY = -1;
	private ObjectID oid;
	private int index;
	/**
	 * The array is kept by reference, not copied, so later changes to the caller's array show up
	 * in this request.
	 */
	private byte [] messageBytes;
	private boolean ackRequired;
	private boolean updateAllowed;
	private boolean rejectChange;
	
	public CameraParamChangeRequest(ObjectID aObjID, int index, byte[] messageBytes, boolean ackRequired, boolean updateAllowed) {
		// Requests built without the last flag are never rejected.
		this(aObjID, index, messageBytes, ackRequired, updateAllowed, false);
	}
	
	/**
	 * Index is either an element position or INDEX_ENTIRE_ARRAY (-1) for the whole array.
	 */
	public CameraParamChangeRequest(ObjectID aObjID, int index, byte[] messageBytes, boolean ackRequired, boolean updateAllowed, boolean rejectChange) {
		super();
		this.oid           = aObjID;
		this.index         = index;
		this.messageBytes  = messageBytes;
		this.ackRequired   = ackRequired;
		this.updateAllowed = updateAllowed;
		this.rejectChange  = rejectChange;
	}
	
	public ObjectID getOid() {
		return oid;
	}
	public void setOid(ObjectID aObjID) {
		this.oid = aObjID;
	}
	public boolean isAckRequired() {
		return ackRequired;
	}
	public void setAckRequired(boolean ackRequired) {
		this.ackRequired = ackRequired;
	}
	public boolean isUpdateAllowed() {
		return updateAllowed;
	}
	public void setUpdateAllowed(boolean updateAllowed) {
		this.updateAllowed = updateAllowed;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public byte[] getMessageBytes() {
		return messageBytes;
	}
	public void setMessageBytes(byte[] messageBytes) {
		this.messageBytes = messageBytes;
	}
	public boolean isRejectChange() {
		return rejectChange;
	}
	public void setRejectChange(boolean rejectChange) {
		this.rejectChange = rejectChange;
	}
	
	/**
	 * Update this state from the given request
	 * @param req
	 */
	public void updateFrom(CameraParamChangeRequest req) {
		// Copies every field, including the byte array reference, so both requests then share one
		// array.
		this.oid           = req.getOid();
		this.ackRequired   = req.isAckRequired();
		this.messageBytes  = req.getMessageBytes();
		this.index         = req.getIndex();
		this.updateAllowed = req.isUpdateAllowed();
		this.rejectChange  = req.isRejectChange();
	}
}
