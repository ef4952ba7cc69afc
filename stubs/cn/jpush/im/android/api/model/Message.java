// Stand-in for the JMessage IM SDK: a message, its sender and its content.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

public class Message {

    private final UserInfo fromUser;
    private final MessageContent content;

    public Message(UserInfo fromUser, MessageContent content) {
        this.fromUser = fromUser;
        this.content = content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }
}
