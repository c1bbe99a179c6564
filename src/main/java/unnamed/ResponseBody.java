package unnamed;

/**
 * The raw bytes of an answer, e.g. synthesized audio.
 */
public class ResponseBody {
    private final byte[] bytes;

    public ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "ResponseBody[" + bytes.length + " bytes]";
    }
}
