/*
 * Wraps the server's verify results as an array and answers two questions: whether any entry
 * passed, and whether a given transaction id passed. A null or empty array gives false for both.
 */
package com.ellevik.scannerhd.core.user.bean;

public class ServerVerifyOrderInfoList {
    private ServerVerifyOrderInfo[] verify_list;

    public ServerVerifyOrderInfo[] getVerify_list() {
        return verify_list;
    }

    public boolean isHasSuccessOrder(){
        if (verify_list==null||verify_list.length==0){
            return false;
        }
        for (int i=0,len=verify_list.length;i<len;i++){
            if (verify_list[i].getVerify_status()==0){
                return true;
            }
        }
        return false;
    }

    public boolean isTransIdInListAndSuccess(String transId){
        if (verify_list==null||verify_list.length==0){
            return false;
        }
        for (int i=0,len=verify_list.length;i<len;i++){
            // transId is the receiver of equals, so a null transId throws NullPointerException
            // when the list is non-empty. Entries with a null trans id simply do not match.
            if (transId.equals(verify_list[i].getTrans_id())&&verify_list[i].getVerify_status()==0){
                return true;
            }
        }
        return false;
    }

    public void setVerify_list(ServerVerifyOrderInfo[] verify_list) {
        this.verify_list = verify_list;
    }
}
