/*
 * Read-only reply wrapper whose nested Data holds two member counts and an offer id.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

public class Promotion {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The counts are Strings, not ints, so arithmetic or comparison needs a parse, which fails
         * on null or non-numeric text.
         */
        private String memberCount;
        private String memberVCount;
        private String m_asad_id;

        public String getMemberCount() {
            return memberCount;
        }

        public String getMemberVCount() {
            return memberVCount;
        }

        public String getM_asad_id() {
            return m_asad_id;
        }
    }
}
