// Stand-in for QQ's connect SDK (no registry serves it), written from ShareQQ's calls only.
package com.tencent.tauth;

public interface IUiListener {

	void onError(UiError e);
}
