package com.cysanix.smarttouch.sem;

import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

/**
 * What the partner app implements to hear from a component: its connection state, the results
 * of its calls and their progress.
 */
public interface SEManagerConnection {

	/** The component with this id is connected (state 50) and ready for calls. */
	void onServiceConnected(String compId);

	/** The component with this id is not connected, with the state that says why. */
	void onServiceDisconnected(String compId, int state);

	void onResultAPI(SEMResultData result);

	void onDispatchAPI(SEMDispatchData dispatch);
}
