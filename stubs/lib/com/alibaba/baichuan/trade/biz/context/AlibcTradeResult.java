// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeResult: what AlibcTrade answers when the page was opened.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {

    /** The address that was opened, taoke pid included. */
    public final String url;

    public AlibcTradeResult(String url) {
        this.url = url;
    }
}
