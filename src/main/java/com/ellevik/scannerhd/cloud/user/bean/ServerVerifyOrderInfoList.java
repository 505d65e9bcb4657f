/*
 * Wraps the array of server verification results and answers two questions: whether any entry
 * succeeded, and whether a given transaction id succeeded. Both checks treat verify_status 0 as
 * success and return false for a null or empty array.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

/**
 * 服务端校验产品校验列表
 */
public class ServerVerifyOrderInfoList extends BaseRequestProguardEntity {
	private ServerVerifyOrderInfo [] verify_list;

	public ServerVerifyOrderInfo[] getVerify_list() {
		return verify_list;
	}

	/**
	 * Stops at the first entry with status 0: statuses [1, 0, 2] return true after two checks, and
	 * [1, 2] return false.
	 */
	public boolean isHasSuccessOrder(){
		if (verify_list == null || verify_list.length == 0) {
			return false;
		}

		for (int i = 0, iMax = verify_list.length; i < iMax; i++) {
			if (verify_list[i].getVerify_status() == 0) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Calls equals on the argument, so a null transIdInList throws NullPointerException once the
	 * array is non-empty. An entry with a null trans_id simply does not match. The id must match
	 * and the status must be 0 in the same entry.
	 */
	public boolean isTransIdInListAndSuccess(String transIdInList){
		if (verify_list == null || verify_list.length == 0) {
			return false;
		}

		for (int i = 0, iMax = verify_list.length; i < iMax; i++) {
			if (transIdInList.equals(verify_list[i].getTrans_id()) && verify_list[i].getVerify_status() == 0) {
				return true;
			}
		}
		return false;
	}

	public void setVerify_list(ServerVerifyOrderInfo[] verify_list) {
		this.verify_list = verify_list;
	}
}
