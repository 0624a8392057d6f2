/*
 * Shows the screen reached when the tutorial board is solved, with its button row sliding in half
 * a second after the screen opens. Replay starts a fresh tutorial and the other button starts the
 * main game. Both buttons then finish this activity, so going back does not return to it.
 */
package com.zennolin.colorflood2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

public class TutorialResultActivity extends Activity {

	private Button mButtonReplay;
	private Button mButtonStartGame;
	
	private Animation mAnimSlideInBottom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_result);
		
		mButtonReplay = (Button) findViewById(R.id.button_replay);
		mButtonStartGame = (Button) findViewById(R.id.button_start_game);
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		
		mAnimSlideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		mAnimSlideInBottom.setStartOffset(500);
		buttonLayout.startAnimation(mAnimSlideInBottom);


		mButtonReplay.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {

						// call to start level
						Intent i = new Intent(getApplicationContext(),
								TutorialActivity.class);
						// A new tutorial instance builds its board from the fixed starting
						// colours, so the tutorial restarts at step 0.
						startActivity(i);
						overridePendingTransition(R.anim.activity_slide_in_top, 0);
						finish();
					}

				});
		mButtonStartGame.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {


				// call to start level
				Intent i = new Intent(getApplicationContext(),
						GameActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_slide_in_top, 0);
				finish();
			}

		});
		
	}
}
