// Stand-in for the Umeng push SDK's PushAgent (no registry serves that SDK). A small working
// replacement written from the app's callers, not from the maker's code: there is no push server
// here, so enabling reports success at once and an alias is accepted and kept.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private String alias;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengCallback callback) {
		enabled = true;
		if (callback != null) {
			// Succeeds at once on the caller's thread, while Umeng's SDK calls back after its
			// server replies.
			callback.onSuccess();
		}
	}

	public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
		this.alias = alias;
		if (callback != null) {
			callback.onMessage(true, aliasType);
		}
	}
}
