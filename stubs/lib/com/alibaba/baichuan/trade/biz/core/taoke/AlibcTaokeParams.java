// Stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams: the taoke (affiliate) ids put into an opened page.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {

    /** Added to the opened URL as its pid query parameter when not empty. */
    public String pid;

    public String unionId;

    public String subPid;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
        this.unionId = unionId;
        this.subPid = subPid;
    }
}
