package app.post.mstoo.models;

/**
 * One chat message, from MainResponse's particularChatResponse and chatResponse. date_created is
 * "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class ChatModel {
    String from_id;
    String message;
    String date_created;

    public String getFrom_id() {
        return from_id;
    }

    public String getMessage() {
        return message;
    }

    public String getDate_created() {
        return date_created;
    }
}
