// Stand-in for the Umeng push SDK's IUmengCallback (no registry serves that SDK), written from
// the app's callers.
package com.umeng.message;

public interface IUmengCallback {
	void onSuccess();

	void onFailure(String s, String s1);
}
