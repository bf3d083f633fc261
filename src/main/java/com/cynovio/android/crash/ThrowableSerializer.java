package com.cynovio.android.crash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * A crash report as text: the app and device, then the stack trace with its causes.
 */
public class ThrowableSerializer implements Serializer {
    private final ContextInfo contextInfo;

    public ThrowableSerializer(ContextInfo contextInfo) {
        this.contextInfo = contextInfo;
    }

    @Override
    public byte[] serialize(Throwable throwable) {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        writer.println(contextInfo);
        writer.println();
        throwable.printStackTrace(writer);
        writer.flush();
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
