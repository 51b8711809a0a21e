// Stand-in for the Alibaba Baichuan trade SDK's AlibcDetailPage: the Taobao item page of one item id.
package com.alibaba.baichuan.android.trade.page;

import android.net.Uri;

public class AlibcDetailPage extends AlibcBasePage {

    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return "https://item.taobao.com/item.htm?id=" + Uri.encode(itemId == null ? "" : itemId);
    }
}
