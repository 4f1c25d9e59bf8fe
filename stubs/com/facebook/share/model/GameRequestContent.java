// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model), which cannot be had here.
package com.facebook.share.model;

public final class GameRequestContent {
	public enum ActionType {
		SEND, ASKFOR
	}

	private final String message, to, title, data, objectId;
	private final ActionType actionType;

	private GameRequestContent(Builder b) {
		message = b.message;
		to = b.to;
		title = b.title;
		data = b.data;
		objectId = b.objectId;
		actionType = b.actionType;
	}

	public String getMessage() {
		return message;
	}

	public String getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "{GameRequestContent message:" + message + " to:" + to + " title:" + title + " data:" + data + " object:" + objectId + " action:" + actionType + "}";
	}

	public static final class Builder {
		private String message, to, title, data, objectId;
		private ActionType actionType;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			this.actionType = actionType;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
