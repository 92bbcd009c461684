/*
 * Shows the player's profile: a grade computed from combined relax and genius XP, progress toward
 * the next grade, XP per mode, XP still pending in a given pack, and sign-in state. onCreate
 * inflates the content into the skeleton layout, computes the grade values and wires the
 * leaderboard, sign-in and settings controls to the inherited signInFragment; refreshProfile then
 * fills the photo, the styled grade label and the sign-in controls. Opening the games settings
 * sets awaitingSignIn, and onResume then checks whether an account is still signed in.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.images.ImageManager;
import com.belroto.braingames.db.Game;
import com.belroto.braingames.db.Level;

import app.game.Level2;
import app.game.LevelTable;
import levels.LevelConfig;

import java.text.NumberFormat;

public class UserActivity extends NavigationDrawerActivity {
	TextView gradeLabel;
	/**
	 * Set in onCreate before refreshProfile reads its level.
	 */
	Level2 currentGrade;
	Level2 nextGrade;
	// les 2 textview pour afficher connecté
	TextView signedInText;
	TextView signInText;
	// bouton de connexion
	SignInButton signInButton;
	/**
	 * True only between opening the games settings and the next onResume.
	 */
	boolean awaitingSignIn = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation sets the inherited awaitingResult flag and closes the screen, as the
		// leaderboard buttons also set that flag.
		case android.R.id.home:
			awaitingResult = true;
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	ImageView profileImageView;
	/**
	 * Created in onCreate before refreshProfile hands it to ImageManager.
	 */
	ImageManager.OnImageLoadedListener imageLoadedListener;

	public void refreshProfile() {
		if (signInFragment
				.player != null) {
			// The photo loads asynchronously, with ic_person as the placeholder; the listener
			// draws the result.
			ImageManager mgr = ImageManager.create(this);
			mgr.loadImage(imageLoadedListener, signInFragment.player.getHiResImageUri(),
					R.drawable.ic_person);
		} else {
			profileImageView.setImageResource(R.drawable.ic_person);
		}
		// prenom stays empty with no player, so the name spans below cover zero characters.
		String prenom = "";
		String playerName = "";
		if (signInFragment.player != null) {
			prenom = signInFragment.player.getDisplayName();
			playerName = getString(R.string.gradeLabel1, prenom);
		} else {
			playerName = getString(R.string.gradeLabel0);
		}
		String gradeLabel2 = getString(R.string.gradeLabel2,
				currentGrade.level);
		String completName = playerName + gradeLabel2;
		SpannableString textSpan = new SpannableString(completName);
		// gras pour le prenom
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		textSpan.setSpan(boldSpan, 0, prenom.length(),
				0);
		// blanc pour le prenom
		textSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
				prenom.length(), 0);
		// grand pour le niveau
		RelativeSizeSpan largerSpan = new RelativeSizeSpan(1.3f);
		// The grade part starts at the first occurrence of gradeLabel2 and runs to the end. For
		// example, "Ana " plus "Grade 4" gives a span from 4 to 11.
		textSpan.setSpan(largerSpan, completName.indexOf(gradeLabel2),
				completName.length(), 0);
		// gras pour le niveau
		textSpan.setSpan(boldSpan, completName.indexOf(gradeLabel2),
				completName.length(), 0);
		// blanc pour le niveau
		textSpan.setSpan(
				new ForegroundColorSpan(Color.WHITE),
				completName.indexOf(gradeLabel2), completName.length(),
				0);

		gradeLabel.setText(textSpan);

		// The controls depend on the account, not the player: a null account shows the sign-in
		// button and text.
		if (signInFragment
				.account == null) {
			signInButton.setVisibility(View.VISIBLE);
			signInText.setVisibility(View.VISIBLE);
			signedInText.setVisibility(View.INVISIBLE);
		} else {
			signInText.setVisibility(View.INVISIBLE);
			signInButton.setVisibility(View.INVISIBLE);
			signedInText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the user left the settings signed out, the fragment is signed out too and this screen
		// closes.
		if (awaitingSignIn) {
			GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(this);
			if (lastAccount == null) {
				signInFragment.signOut();
				finish();
			} else {
				awaitingSignIn = false;
			}
		} else {
			awaitingSignIn = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The skeleton layout plus the drawer come first; the stub must be inflated before the
		// content views below can be found.
		setContentView(R.layout.squelette);
		awaitingSignIn = false;

		Intent intent = getIntent(); // gets the previously created intent
		String mode = intent.getStringExtra("mode");
		String pack = intent.getStringExtra("pack");
		// fond de la page
		LinearLayout root = findViewById(R.id.layout_squelette);
		root.setBackgroundResource(R.drawable.fond_appli_general);
		super.setupNavigationDrawer();
		ViewStub stub = findViewById(R.id.layout_stub);
		stub.setLayoutResource(R.layout.content_user);
		stub.inflate();

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		ImageView homeIcon = findViewById(R.id.icon_home);
		ImageView relaxBoardButton = findViewById(R.id.classementRelaxButton);
		ImageView geniusBoardButton = findViewById(R.id.classementGeniusButton);
		geniusBoardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awaitingResult = true;
				signInFragment.openGeniusBoard();

			}
		});
		relaxBoardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awaitingResult = true;
				signInFragment.openRelaxBoard();
			}
		});

		profileImageView = findViewById(R.id.user_profil_image);
		TextView xpText = findViewById(R.id.pointsXp);
		TextView xpAVenirText = findViewById(R.id.pointsXpAVenir);
		TextView xpRelaxText = findViewById(R.id.pointsXpRelax);
		TextView xpGeniusText = findViewById(R.id.pointsXpGenius);
		gradeLabel = findViewById(R.id.gradeLabel);
		TextView gradeLabelSuivant = findViewById(R.id.gradeLabelSuivant);
		ProgressBar gradeProgressBar = findViewById(R.id.gradeProgressBar);
		signedInText = findViewById(R.id.signed_in);
		signInText = findViewById(R.id.sign_in);
		signInButton = findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signs in with no follow-up action.
				signInFragment.requestSignIn(GamesSignInFragment.PendingAction.NO_ACTION);
			}
		});

		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the return from settings so onResume checks the account.
				awaitingSignIn = true;
				signInFragment.openGamesSettings();
			}
		});

		int totalXp = user.getScoreRelax() + user.getScoreGenius();
		currentGrade = LevelTable.levelFor(totalXp);
		// LevelTable.levels is indexed by grade level, so this needs an entry above the current
		// grade.
		nextGrade = LevelTable.levels[currentGrade.level + 1];
		// appliquer la police au libellé du grade
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/montserrat.ttf");
		gradeLabel.setTypeface(typeFace);
		// For example, with the current grade starting at 1000 points, the next at 2500 and 1600
		// total, 900 remain, 600 are earned and the bar shows 600*100/1500 = 40. Integer division
		// truncates.
		int xpRestant = nextGrade.minPoints - totalXp;
		int xpAcquis = totalXp - currentGrade.minPoints;
		gradeLabelSuivant.setText(getString(R.string.gradeLabelSuivant,
				NumberFormat.getInstance().format(xpRestant),
				nextGrade.level,
				NumberFormat.getInstance().format(nextGrade.minPoints)));
		gradeProgressBar.setProgress((xpAcquis * 100) / (nextGrade.minPoints - currentGrade.minPoints));

		// Grade 0 hides the label, although refreshProfile still sets its text.
		if (currentGrade.level == 0) {
			gradeLabel.setVisibility(View.INVISIBLE);
		}

		xpGeniusText.setText(NumberFormat.getInstance().format(user.getScoreGenius()));
		xpRelaxText.setText(NumberFormat.getInstance().format(user.getScoreRelax()));
		Level levelOut = null;
		Game game = null;
		boolean pointsAVenir = false;
		// Pending XP is considered only when the intent carries both a pack and a mode.
		if (pack != null && mode != null) {
			game = gameDao.getGame(mode, pack,
					0);
			levelOut = levelDao.getLevel(mode, pack,
					game.getRealLevel());
			// Pending only with a non-zero section score, unless the level is on its last sublevel
			// and the game is finished. For example, sublevel 5 of 5 with the game unfinished is
			// pending, and 3 of 5 is pending either way.
			if ((game.getSectionScore() != 0) && (((levelOut.getNbSublevel() == levelOut.getSublevel()) && !game.getFinished()) || (levelOut.getNbSublevel() != levelOut.getSublevel()))) {
				pointsAVenir = true;
			}
		}


		// on initialise le cumul des points d'expérience
		xpText.setText(NumberFormat.getInstance().format(totalXp));

		// on initialise les points d'expérience à venir s'il y en a
		if (pointsAVenir) {
			xpAVenirText.setText(getString(R.string.grade_xp_a_venir,
					game.getSectionScore()));
			xpAVenirText.setVisibility(View.VISIBLE);
			LevelConfig packConfig = LevelConfig.forKey(pack);
			// A string named "<packConfig.id>_label" must exist. getIdentifier returns 0 otherwise, and
			// getString then throws.
			int id = getResources()
					.getIdentifier(packConfig.id + "_label", "string", getPackageName());
			String packName = getResources().getString(id);
			// The listener gets its own copy of levelOut.
			Level level = levelOut;
			xpAVenirText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(UserActivity.this,
							R.style.AlertDialogInfo);
					LayoutInflater inflater = getLayoutInflater();
					View dialoglayout = inflater.inflate(R.layout.dialog_xp_points_a_venir, null);
					builder.setView(dialoglayout);
					// For example, real level 12 on sublevel 2 of 5 gives 12 + 5 - 2 = 15.
					int realNbSublevels = level.getRealLevel() + level.getNbSublevel() - level.getSublevel();

					final androidx.appcompat.app.AlertDialog dialog = builder.create();
					TextView buttonOk = dialoglayout.findViewById(R.id.buttonOk);
					TextView explication = dialoglayout.findViewById(R.id.textExplication);
					explication.setText(getString(R.string.xp_points_a_venir_explication,
							NumberFormat.getInstance().format(realNbSublevels), packName.toUpperCase()));
					buttonOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			});
		} else {
			xpAVenirText.setVisibility(View.INVISIBLE);
		}

		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(UserActivity.this,
						HomeActivity.class);
				startActivity(myIntent);
				// finishAffinity closes this activity and those below it in the task, so Home is
				// left on its own.
				finishAffinity();
			}
		});

		imageLoadedListener = new ImageManager.OnImageLoadedListener() {
			@Override
			public void onImageLoaded(Uri uri, Drawable drawable,
									  boolean isRequestedDrawable) {

				// Glide draws the photo with a corner radius of 128 and a margin of 20 on all
				// corners.
				com.bumptech.glide.Glide.with(getApplicationContext()).load(drawable).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(128, 20, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL))).into(
						profileImageView);

			}
		};

		// Runs last, once the grades, views and listener are all set.
		refreshProfile();

	}

}
