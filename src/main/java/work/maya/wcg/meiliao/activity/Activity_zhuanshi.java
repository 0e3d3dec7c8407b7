/*
 * Activity that only sets the activity_zhuanshi layout; it has no logic of its own.
 */
package work.maya.wcg.meiliao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import work.maya.wcg.meiliao.R;

public class Activity_zhuanshi extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanshi);
	}
}
