// Stands in for ConvenientBanner's CBViewHolderCreator (com.bigkoo:convenientbanner): makes one Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH> {
    VH createHolder();
}
