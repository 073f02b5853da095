/*
 * Opens and closes a data connection on the global session through ICData, and reports the open
 * result code with a status text to the DISCallBack.
 */
package com.garroto.vmssdk.Controller;

import com.garroto.vmssdk.listener.DISCallBack;
import com.garroto.vmssdk.nativeInterface.ICData;

public class DISController {

    public void openConect(DISCallBack callBack){
        int result=ICData.openData(SessionController.getGlSessionHandle(),callBack);
        String showString = "成功连接";
        // Any nonzero result selects the failure text instead of the success text.
        if(result!=0){
            showString = "建立连接失败!";
        }
        callBack.connectCallback(showString,result);
    }

    public void closeConect(){
         ICData.closeData();
    }



}
