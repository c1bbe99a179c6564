// Stand-in for the native ffmpeg video scaler: no ffmpeg runs here, so the "scaled" output is a copy of the input ("-i <input> ... <output>").
package com.iflytek.mea.vbgvideo.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class VideoScaleUtil {

    /** Returns 0 when the output was written, -1 otherwise. */
    public int videoScale(int argc, String[] argv) {
        int in = Arrays.asList(argv).subList(0, argc).indexOf("-i");
        if (in < 0 || in + 1 >= argc - 1) {
            return -1;
        }
        File output = new File(argv[argc - 1]);
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        try (InputStream src = new FileInputStream(argv[in + 1]); OutputStream dst = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = src.read(buffer)) > 0; ) {
                dst.write(buffer, 0, n);
            }
            return 0;
        } catch (IOException e) {
            output.delete();
            return -1;
        }
    }

    public void cleanUp() {
    }
}
