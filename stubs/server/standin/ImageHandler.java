package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in API server (see StandInServer): the image hosts. Pictures are PNGs drawn
 * by code (no image files), their colours taken from the name.
 * - img.youtube.com/vi/{video_id}/{mq,hq,sd,maxres}default.jpg: the thumbnail of a video of
 *   data/videos.json in that quality's size; 404 for an unknown video id.
 * - images.example/images/{name}: a 480x270 picture (?w=&h= for other sizes).
 */
public class ImageHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        int w = 480;
        int h = 270;
        String name = request.segment(1);
        if (request.segment(0).equals("vi")) {
            boolean known = false;
            for (Map<String, Object> r : records("videos.json")) known |= str(r, "video_id").equals(name);
            String quality = request.segment(2);
            if (!known || !quality.endsWith("default.jpg")) {
                request.status(404, "no such video");
                return;
            }
            switch (quality.replace("default.jpg", "")) {
                case "mq": w = 320; h = 180; break;
                case "hq": w = 480; h = 360; break;
                case "sd": w = 640; h = 480; break;
                case "maxres": w = 1280; h = 720; break;
                default: w = 120; h = 90;
            }
        } else {
            w = Math.max(1, Math.min(2000, request.intParam("w", w)));
            h = Math.max(1, Math.min(2000, request.intParam("h", h)));
        }
        // The real img.youtube.com thumbnails are JPEG images taken from the video, while this
        // stub always answers a PNG drawn from the name, with the image/png content type, even for
        // the .jpg paths.
        request.send(200, "image/png", png(name, w, h));
    }

    /** A w x h PNG: a background and a diagonal band in two colours from the name's hash. */
    static byte[] png(String name, int w, int h) throws IOException {
        int hash = name.hashCode();
        int[] back = {80 + (hash & 0x7f), 80 + ((hash >> 7) & 0x7f), 80 + ((hash >> 14) & 0x7f)};
        int[] band = {back[1] / 2, back[2] / 2, back[0] / 2};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int[] c = Math.abs(x * h / w - y) < h / 8 ? band : back;
                    for (int k = 0; k < 3; k++) row[1 + x * 3 + k] = (byte) c[k];
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
