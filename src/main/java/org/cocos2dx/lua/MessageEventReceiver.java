/*
 * Receives JMessage events and queues only voice messages on the running AppActivity; text and
 * every other content type are ignored.
 */
package org.cocos2dx.lua;

import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;

/*
 * JMessage 消息接收：他人发来的语音消息加入待播放队列，与环信的语音消息同样由轮询线程播放。
 */
public class MessageEventReceiver {

    public void onEvent(MessageEvent event) {
        Message msg = event.getMessage();
        if (msg.getContentType() == ContentType.voice) {
            VoiceContent voiceContent = (VoiceContent) msg.getContent();
            AppActivity activity = AppActivity.getInstance();
            // The three lists are appended together, so the sender, file path and duration of one
            // message sit at the same index; adding to only some of them would misalign every
            // later message.
            activity.HXVoiceFrom.add(msg.getFromUser().getUserName());
            activity.HXLocalUrl.add(voiceContent.getLocalPath());
            activity.HXVoiceTime.add(voiceContent.getDuration());
        }
    }
}
