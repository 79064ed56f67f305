/*
 * Immutable protobuf-annotated wrapper holding one Range under tag 1, built through HeaderBuilder
 * from newBuilder().
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

public final class Header {

	private static final Header defaultInstance = new HeaderBuilder().build();
	private final Range timing;

	Header(Range timing) {
		this.timing = timing;

	}

	public static HeaderBuilder newBuilder() {
		return new HeaderBuilder();
	}

	@Protobuf(tag = 1)
	public Range getTiming() {
		return timing;
	}

	public static final class HeaderBuilder {
		/**
		 * Starts null, so a Header built without setTiming holds no Range.
		 */
		private Range timing = null;

		HeaderBuilder() {

		}

		public Header build() {
			return new Header(timing);
		}

		public HeaderBuilder setTiming(Range timing) {
			this.timing = timing;
			return this;
		}
	}
}
