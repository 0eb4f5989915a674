// Stand-in for QQ's connect SDK (no registry serves it), written from ShareQQ's calls only.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorMessage = errorMessage;
	}
}
