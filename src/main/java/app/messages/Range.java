/*
 * Immutable protobuf-annotated pair of long values, start under tag 1 and end under tag 2, built
 * through RangeBuilder from newBuilder() and carried inside Header as its timing.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

public final class Range {
    private static final Range defaultInstance = new RangeBuilder().build();
    private final long start;
    private final long end;

    Range(long start, long end) {
        this.start = start;
        this.end = end;

    }

    public static RangeBuilder newBuilder() {
        return new RangeBuilder();
    }

    @Protobuf(tag = 1)
    public long getStart() {
        return start;
    }

    @Protobuf(tag = 2)
    public long getEnd() {
        return end;
    }

    public static final class RangeBuilder {
        /**
         * Both ends default to 0, and build() applies no check that start is not after end.
         */
        private long start = 0L;
        private long end = 0L;

        RangeBuilder() {

        }

        public Range build() {
            return new Range(start, end);
        }

        public RangeBuilder setStart(long start) {
            this.start = start;
            return this;
        }

        public RangeBuilder setEnd(long end) {
            this.end = end;
            return this;
        }
    }
}
