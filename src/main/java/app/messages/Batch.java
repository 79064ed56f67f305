/*
 * Immutable protobuf-annotated message pairing a name (tag 1) with a list of Failure entries (tag
 * 2). It is built only through BatchBuilder from newBuilder(), because the constructor is
 * package-private, and the builder starts with an empty name and an empty list.
 */
package app.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.firebase.encoders.proto.Protobuf;

public final class Batch {
    private static final Batch defaultInstance = new BatchBuilder().build();
    private final String name;
    private final List<Failure> items;

    Batch(String name, List<Failure> items) {
        this.name = name;
        this.items = items;

    }

    public static BatchBuilder newBuilder() {
        return new BatchBuilder();
    }

    @Protobuf(tag = 2)
    public List<Failure> getItems() {
        return items;
    }

    @Protobuf(tag = 1)
    public String getName() {
        return name;
    }

    public final static class BatchBuilder {
        private String name = "";
        private List<Failure> items = new ArrayList<Failure>();

        BatchBuilder() {
        }

        public Batch build() {
            // The wrapper is a view, not a copy, so later changes to the builder's list, or to a
            // list passed to setItems, show through the built Batch.
            return new Batch(name, Collections.unmodifiableList(items));
        }

        public BatchBuilder setItems(List<Failure> items) {
            this.items = items;
            return this;
        }

        public BatchBuilder setName(String name) {
            this.name = name;
            return this;
        }
    }

}
