/*
 * Wraps Promotion, a serializable promotion record filled through setters, along with a few
 * derived accessors. Identity depends on goodsId alone, so sets and maps treat two records with
 * the same goodsId as one whatever their other fields hold. getActivityId parses a value out of
 * quanLink with a regex, and getPic adds an http: prefix to pic when it has no scheme; both read
 * their field directly and need it to be non-null. Many fields have only a setter and are carried
 * only through serialization.
 */
package com.lansavio.data;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declares nothing itself and only encloses Promotion.
 */
public class Promotions {

    public static class Promotion implements Serializable {
        private String id;
        private String uuid;
        private String dsr;
        private String orgPrice;
        private String commissionJihua;
        private String commissionQueqiao;
        private String jihuaShenhe;
        private String quanCondition;
        private String banner;
        private String queSiteId;
        private String dTitle;
        private boolean tmall;
        private String category;
        /**
         * price is a boxed Double, so getPrice returns null until setPrice is called, while the
         * primitive ratio defaults to 0.0.
         */
        private Double price;
        private String imageUrl;
        private String pic;
        private String iconUrl;
        private String introduce;
        private String quanPrice;
        private String aliClick;
        private String quanLink;
        private String quanMLink;
        private String taoToken;
        /**
         * Primitive fields such as quanTime, createdAt, sortOrder, idx and weight default to 0,
         * and the booleans to false, until set.
         */
        private long quanTime;
        private boolean disabled;
        private int sortOrder;
        private long createdAt;
        private int idx;
        private String title;
        private boolean isNew;
        private String quanSurplus;
        private String goodsId;
        private int weight;
        private double ratio;
        private String owner;
        private String quanId;
        private String salesNum;
        private String commission;
        private String quanReceive;

        public void setAliClick(String aliClick) {
            this.aliClick = aliClick;
        }

        public String getAliClick() {
            return aliClick;
        }

        public void setQuanId(String quanId) {
            this.quanId = quanId;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Pulls the activityId query value from quanLink: "x?a=1&activityId=42&b=2" yields
         * "42"; no match yields "". Throws if quanLink is null.
         */
        public String getActivityId() {
            // The greedy leading .* together with matches() makes the last activityId= in the link
            // win, e.g. "a?activityId=1&activityId=2" yields "2". The key is not tied to a
            // parameter boundary, so "xactivityId=7" also yields "7", and "activityId=&b=1" yields
            // "". The pattern is compiled again on each call.
            Pattern p = Pattern.compile(".*activityId=([^&]*).*");
            Matcher m = p.matcher(quanLink);
            if (m.matches())
                return m.group(1);
            return "";
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTmall(boolean tmall) {
            this.tmall = tmall;
        }

        public String getId() {
            return id;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public void setQuanTime(long quanTime) {
            this.quanTime = quanTime;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        /**
         * Sets the isNew field, which has no getter and travels only through serialization.
         */
        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }

        public String getDTitle() {
            return dTitle;
        }

        public void setDTitle(String dTitle) {
            this.dTitle = dTitle;
        }

        public String getPic() {
            if (!Pattern.compile("http://|https://").matcher(pic).find()) {
                return "http:" + pic;
            }
            return pic;
        }

        /**
         * Stores the raw value; the http: prefix is added only when the value is read through
         * getPic.
         */
        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Equality depends only on goodsId, as does the hash; null and non-Promotion arguments
         * are unequal.
         */
        @Override
        public boolean equals(Object object) {
            // instanceof also accepts subclasses, and two records that both lack a goodsId compare
            // equal, since Objects.equals treats two nulls as equal.
            if (!(object instanceof Promotion)) return false;
            Promotion ps = (Promotion) object;
            return Objects.equals(ps.getGoodsId(), this.getGoodsId());
        }

        @Override
        public int hashCode() {
            // Objects.hashCode maps a null goodsId to 0. Because the hash follows goodsId, a
            // record whose goodsId changes after it was added to a HashSet or HashMap can no
            // longer be found under its new hash.
            return Objects.hashCode(getGoodsId());
        }

        /**
         * orgPrice, quanPrice and salesNum are kept as strings and returned without parsing,
         * unlike the numeric price.
         */
        public String getOrgPrice() {
            return orgPrice;
        }

        public void setDsr(String dsr) {
            this.dsr = dsr;
        }

        public Double getPrice() {
            return price;
        }

        public void setOrgPrice(String orgPrice) {
            this.orgPrice = orgPrice;
        }

        public void setSalesNum(String salesNum) {
            this.salesNum = salesNum;
        }


        public boolean isTmall() {
            return tmall;
        }

        public String getSalesNum() {
            return salesNum;
        }

        public void setTaoToken(String taoToken) {
            this.taoToken = taoToken;
        }


        public String getIntroduce() {
            return introduce;
        }

        public void setQuanSurplus(String quanSurplus) {
            this.quanSurplus = quanSurplus;
        }

        public String getQuanPrice() {
            return quanPrice;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public String getQuanLink() {
            return quanLink;
        }

        public void setQuanReceive(String quanReceive) {
            this.quanReceive = quanReceive;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setQuanPrice(String quanPrice) {
            this.quanPrice = quanPrice;
        }

        public void setQuanCondition(String quanCondition) {
            this.quanCondition = quanCondition;
        }

        public void setQueSiteId(String queSiteId) {
            this.queSiteId = queSiteId;
        }

        public void setCommissionJihua(String commissionJihua) {
            this.commissionJihua = commissionJihua;
        }

        public void setCommissionQueqiao(String commissionQueqiao) {
            this.commissionQueqiao = commissionQueqiao;
        }

        public void setJihuaShenhe(String jihuaShenhe) {
            this.jihuaShenhe = jihuaShenhe;
        }

        public void setQuanLink(String quanLink) {
            this.quanLink = quanLink;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setQuanMLink(String quanMLink) {
            this.quanMLink = quanMLink;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
