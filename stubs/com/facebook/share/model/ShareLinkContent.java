// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model), which cannot be had here.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public final class ShareLinkContent {
	private final String contentTitle, contentDescription, placeId, ref;
	private final Uri contentUrl, imageUrl;
	private final List<String> peopleIds;

	private ShareLinkContent(Builder b) {
		contentTitle = b.contentTitle;
		contentDescription = b.contentDescription;
		contentUrl = b.contentUrl;
		imageUrl = b.imageUrl;
		peopleIds = b.peopleIds;
		placeId = b.placeId;
		ref = b.ref;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	@Override
	public String toString() {
		return "{ShareLinkContent " + contentUrl + " title:" + contentTitle + " description:" + contentDescription + " image:" + imageUrl
				+ " people:" + peopleIds + " place:" + placeId + " ref:" + ref + "}";
	}

	public static final class Builder {
		private String contentTitle, contentDescription, placeId, ref;
		private Uri contentUrl, imageUrl;
		private List<String> peopleIds;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setPeopleIds(List<String> peopleIds) {
			this.peopleIds = peopleIds;
			return this;
		}

		public Builder setPlaceId(String placeId) {
			this.placeId = placeId;
			return this;
		}

		public Builder setRef(String ref) {
			this.ref = ref;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
