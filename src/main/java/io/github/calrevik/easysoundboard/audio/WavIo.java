package io.github.calrevik.easysoundboard.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes rendered audio as a plain wav that {@link AudioDecoder} reads back unchanged. */
public final class WavIo {

    private WavIo() {}

    /** Writes {@code pcm} (48 kHz mono) as a 16-bit PCM wav with the standard 44-byte header. */
    public static void write(Path file, short[] pcm) throws IOException {
        int data = pcm.length * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                // fmt chunk: 16 bytes, format 1 (PCM), 1 channel, rate, byte rate, block align 2, 16 bits.
                .putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(AudioDecoder.RATE).putInt(AudioDecoder.RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        for (short s : pcm) b.putShort(s);
        Files.write(file, b.array());
    }
}
