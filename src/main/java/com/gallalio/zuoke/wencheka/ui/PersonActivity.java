/*
 * Shows the personal centre: a profile header with avatar and nickname, and a column of rows that
 * each open a personal sub-screen. onCreate applies the drawer theme, clears the inherited
 * personCheck flag, inflates the layout, registers with SysApplication, sets the action bar title,
 * then binds the rows and fills the header from default SharedPreferences. PersonClick has to run
 * before RefreshUser because it assigns the header and name views that RefreshUser fills. Taps on
 * any bound row reach onClick, which starts the matching activity through ActivityCome. Going back
 * returns a close-drawer option to the caller.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;
import com.gallalio.zuoke.wencheka.ui.person.PersonAnswerActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonDynamicActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonFansActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonFindPeopleActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonFocusActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonProfileActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonQuestionActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonSettingActivity;
import com.gallalio.zuoke.wencheka.ui.person.PersonShareActivity;
import com.gallalio.zuoke.wencheka.widget.RoundImageView;

/**
 * 个人中心
 * 
 */
public class PersonActivity extends BaseDrawerLayout {

	/**
	 * Containers for the tappable rows, each bound to a layout id in PersonClick.
	 */
	public ViewGroup personHeader, personFindPeople, personFocus, personFans,
			personDynamic, personAnswer, personQuestion, personShare,
			personSetting;
	private RoundImageView header;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so any theme it applies affects the inflated layout.
		DrawerCheckTheme();
		personCheck = false;
		setContentView(R.layout.person);
		SysApplication.getInstance().addBetweenActivity(this);
		ActionbarInit(getString(R.string.ic_person));
		PersonClick();
		RefreshUser();
	}

	private void PersonClick() {
		personHeader = (ViewGroup) findViewById(R.id.person_profie);
		header = (RoundImageView) findViewById(R.id.header);
		name = (TextView) findViewById(R.id.person_name);

		personFindPeople = (ViewGroup) findViewById(R.id.person_find_people);
		personFocus = (ViewGroup) findViewById(R.id.person_focus);
		personFans = (ViewGroup) findViewById(R.id.person_fans);
		personDynamic = (ViewGroup) findViewById(R.id.person_dynamic);
		personAnswer = (ViewGroup) findViewById(R.id.person_answer);
		personQuestion = (ViewGroup) findViewById(R.id.person_question);
		personShare = (ViewGroup) findViewById(R.id.person_share);
		personSetting = (ViewGroup) findViewById(R.id.person_setting);

		// The share row is hidden; it still gets a listener but cannot be tapped while GONE.
		personShare.setVisibility(View.GONE);

		// The activity itself is each row's click listener, so every tap goes through onClick.
		personHeader.setOnClickListener(this);

		personFindPeople.setOnClickListener(this);
		personFocus.setOnClickListener(this);
		personFans.setOnClickListener(this);
		personDynamic.setOnClickListener(this);
		personAnswer.setOnClickListener(this);
		personQuestion.setOnClickListener(this);
		personShare.setOnClickListener(this);
		personSetting.setOnClickListener(this);
	}

	protected void RefreshUser() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The placeholder is set first so the avatar still shows an image when the stored URL is
		// null or the load fails; a missing nickname gives empty text.
		header.setImageResource(R.drawable.default_header);
		name.setText(sp.getString(userNickName, null));
		String url = sp.getString(headerImgMiddle, null);
		new AsyncShowImg(url, header, R.drawable.default_header, false,
				PersonActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_profie:
			ActivityCome(PersonProfileActivity.class);
			break;

		case R.id.person_focus:
			ActivityCome(PersonFocusActivity.class);
			break;

		case R.id.person_fans:
			ActivityCome(PersonFansActivity.class);
			break;

		case R.id.person_answer:
			ActivityCome(PersonAnswerActivity.class);
			break;

		case R.id.person_question:
			ActivityCome(PersonQuestionActivity.class);
			break;

		case R.id.person_share:
			ActivityCome(PersonShareActivity.class);
			break;

		case R.id.person_find_people:
			ActivityCome(PersonFindPeopleActivity.class);
			break;

		case R.id.person_dynamic:
			ActivityCome(PersonDynamicActivity.class);
			break;

		case R.id.person_setting:
			ActivityCome(PersonSettingActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// setResult comes before super.onBackPressed, which finishes the activity, so the caller
		// gets RESULT_OK with an "option" extra holding the constant_close_drawer string.
		Intent intent = new Intent();
		intent.putExtra("option",
				getResources().getString(R.string.constant_close_drawer));
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
