// Stand-in for the Umeng push SDK's UTrack (no registry serves that SDK), written from the app's
// callers: only the alias callback type is used.
package com.umeng.message;

public class UTrack {
	public interface ICallBack {
		void onMessage(boolean isSuccess, String message);
	}
}
