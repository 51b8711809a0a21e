/*
 * Holds MediaItem, a plain serializable value object filled through setters; Media itself declares
 * nothing else and only serves as its enclosing class.
 */
package com.lansavio.data;

import java.io.Serializable;

public class Media {
    /**
     * Serializable media record; only title, desc, cover and param have getters, the other fields
     * are write-only here.
     */
    public static class MediaItem implements Serializable {
        /**
         * Each field is stored exactly as its setter received it, with no checks; a string never
         * set stays null and its getter returns null.
         */
        private String imgUrlProduct;
        private String param;
        private String cover;
        /**
         * The long time fields and the int and boolean fields start at 0 or false until set, and
         * no getter exposes them, so they travel only through serialization.
         */
        private long updateTime;
        private long timestamp;
        private long publishTime;
        private int uuid;
        private int position;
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

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setUuid(int uuid) {
            this.uuid = uuid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setImgUrlProduct(String imgUrlProduct) {
            this.imgUrlProduct = imgUrlProduct;
        }
    }
}
