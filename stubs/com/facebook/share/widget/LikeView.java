// Stand-in for the Facebook SDK's LikeView (com.facebook.share.widget), which cannot be had here: a button that, when
// tapped, likes (or unlikes) its object as the signed-in stand-in user (LoginManager.setStandInUser) and reports it as
// the hosting Activity's result, request code 64209 (CallbackManager.deliver); with nobody signed in, a cancelled result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class LikeView extends Button {
	public enum HorizontalAlignment {
		LEFT
	}

	public enum Style {
		STANDARD
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public enum ObjectType {
		PAGE
	}

	private static final int REQUEST_CODE = 64209;
	private static final Set<String> liked = new HashSet<String>();
	private String objectId;
	private Style style;
	private AuxiliaryViewPosition position;

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
		setOnClickListener(v -> toggleLike());
	}

	public void setHorizontalAlignment(HorizontalAlignment alignment) {
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public void setLikeViewStyle(Style style) {
		this.style = style;
		refresh();
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		this.position = position;
		refresh();
	}

	public void setObjectIdAndType(String objectId, ObjectType type) {
		this.objectId = objectId;
		refresh();
	}

	private String likeKey() {
		JSONObject user = LoginManager.getStandInUser();
		return user == null || objectId == null ? null : user.optString("id") + " " + objectId;
	}

	private void refresh() {
		String key = likeKey();
		boolean isLiked = key != null && liked.contains(key);
		String label = isLiked ? "Liked" : "Like";
		if (style == Style.STANDARD)
			label += (position == AuxiliaryViewPosition.INLINE ? "  " : "\n") + (isLiked ? "You like this." : "Be the first of your friends to like this.");
		setText(label);
	}

	private void toggleLike() {
		String key = likeKey();
		Intent data = new Intent().putExtra("object_id", String.valueOf(objectId));
		if (key != null) {
			if (!liked.remove(key)) liked.add(key);
			data.putExtra("object_is_liked", liked.contains(key));
			refresh();
		}
		Context c = getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		CallbackManager.deliver(c instanceof Activity ? (Activity) c : null, REQUEST_CODE, key != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data, null);
	}
}
