// Stand-in for the Alibaba Baichuan trade SDK's OpenType: where a trade page opens (the project uses Native only).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
