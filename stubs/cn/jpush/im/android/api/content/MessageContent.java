// Stand-in for the JMessage IM SDK: a message's content, of one content type.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class MessageContent {

    private final ContentType contentType;

    public MessageContent(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
