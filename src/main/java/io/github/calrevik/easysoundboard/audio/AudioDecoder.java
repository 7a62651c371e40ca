package io.github.calrevik.easysoundboard.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;
import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;

/**
 * Decodes mp3, ogg (Vorbis) and wav files to the 48 kHz mono 16-bit PCM that all playback,
 * effects and waveform code works with, and caches the result per sound id.
 */
public final class AudioDecoder {

    /** Sample rate of every decoded and rendered buffer. */
    public static final int RATE = 48000;

    /** Decoded audio by sound id; the arrays are shared, so nobody may write into them. */
    private static final Map<String, short[]> CACHE = new ConcurrentHashMap<>();

    private AudioDecoder() {}

    /** The whole file as 48 kHz mono PCM, decoded on the first call for {@code id}. */
    public static short[] decodeCached(String id, Path file) throws IOException {
        short[] cached = CACHE.get(id);
        if (cached != null) return cached;
        // Decoding runs outside the map, so two racing callers may both decode; the first result
        // stored wins and both get the same array.
        Mono m = read(file, true);
        int outLen = (int) ((long) m.len * RATE / m.rate);
        short[] pcm = Pcm.toShorts(Pcm.resample(Arrays.copyOf(m.pcm, m.len), outLen));
        cached = CACHE.putIfAbsent(id, pcm);
        return cached != null ? cached : pcm;
    }

    /** Forgets the decoded audio of {@code id}, after a rename, move or delete. */
    public static void invalidate(String id) {
        CACHE.remove(id);
    }

    /** Full length of the file in milliseconds, or -1 if it cannot be read. */
    public static long probeDurationMs(Path file) {
        try {
            if (!ext(file).equals("mp3") && !ext(file).equals("ogg")) {
                // The wav header gives the frame count without reading the samples.
                AudioFileFormat f = AudioSystem.getAudioFileFormat(file.toFile());
                long frames = f.getFrameLength();
                if (frames > 0) return (long) (frames * 1000.0 / f.getFormat().getFrameRate());
            }
            Mono m = read(file, false);
            return (long) m.len * 1000 / m.rate;
        } catch (Exception | LinkageError e) {
            // LinkageError covers missing stb natives; the views show -1 as "...".
            return -1;
        }
    }

    private static String ext(Path file) {
        String n = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return n.substring(n.lastIndexOf('.') + 1);
    }

    /**
     * Decodes to mono at the file's own rate. With {@code samples} false an mp3 is only scanned
     * frame by frame: len then counts its samples but pcm stays empty.
     */
    private static Mono read(Path file, boolean samples) throws IOException {
        return switch (ext(file)) {
            case "mp3" -> mp3(file, samples);
            case "ogg" -> ogg(file);
            default -> wav(file);
        };
    }

    private static Mono mp3(Path file, boolean samples) throws IOException {
        Mono m = new Mono();
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
            Bitstream bs = new Bitstream(in);
            Decoder dec = new Decoder();
            try {
                for (Header h; (h = bs.readFrame()) != null; bs.closeFrame()) {
                    m.rate = h.frequency();
                    if (samples) {
                        SampleBuffer sb = (SampleBuffer) dec.decodeFrame(h, bs);
                        m.add(sb.getBuffer(), sb.getBufferLength(), sb.getChannelCount());
                    } else {
                        // Samples per channel per frame: layer I 384, layer III in MPEG-2/2.5 576,
                        // otherwise 1152 — the same count the decoder produces.
                        m.len += h.layer() == 1 ? 384 : h.layer() == 3 && h.version() != Header.MPEG1 ? 576 : 1152;
                    }
                }
            } catch (JavaLayerException | RuntimeException e) {
                // A damaged tail keeps the frames read so far; a file with none is unreadable.
                if (m.rate == 0) throw new IOException("Cannot decode mp3 " + file, e);
            }
        }
        if (m.rate == 0) throw new IOException("No mp3 frames in " + file);
        return m;
    }

    private static Mono ogg(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        // stb reads from native memory, so the bytes go into a direct buffer.
        ByteBuffer data = BufferUtils.createByteBuffer(Math.max(1, bytes.length)).put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer err = stack.mallocInt(1);
            long h = STBVorbis.stb_vorbis_open_memory(data, err, null);
            if (h == 0) throw new IOException("Cannot decode ogg " + file + " (stb error " + err.get(0) + ")");
            try {
                STBVorbisInfo info = STBVorbis.stb_vorbis_get_info(h, STBVorbisInfo.malloc(stack));
                Mono m = new Mono();
                m.rate = info.sample_rate();
                int ch = info.channels();
                // 1024 frames per chunk keeps even 8 channels within the small native stack.
                ShortBuffer buf = stack.mallocShort(1024 * ch);
                short[] chunk = new short[buf.capacity()];
                for (int n; (n = STBVorbis.stb_vorbis_get_samples_short_interleaved(h, ch, buf)) > 0; ) {
                    buf.get(0, chunk, 0, n * ch);
                    m.add(chunk, n * ch, ch);
                }
                return m;
            } finally {
                STBVorbis.stb_vorbis_close(h);
            }
        }
    }

    private static Mono wav(Path file) throws IOException {
        try (AudioInputStream src = AudioSystem.getAudioInputStream(file.toFile())) {
            AudioFormat f = src.getFormat();
            // 8-bit, 24-bit, float and A-law/µ-law are converted to signed 16-bit little-endian
            // first; a stream already in that format is returned as is.
            AudioFormat target = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
            try (AudioInputStream in = AudioSystem.getAudioInputStream(target, src)) {
                byte[] b = in.readAllBytes();
                short[] s = new short[b.length / 2];
                ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
                Mono m = new Mono();
                m.rate = Math.round(f.getSampleRate());
                m.add(s, s.length, f.getChannels());
                return m;
            }
        } catch (UnsupportedAudioFileException | IllegalArgumentException e) {
            throw new IOException("Cannot decode wav " + file, e);
        }
    }

    /** Growing mono buffer at the source rate; appended chunks are averaged across channels. */
    private static final class Mono {
        float[] pcm = new float[1 << 16];
        int len;
        int rate;

        /** Appends {@code n} interleaved samples of {@code ch} channels as n / ch mono samples. */
        void add(short[] s, int n, int ch) {
            int frames = n / ch;
            if (len + frames > pcm.length) pcm = Arrays.copyOf(pcm, Math.max(len + frames, pcm.length * 2));
            for (int f = 0; f < frames; f++) {
                float sum = 0;
                for (int c = 0; c < ch; c++) sum += s[f * ch + c];
                pcm[len++] = sum / ch;
            }
        }
    }
}
