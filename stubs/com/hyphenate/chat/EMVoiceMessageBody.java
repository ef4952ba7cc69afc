// Stand-in for the Hyphenate IM SDK: a voice message's body, its local file and length in seconds.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMMessageBody {

    private final File localFile;
    private final int length;

    public EMVoiceMessageBody(File localFile, int length) {
        this.localFile = localFile;
        this.length = length;
    }

    public String getFileName() {
        return localFile.getName();
    }

    public int getLength() {
        return length;
    }

    public String getLocalUrl() {
        return localFile.getPath();
    }
}
