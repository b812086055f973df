// Part of the stand-in for the training platform's API server: writes the short video it serves, a valid
// MP4 (H.264 baseline, every frame an IDR picture of I_PCM macroblocks, so no encoder is needed).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Mp4 {
    private Mp4() {
    }

    /** Bit writer for H.264 RBSP: fixed-width, Exp-Golomb (ue/se) and trailing bits. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;

        void u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        Bits put(int... pairs) {
            for (int k = 0; k < pairs.length; k += 2) {
                int len = 32 - Integer.numberOfLeadingZeros(pairs[k + 1] + 1);
                if (pairs[k] == 0) u(len - 1, 0);
                u(pairs[k] == 0 ? len : pairs[k], pairs[k] == 0 ? pairs[k + 1] + 1 : pairs[k + 1]);
            }
            return this;
        }

        void align() {
            while (n != 0) u(1, 0);
        }

        /** Header byte plus RBSP with emulation-prevention bytes. */
        byte[] nal(int header) {
            align();
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros >= 2 && (b & 0xff) <= 3) {
                    o.write(3);
                    zeros = 0;
                }
                o.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return o.toByteArray();
        }
    }

    private static final class Out extends ByteArrayOutputStream {
        Out i(int... v) {
            for (int x : v) {
                write(x >>> 24);
                write(x >>> 16);
                write(x >>> 8);
                write(x);
            }
            return this;
        }

        Out s(int... v) {
            for (int x : v) {
                write(x >>> 8);
                write(x);
            }
            return this;
        }

        Out b(int... v) {
            for (int x : v) write(x);
            return this;
        }

        Out a(byte[]... parts) {
            for (byte[] p : parts) write(p, 0, p.length);
            return this;
        }
    }

    private static byte[] box(String type, byte[]... parts) {
        int len = 8;
        for (byte[] p : parts) len += p.length;
        return new Out().i(len).a(type.getBytes(StandardCharsets.ISO_8859_1)).a(parts).toByteArray();
    }

    private static final int[] MATRIX = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };

    /** width and height multiples of 16; frames at 5 per second. */
    static byte[] video(int width, int height, int seconds) {
        int fps = 5, frames = fps * seconds, mbs = (width / 16) * (height / 16);
        // SPS: baseline, level 1.0, POC type 2, frame MBs only, no VUI. PPS: CAVLC, no slice groups, no
        // deblocking control. Pairs of (bits, value); 0 bits means ue(v).
        byte[] spsNal = new Bits().put(8, 66, 8, 0xC0, 8, 10, 0, 0, 0, 0, 0, 2, 0, 1, 1, 0, 0, width / 16 - 1,
                0, height / 16 - 1, 3, 0b110, 2, 0b01).nal(0x67);
        byte[] ppsNal = new Bits().put(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 4, 0b0001).nal(0x68);
        Out mdat = new Out();
        int[] sizes = new int[frames];
        for (int f = 0; f < frames; f++) {
            // IDR slice header: first MB 0, type I, PPS 0, frame_num 0, idr_pic_id, ref marking, qp delta 0.
            Bits slice = new Bits().put(0, 0, 0, 7, 0, 0, 4, 0, 0, f % 2, 2, 0, 0, 0);
            for (int m = 0; m < mbs; m++) {
                slice.put(0, 25); // I_PCM
                slice.align();
                int luma = 40 + (f * 180 / Math.max(frames - 1, 1)), u = 90 + m * 20, v = 200 - f * 8;
                for (int k = 0; k < 256; k++) slice.u(8, luma + ((k & 15) < 8 ? 0 : 15));
                for (int k = 0; k < 64; k++) slice.u(8, u);
                for (int k = 0; k < 64; k++) slice.u(8, v);
            }
            byte[] nal = slice.put(1, 1).nal(0x65);
            sizes[f] = nal.length + 4;
            mdat.i(nal.length).a(nal);
        }

        byte[] ftyp = box("ftyp", "isom".getBytes(), new Out().i(512).toByteArray(), "isomiso2avc1mp41".getBytes());
        int duration = seconds * 1000;
        byte[] moov = null;
        for (int pass = 0; pass < 2; pass++) {
            int offset = ftyp.length + (moov == null ? 0 : moov.length) + 8;
            byte[] avcC = box("avcC", new Out().b(1, 66, 0xC0, 10, 0xFF, 0xE1).s(spsNal.length).a(spsNal)
                    .b(1).s(ppsNal.length).a(ppsNal).toByteArray());
            byte[] avc1 = box("avc1", new Out().b(0, 0, 0, 0, 0, 0).s(1, 0, 0).i(0, 0, 0).s(width, height)
                    .i(0x480000, 0x480000, 0).s(1).a(new byte[32]).s(0x18, 0xffff).toByteArray(), avcC);
            Out stsz = new Out().i(0, 0, frames);
            for (int size : sizes) stsz.i(size);
            byte[] stbl = box("stbl", box("stsd", new Out().i(0, 1).toByteArray(), avc1),
                    box("stts", new Out().i(0, 1, frames, 1000 / fps).toByteArray()),
                    box("stsc", new Out().i(0, 1, 1, frames, 1).toByteArray()),
                    box("stsz", stsz.toByteArray()), box("stco", new Out().i(0, 1, offset).toByteArray()));
            byte[] minf = box("minf", box("vmhd", new Out().i(1).s(0, 0, 0, 0).toByteArray()),
                    box("dinf", box("dref", new Out().i(0, 1).toByteArray(), box("url ", new Out().i(1).toByteArray()))), stbl);
            byte[] mdia = box("mdia", box("mdhd", new Out().i(0, 0, 0, 1000, duration).s(0x55c4, 0).toByteArray()),
                    box("hdlr", new Out().i(0, 0).a("vide".getBytes()).i(0, 0, 0).a("VideoHandler\0".getBytes()).toByteArray()),
                    minf);
            byte[] tkhd = box("tkhd", new Out().i(3, 0, 0, 1, 0, duration, 0, 0).s(0, 0, 0, 0).i(MATRIX)
                    .i(width << 16, height << 16).toByteArray());
            byte[] mvhd = box("mvhd", new Out().i(0, 0, 0, 1000, duration, 0x10000).s(0x100, 0).i(0, 0).i(MATRIX)
                    .i(0, 0, 0, 0, 0, 0, 2).toByteArray());
            moov = box("moov", mvhd, box("trak", tkhd, mdia));
        }
        return new Out().a(ftyp, moov, box("mdat", mdat.toByteArray())).toByteArray();
    }
}
