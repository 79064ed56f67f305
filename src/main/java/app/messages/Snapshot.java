/*
 * Root of the package's nested messages: a Snapshot holds a Bounds window, Batch entries that each
 * hold Failure records, and a Header that holds a Range. Callers get a builder from newBuilder(),
 * set the parts or add batches, then call build() before toByteArray.
 */
package app.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.datatransport.runtime.ProtoEncoderDoNotUse;
import com.google.firebase.encoders.proto.Protobuf;

/**
 * Immutable value built through SnapshotBuilder. Getter tags are 1 window, 2 batches, 3 header and
 * 4 key, and toByteArray hands the instance to ProtoEncoderDoNotUse.encode.
 */
public final class Snapshot {
    private static final Snapshot defaultInstance = new SnapshotBuilder().build();
	private final Bounds window;
	private final List<Batch> batches;
	private final Header header;
	private final String key;
	Snapshot(Bounds window, List<Batch> batches, Header header, String key) {
		this.window = window;
		this.batches = batches;
		this.header = header;
		this.key = key;

	}

	public static SnapshotBuilder newBuilder() {
		return new SnapshotBuilder();
	}

	@Protobuf(tag = 4)
	public String getKey() {
		return key;
	}

	@Protobuf(tag = 3)
	public Header getHeader() {
		return header;
	}

	@Protobuf(tag = 2)
	public List<Batch> getBatches() {
		return batches;
	}

	@Protobuf(tag = 1)
	public Bounds getWindow() {
		return window;
	}

	public byte[] toByteArray() {
		return ProtoEncoderDoNotUse.encode(this);
	}

	public static final class SnapshotBuilder {
		/**
		 * Window and header start null and key starts empty, so an unset part stays null or empty
		 * in the built Snapshot.
		 */
		private Bounds window = null;
		private List<Batch> batches = new ArrayList<Batch>();
		private Header header = null;
		private String key = "";
		SnapshotBuilder() {

		}

		public SnapshotBuilder addBatch(Batch values) {
			batches.add(values);
			return this;
		}

		public Snapshot build() {
			// The unmodifiable wrapper is a view over the builder's list, so calling addBatch
			// after build() also changes the list the built Snapshot returns.
			return new Snapshot(window, Collections.unmodifiableList(batches), header, key);
		}

		public SnapshotBuilder setKey(String key) {
			this.key = key;
			return this;
		}

		public SnapshotBuilder setHeader(Header header) {
			this.header = header;
			return this;
		}

		public SnapshotBuilder setWindow(Bounds window) {
			this.window = window;
			return this;
		}
	}
}
