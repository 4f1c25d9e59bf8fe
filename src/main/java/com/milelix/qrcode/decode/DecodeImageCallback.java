/*
 * Receives image decode results: the ZXing Result on success, or a failure type and reason.
 */
package com.milelix.qrcode.decode;

import com.google.zxing.Result;

public abstract interface DecodeImageCallback {  
      
    public void decodeSucceed(Result result);  
  
    public void decodeFail(int type, String reason);  
}
