package com.lansavio.data;

import java.io.Serializable;

public class Media {
    /**
     * Serializable media record; only title, author, cover and link have getters, the other fields
     * are write-only here.
     */
    public static class MediaItem implements Serializable {
        private String hash;
        private String link;
        private String cover;
        private long duration;
        private long timestamp;
        private long size;
        private int quality;
        private int position;
        private boolean playable;
        private int height;
        private int width;
        private String title;
        private String author;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPlayable(boolean playable) {
            this.playable = playable;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }
}
