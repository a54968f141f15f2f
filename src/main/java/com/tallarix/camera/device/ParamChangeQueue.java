/*
 * Holds pending camera requests in a blocking queue and merges a new request into a queued one
 * with an equal OID and the same index when both allow updates, so repeated changes to one
 * parameter occupy a single entry. Lookups, insertion and reads lock the queue object; size and
 * clear call the queue directly.
 */
package com.tallarix.camera.device;

import com.tallarix.common.connection.util.BlockingQueueImpl;
import com.tallarix.gear.param.ObjectID;

import java.util.Iterator;

public class ParamChangeQueue {

    @SuppressWarnings("serial")
    class ExtQueue<T> extends BlockingQueueImpl<T> {
        @Override
        public Iterator<T> iterator() {
            return super.iterator();
        }
    }

    private ExtQueue<CameraParamChangeRequest> list = new ExtQueue<CameraParamChangeRequest>();

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    /**
     * Matches by reference, so only the same ObjectID instance counts, while put compares with
     * equals.
     */
    public boolean isChangePending(ObjectID oid) {
        synchronized (list) {
            Iterator<CameraParamChangeRequest> iter = list.iterator();
            while (iter.hasNext()) {
                CameraParamChangeRequest item = iter.next();
                if (item.getOid() == oid) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isChangePending(ObjectID oid, int index) {
        synchronized (list) {
            Iterator<CameraParamChangeRequest> iter = list.iterator();
            while (iter.hasNext()) {
                CameraParamChangeRequest pv = iter.next();
                // A pending index of -1 matches any requested index: with (oid, -1) queued,
                // isChangePending(oid, 3) is true.
                if ((pv.getOid() == oid) && (pv.getIndex() == -1 || pv.getIndex() == index)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A null request is ignored. The first queued entry that allows updates, has an equal non-null
     * OID and the same index absorbs the new one through updateFrom and nothing is added;
     * otherwise the request is appended. Example: with an updatable (oid, 0) queued, a second
     * updatable (oid, 0) merges, while (oid, 1) is appended.
     */
    public void put(CameraParamChangeRequest pv) {
        if (pv != null) {
            ObjectID oid = pv.getOid();
            synchronized (list) {
                if (pv.isUpdateAllowed()) {
                    Iterator<CameraParamChangeRequest> iter = list.iterator();
                    while (iter.hasNext()) {

                        CameraParamChangeRequest pvitem = iter.next();

                        if (pvitem.isUpdateAllowed()) {
                            ObjectID myoid = pvitem.getOid();
                            if (myoid != null) {

                                if (myoid.equals(oid)) {
                                    if (pvitem.getIndex() == pv.getIndex()) {
                                        pvitem.updateFrom(pv);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                list.put(pv);
            }
        }
    }

    public CameraParamChangeRequest get() throws InterruptedException {
        synchronized (list) {
            return list.get();
        }
    }

    /**
     * CommandSender's drain loop passes 600 and treats a null result as a timeout with nothing
     * queued.
     */
    public CameraParamChangeRequest get(int timeout) throws InterruptedException {
        synchronized (list) {
            return list.get(timeout);
        }
    }
}
