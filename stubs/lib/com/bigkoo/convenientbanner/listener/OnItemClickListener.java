// Stands in for ConvenientBanner's OnItemClickListener (com.bigkoo:convenientbanner): told the data position of a tapped page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
