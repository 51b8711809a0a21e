// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeCallback: the answer of AlibcTrade.openByUrl / openByBizCode.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
