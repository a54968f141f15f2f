// Stand-in for the host's framework: hands each tally event to the listeners of its id.
package com.tallarix.common.tally;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TallyService {

	private static final TallyService global = new TallyService();

	private final Map<Integer, List<ITallyListener>> listeners = new ConcurrentHashMap<Integer, List<ITallyListener>>();

	public static TallyService getGlobalService() {
		return global;
	}

	public void addTallyListener(int id, ITallyListener listener) {
		listeners.computeIfAbsent(id, k -> new CopyOnWriteArrayList<ITallyListener>()).add(listener);
	}

	/**
	 * Harmless for an id or listener never added.
	 */
	public void removeTallyListener(int id, ITallyListener listener) {
		List<ITallyListener> list = listeners.get(id);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void deliver(TallyEvent e) {
		List<ITallyListener> list = listeners.get(e.getId());
		if (list != null) {
			for (ITallyListener l : list) {
				l.tallyUpdate(e);
			}
		}
	}
}
