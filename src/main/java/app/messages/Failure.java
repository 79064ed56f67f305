/*
 * Immutable protobuf-annotated record of one failure: a long timestamp under tag 1 and a
 * FailureReason under tag 3, built through FailureBuilder from newBuilder(). Unset fields default
 * to 0 and REASON_UNKNOWN, and Batch holds these records in lists.
 */
package app.messages;

import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;

public final class Failure {
    private static final Failure defaultInstance = new FailureBuilder().build();
    private final long timestamp;
    private final FailureReason reason;

    Failure(long timestamp, FailureReason reason) {
        this.timestamp = timestamp;
        this.reason = reason;
    }

    public static FailureBuilder newBuilder() {
        return new FailureBuilder();
    }

    @Protobuf(tag = 1)
    public long getTimestamp() {
        return timestamp;
    }

    @Protobuf(tag = 3)
    public FailureReason getReason() {
        return reason;
    }

    public final static class FailureBuilder {
        private long timestamp = 0L;
        /**
         * REASON_UNKNOWN carries code 0, so a builder with no setReason call yields the zero code.
         */
        private FailureReason reason = FailureReason.REASON_UNKNOWN;

        FailureBuilder() {

        }

        public Failure build() {
            return new Failure(timestamp, reason);
        }

        public FailureBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public FailureBuilder setReason(FailureReason reason) {
            // Null is stored as given; nothing here replaces it with REASON_UNKNOWN.
            this.reason = reason;
            return this;
        }
    }


    /**
     * Each reason carries a fixed code from 0 to 6 in declaration order. Renumbering a constant
     * changes the value getNumber() reports for it.
     */
    public enum FailureReason implements ProtoEnum {
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6);

        private final int code;

        FailureReason(final int code) {
            this.code = code;
        }

        @Override
        public int getNumber() {
            return code;
        }
    }
}
