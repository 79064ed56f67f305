/*
 * Immutable protobuf-annotated pair of long values, start under tag 1 and end under tag 2, built
 * through BoundsBuilder from newBuilder(); both default to 0 when unset.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

public final class Bounds {

    private static final Bounds defaultInstance = new BoundsBuilder().build();
    private final long start;
    private final long end;

    Bounds(long start, long end) {
        this.start = start;
        this.end = end;

    }

    public static BoundsBuilder newBuilder() {
        return new BoundsBuilder();
    }

    @Protobuf(tag = 2)
    public long getEnd() {
        return end;
    }

    @Protobuf(tag = 1)
    public long getStart() {
        return start;
    }


    public final static class BoundsBuilder {
        private long start = 0L;
        private long end = 0L;

        BoundsBuilder() {

        }

        public Bounds build() {
            // No ordering check is made, so a Bounds with start greater than end builds as given.
            return new Bounds(start, end);
        }

        public BoundsBuilder setEnd(long end) {
            this.end = end;
            return this;
        }

        public BoundsBuilder setStart(long start) {
            this.start = start;
            return this;
        }
    }
}
