package com.lansavio.data;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Promotions {

    /**
     * Serializable data holder; most fields are write-only here and read elsewhere by reflection
     * or not at all.
     */
    public static class Promotion implements Serializable {
        private String id;
        private String name;
        private String summary;
        private String content;
        private String source;
        private String channel;
        private String platform;
        private String subject;
        private String keyword;
        private String region;
        private String type;
        private boolean visible;
        private String category;
        private Double price;
        private String imageUrl;
        private String coverUrl;
        private String iconUrl;
        private String bannerUrl;
        private String thumbnailUrl;
        private String detailUrl;
        private String activityUrl;
        private String shareUrl;
        private String endTime;
        private long startTime;
        private boolean enabled;
        private int sortOrder;
        private long createdAt;
        private int level;
        private String title;
        private boolean hot;
        private String remark;
        private String description;
        private int count;
        private double rating;
        private String owner;
        private String badge;
        private String url;
        private String tag;
        private String note;

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Pulls the activityId query value from activityUrl: "x?a=1&activityId=42&b=2" yields
         * "42"; no match yields "". Throws if activityUrl is null.
         */
        public String getActivityId() {
            // The group stops at the next "&", and the leading .* is greedy, so with repeated keys
            // the last activityId wins.
            Pattern p = Pattern.compile(".*activityId=([^&]*).*");
            Matcher m = p.matcher(activityUrl);
            if (m.matches())
                return m.group(1);
            return "";
        }

        public void setRating(double rating) {
            this.rating = rating;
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

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getId() {
            return id;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getDescription() {
            return description;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCoverUrl() {
            if (!Pattern.compile("http://|https://").matcher(coverUrl).find()) {
                return "http:" + coverUrl;
            }
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        /**
         * Equality depends only on description, as does the hash; null and non-Promotion arguments
         * are unequal.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Promotion)) return false;
            Promotion ps = (Promotion) object;
            return Objects.equals(ps.getDescription(), this.getDescription());
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(getDescription());
        }

        public String getContent() {
            return content;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public Double getPrice() {
            return price;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setUrl(String url) {
            this.url = url;
        }


        public boolean isVisible() {
            return visible;
        }

        public String getUrl() {
            return url;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }


        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
