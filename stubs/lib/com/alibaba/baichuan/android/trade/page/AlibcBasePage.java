// Stand-in for the Alibaba Baichuan trade SDK's AlibcBasePage: a Taobao page that AlibcTrade.openByBizCode opens.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    /** The web address of this page. */
    public abstract String getUrl();
}
