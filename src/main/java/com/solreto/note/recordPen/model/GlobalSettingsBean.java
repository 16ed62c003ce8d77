/*
 * Serializable wrapper for global settings: a result and message around GlobalSettings, which
 * holds descs text, an Advs block with splashAd and a Reviews block with appleReviews and
 * googleReviews ints. Every nested class implements Serializable, so the whole tree can be written
 * with default Java serialization. Nothing validates the values, and unset ints read 0.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class GlobalSettingsBean implements Serializable {

    private GlobalSettings data;
    private String message;
    private int result;

    public GlobalSettings getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public void setData(GlobalSettings data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public static class GlobalSettings implements Serializable {

        /**
         * advs and reviews stay null when not set, so null-check getAdvs() or getReviews() before
         * calling into them.
         */
        private Advs advs;
        private String descs;
        private Reviews reviews;

        public Advs getAdvs() {
            return advs;
        }

        public String getDescs() {
            return descs;
        }

        public Reviews getReviews() {
            return reviews;
        }

        public void setAdvs(Advs advs) {
            this.advs = advs;
        }

        public void setDescs(String descs) {
            this.descs = descs;
        }

        public void setReviews(Reviews reviews) {
            this.reviews = reviews;
        }

        public static class Reviews implements Serializable {

            /**
             * Both counts default to 0, so a response without these keys reads the same as an
             * explicit 0.
             */
            private int appleReviews;
            private int googleReviews;

            public int getAppleReviews() {
                return appleReviews;
            }

            public int getGoogleReviews() {
                return googleReviews;
            }

            public void setAppleReviews(int appleReviews) {
                this.appleReviews = appleReviews;
            }

            public void setGoogleReviews(int googleReviews) {
                this.googleReviews = googleReviews;
            }
        }

        public static class Advs implements Serializable {

            /**
             * splashAd is an int, not a boolean, and nothing here limits it to 0 or 1.
             */
            private int splashAd;

            public int getSplashAd() {
                return splashAd;
            }

            public void setSplashAd(int splashAd) {
                this.splashAd = splashAd;
            }
        }
    }
}
