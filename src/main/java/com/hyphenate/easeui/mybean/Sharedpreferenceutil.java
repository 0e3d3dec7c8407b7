/*
 * Stores the signed-in user's profile fields in the private Userdetail preferences file and reads
 * them back as a User. The save method writes through the context it is passed, while clear and
 * getuser use the context given to the constructor.
 */
package com.hyphenate.easeui.mybean;

import android.content.Context;
import android.content.SharedPreferences;

public class Sharedpreferenceutil {
	private Context context;

	public Sharedpreferenceutil(Context context) {
		this.context = context;
	}

	public void save(Context context, User user) {
		 SharedPreferences mSharedPreferences =
		 context.getSharedPreferences("Userdetail",
		 Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("head", user.getHead());
		editor.putString("nickname", user.getNickname());
		editor.putString("password", user.getPassword());
		editor.putString("username",user.getUsername());
		editor.putString("uid",user.getUid());
		editor.putString("isanchor",user.getIsanchor());
		editor.putString("tohead",user.getTohead());
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}

	public void clear() {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("Userdetail", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		// At commit time the editor applies clear before any puts, so this first marker survives
		// the wipe.
		editor.putString("first", "1");
		editor.commit();
	}
	
	

	public User getuser() {
		 SharedPreferences mSharedPreferences =
		 context.getSharedPreferences("Userdetail",
		 Context.MODE_PRIVATE);
		 User user = new User();
		 // Keys that were never saved come back as empty strings, not null.
		 user.setHead(mSharedPreferences.getString("head", ""));
		 user.setNickname(mSharedPreferences.getString("nickname", ""));
		 user.setPassword(mSharedPreferences.getString("password", ""));
		 user.setUsername(mSharedPreferences.getString("username", ""));
		 user.setUid(mSharedPreferences.getString("uid", ""));
		 user.setIsanchor(mSharedPreferences.getString("isanchor", ""));
		 user.setTohead(mSharedPreferences.getString("tohead", ""));
		 return user;
	}
}
