package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * Reply of USER_INFO: the user's profile (avatar, nickname, minutes left) and the space figure.
 * Serializable because it is kept in the preferences and passed to MyInformationActivity as the
 * "bean" extra.
 */
public class UserInfoDurationMode implements Serializable {
    private InfoBean info;
    private String space;

    public InfoBean getInfo() {
        return info;
    }

    public String getSpace() {
        return space;
    }

    /**
     * Avatar file name (relative to ApiConfig.AVATAR_BASE_URL + uid + "/"), nickname and the
     * minutes left.
     */
    public static class InfoBean implements Serializable {
        private String avatar;
        private String username;
        private int timeLength;

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public int getTimeLength() {
            return timeLength;
        }

        public void setTimeLength(int timeLength) {
            this.timeLength = timeLength;
        }
    }
}
