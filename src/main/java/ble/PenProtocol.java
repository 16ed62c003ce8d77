package ble;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * How the app and the record pen talk over Bluetooth LE.
 *
 * <p>The pen offers one GATT service with three characteristics: the app writes commands (ASCII
 * text, one command a write) to {@link #COMMAND}; the pen answers on {@link #REPLY} with
 * notifications of text lines ending in '\n', each {@code PEN+<NAME>=<value>} (or
 * {@code PEN+<NAME>} alone); audio flows from the pen on {@link #DATA} as notifications of raw
 * bytes, and firmware flows to the pen as writes of raw bytes to the same characteristic.
 *
 * <p>Commands (app to pen) and their replies:
 * <ul>
 * <li>{@code APP+MAC} → {@code PEN+MAC=<serial number>}</li>
 * <li>{@code APP+TYPE} → {@code PEN+TYPE=<model>,<encrypted 0|1>} (model {@code C06} or {@code S01})</li>
 * <li>{@code yyyyMMddHHmmss} (the phone's clock) → {@code PEN+T=<pen time>}; {@code APP+T} asks the time</li>
 * <li>{@code APP+BAT} → {@code PEN+BAT=<level>} (S01: 0..10, C06: hex percent)</li>
 * <li>{@code APP+GETS} → {@code PEN+GETS=<firmware version>}</li>
 * <li>{@code APP+STE} → {@code PEN+STE=<32 characters>}: total MB (8 hex), used MB (8 hex), speed
 * (2), battery % (2 hex), device mode (2), firmware version (6, e.g. {@code 007.00}), charging (2),
 * mode flag (2: 01 note, 02 call)</li>
 * <li>{@code APP+SIZE} → {@code PEN+SIZE=<used>M+<total>M}</li>
 * <li>{@code APP+LIST} → {@code PEN+LIST=<id>,<id>,...} (the recordings on the pen; ids are start times yyyyMMddHHmmss)</li>
 * <li>{@code APP+STA} → {@code PEN+STA=<id>,<mode 1 note|2 call>} and the audio of the new recording
 * streams on DATA until it ends; {@code PEN+STA=FULL} when the pen has no room</li>
 * <li>{@code APP+PAUSE} / {@code APP+RESUME} → {@code PEN+PAUSE=<id>} / {@code PEN+RESUME=<id>}</li>
 * <li>{@code APP+SAVE} → {@code PEN+SAVE=<id>,<seconds>} once the recording is closed</li>
 * <li>{@code APP+U+<id>} or {@code APP+U+<id>+<offset>} → {@code PEN+U=<id>,<total bytes>}, the
 * file's bytes from offset on DATA, then {@code PEN+UEND=<id>}; {@code PEN+U=NONE} if unknown</li>
 * <li>{@code APP+DEL+<id>,<id>} → {@code PEN+DEL=<count deleted>}</li>
 * <li>{@code APP+LED=<0|1>} → {@code PEN+LED=<0|1>}</li>
 * <li>{@code APP+BLEOTA} → {@code PEN+BLEOTA=OK} (the pen waits for firmware) or {@code PEN+BLEOTA=FAIL}</li>
 * <li>{@code APP+OTA+<size>,<crc32 hex>} → {@code PEN+OTA=READY}; then the firmware bytes on DATA,
 * acknowledged with {@code PEN+OTA=<bytes received>}; {@code APP+OTA+END} →
 * {@code PEN+OTA=DONE} or {@code PEN+OTA=FAIL,<reason>}</li>
 * </ul>
 * The pen also sends by itself: {@code PEN+STA=...} and {@code PEN+SAVE=...} when its button
 * starts or ends a recording, {@code PEN+PAUSE}/{@code PEN+RESUME}, {@code PEN+FULL} when its
 * storage is full, {@code PEN+STATUS=<8 hex digits>} when its mode switch moves (digits 6 to 8:
 * 01 note, 02 call), {@code PEN+BAT=...} when the battery changes.
 *
 * <p>Audio on DATA is a stream of frames of {@link #FRAME_WORDS} little-endian 16-bit words: the
 * header word {@code com.actions.asc.jni.ASCDecoder.HEADER}, then payload words each holding eight
 * 2-bit ADPCM codes of {@link #SAMPLE_RATE} Hz audio. A frame stands for {@link #FRAME_SAMPLES}
 * samples (the decoder fills in the eight the header word has no room for), so the pen sends 4000
 * bytes a second. Notifications may cut the stream anywhere.
 */
public final class PenProtocol {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID COMMAND = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID REPLY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID DATA = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");

    /** Words in one audio frame, the header word included. */
    public static final int FRAME_WORDS = 256;
    public static final int FRAME_BYTES = FRAME_WORDS * 2;
    /** PCM samples one frame decodes to. */
    public static final int FRAME_SAMPLES = FRAME_WORDS * 8;
    public static final int SAMPLE_RATE = 16000;

    public static final String MODEL_C06 = "C06";
    public static final String MODEL_S01 = "S01";

    public static final String MAC = "APP+MAC";
    public static final String TYPE = "APP+TYPE";
    public static final String TIME = "APP+T";
    public static final String BATTERY = "APP+BAT";
    public static final String VERSION = "APP+GETS";
    public static final String INFO = "APP+STE";
    public static final String SIZE = "APP+SIZE";
    public static final String LIST = "APP+LIST";
    public static final String START = "APP+STA";
    public static final String PAUSE = "APP+PAUSE";
    public static final String RESUME = "APP+RESUME";
    public static final String SAVE = "APP+SAVE";
    public static final String UPLOAD = "APP+U+";
    public static final String DELETE = "APP+DEL+";
    public static final String LED = "APP+LED=";
    public static final String OTA_MODE = "APP+BLEOTA";
    public static final String OTA = "APP+OTA+";
    public static final String OTA_END = "APP+OTA+END";

    public static final String REPLY_PREFIX = "PEN+";

    private PenProtocol() {
    }

    public static byte[] bytes(String command) {
        return command.getBytes(StandardCharsets.US_ASCII);
    }

    /** The name of a reply line: "PEN+BAT=8" gives "BAT". */
    public static String replyName(String line) {
        if (!line.startsWith(REPLY_PREFIX)) {
            return "";
        }
        int eq = line.indexOf('=');
        return eq < 0 ? line.substring(REPLY_PREFIX.length()) : line.substring(REPLY_PREFIX.length(), eq);
    }

    /** The value of a reply line: "PEN+BAT=8" gives "8"; "" when it has none. */
    public static String replyValue(String line) {
        int eq = line.indexOf('=');
        return eq < 0 ? "" : line.substring(eq + 1);
    }

    /** A reply line as the pen sends it. */
    public static String reply(String name, String value) {
        return REPLY_PREFIX + name + (value == null ? "" : "=" + value) + "\n";
    }
}
