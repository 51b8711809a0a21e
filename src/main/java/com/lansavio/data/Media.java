package com.lansavio.data;

import java.io.Serializable;

public class Media {
    /**
     * Serializable media record; only title, desc, imgUrl and param have getters, the other fields
     * are write-only here.
     */
    public static class MediaItem implements Serializable {
        private String imgUrlProduct;
        private String param;
        private String imgUrl;
        private long updateTime;
        private long createTime;
        private long publishTime;
        private int uuid;
        private int idx;
        private boolean enabled;
        private int total;
        private int positionType;
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPositionType(int positionType) {
            this.positionType = positionType;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setUuid(int uuid) {
            this.uuid = uuid;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public void setImgUrlProduct(String imgUrlProduct) {
            this.imgUrlProduct = imgUrlProduct;
        }
    }
}
