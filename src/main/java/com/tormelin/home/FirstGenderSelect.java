/*
 * Gender picker shown at first start, backed by the "setting" preferences. If a choice was saved
 * earlier, `onCreate` forwards straight to `Changdu` with the stored code and finishes without
 * showing any layout. Otherwise it shows three buttons and records that the app was entered. Each
 * button saves its code (1 man, 2 woman, 3 unknown) and sets the saved-choice tag. It then starts
 * `Changdu` with the same code and finishes.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.fuchun.reader.R;

public class FirstGenderSelect extends Activity
{
	public static final String KEY_GENDER_FIRST_TAG = "is_gender_first_tag";
	public static final String KEY_FIRST_SELECT_GENDER = "first_select_gender";
	public static final String KEY_FIRST_IN = "is_first_in";
	
	private GenderClickListener genderClickListener;

	@SuppressWarnings("unused")
	private final int maleGender = 1;
	@SuppressWarnings("unused")
	private final int femaleGender = 2;
	@SuppressWarnings("unused")
	private final int unknownGender = 3;
	private boolean checkSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		// The tag is true only after a button below has committed a choice.
		if (sp.getBoolean(KEY_GENDER_FIRST_TAG, false) && checkSelected)
		{
			// Is -1 if the tag is set but no gender code was stored.
			int first_select_gender = sp.getInt(KEY_FIRST_SELECT_GENDER, -1);
			Intent intent = new Intent(FirstGenderSelect.this, Changdu.class);
			intent.putExtra(KEY_FIRST_SELECT_GENDER, first_select_gender);
			// This path sends the tag extra as false; the button paths send no tag extra.
			intent.putExtra(KEY_GENDER_FIRST_TAG, false);
			startActivity(intent);
			finish();
			// Replaces the default transition with a fade for this direct forward.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else
		{
			setContentView(R.layout.first_gender_select_layout);

			bindClickListeners();

			// `commit` writes synchronously, so the first-in flag is stored before the user picks.
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean(KEY_FIRST_IN, true);
			e.commit();
		}

	}

	private void bindClickListeners()
	{
		genderClickListener = new GenderClickListener();
		findViewById(R.id.woman).setOnClickListener(genderClickListener);
		findViewById(R.id.man).setOnClickListener(genderClickListener);
		findViewById(R.id.bt_unknow).setOnClickListener(genderClickListener);
	}

	public class GenderClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent;
			SharedPreferences.Editor e;
			// All three cases commit the code and tag before starting `Changdu`, so the next
			// launch takes the direct-forward branch in `onCreate`.
			switch (v.getId())
			{
				case R.id.man :
					e = getSharedPreferences("setting", Activity.MODE_PRIVATE)
							.edit();
					e.putInt(KEY_FIRST_SELECT_GENDER, 1);
					e.putBoolean(KEY_GENDER_FIRST_TAG, true);
					e.commit();

					
					intent = new Intent(FirstGenderSelect.this, Changdu.class);
					intent.putExtra(KEY_FIRST_SELECT_GENDER, 1);
					FirstGenderSelect.this.startActivity(intent);
					finish();
					break;
				case R.id.woman :
					e = getSharedPreferences("setting", Activity.MODE_PRIVATE)
							.edit();
					e.putInt(KEY_FIRST_SELECT_GENDER, 2);
					e.putBoolean(KEY_GENDER_FIRST_TAG, true);
					e.commit();
					
					intent = new Intent(FirstGenderSelect.this, Changdu.class);
					intent.putExtra(KEY_FIRST_SELECT_GENDER, 2);
					FirstGenderSelect.this.startActivity(intent);
					finish();
					break;
				case R.id.bt_unknow :
					e = getSharedPreferences("setting", Activity.MODE_PRIVATE)
							.edit();
					e.putInt(KEY_FIRST_SELECT_GENDER, 3);
					e.putBoolean(KEY_GENDER_FIRST_TAG, true);
					e.commit();
					
					intent = new Intent(FirstGenderSelect.this, Changdu.class);
					intent.putExtra(KEY_FIRST_SELECT_GENDER, 3);
					FirstGenderSelect.this.startActivity(intent);
					finish();
					break;

				default :
					break;
			}
		}
	}
}
