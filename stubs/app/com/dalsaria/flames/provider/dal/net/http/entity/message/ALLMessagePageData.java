package com.dalsaria.flames.provider.dal.net.http.entity.message;

import java.util.List;

/**
 * Stand-in for the message library's page of messages (not served here), filled by Gson from the
 * message service's answer.
 */
public class ALLMessagePageData {
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
