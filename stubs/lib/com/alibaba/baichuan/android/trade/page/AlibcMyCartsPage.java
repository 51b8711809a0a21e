// Stand-in for the Alibaba Baichuan trade SDK's AlibcMyCartsPage: the Taobao shopping cart page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

    public AlibcMyCartsPage() {
    }

    @Override
    public String getUrl() {
        return "https://main.m.taobao.com/cart/index.html";
    }
}
