// Stand-in for the Facebook SDK's AppInviteContent (com.facebook.share.model), which cannot be had here.
package com.facebook.share.model;

public final class AppInviteContent {
	private final String applinkUrl, previewImageUrl;

	private AppInviteContent(Builder b) {
		applinkUrl = b.applinkUrl;
		previewImageUrl = b.previewImageUrl;
	}

	public String getApplinkUrl() {
		return applinkUrl;
	}

	@Override
	public String toString() {
		return "{AppInviteContent " + applinkUrl + " preview:" + previewImageUrl + "}";
	}

	public static final class Builder {
		private String applinkUrl, previewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
