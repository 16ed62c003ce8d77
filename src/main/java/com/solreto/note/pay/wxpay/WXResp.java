/*
 * A serializable response type on the open SDK's BaseResp; getType returns the public type field
 * and checkArgs returns false.
 */
package com.solreto.note.pay.wxpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.Serializable;

public class WXResp extends BaseResp implements Serializable {
    public int type;

    @Override
    public boolean checkArgs() {
        return false;
    }

    @Override
    public int getType() {
        return type;
    }
}
