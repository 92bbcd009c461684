/*
 * Shows the grade-up screen. It plays the new-grade sound and looks up the level for the user's
 * combined genius and relax scores. The message's second part is drawn bold, white and 1.2 times
 * larger, followed by an icon. When the level has no bonus, OK just closes the screen. Otherwise
 * the bonus amount is shown, and OK finishes with RESULT_OK and a "choix" extra of "grade_bonus"
 * for the calling activity.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belroto.braingames.db.User;

import app.game.Level2;
import app.game.LevelTable;
import app.game.SoundManager;

public class GradeBonusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not finish this activity.
        setFinishOnTouchOutside(false);
        CheckoutApplication application = CheckoutApplication.fromActivity(this);
        User user = application.daoUser.getUser();
        SoundManager.getInstance().play("newgrade");
        setContentView(R.layout.activity_grade_bonus);
        TextView okButton = findViewById(R.id.gradeButtonOk);
        TextView messageGrade = findViewById(R.id.messageGradeGonus);
        TextView messageNeuraStyle=findViewById(R.id.messageNeuraStyle);
        TextView dialogIn = findViewById(R.id.in_ic_gradebonus);
        ImageView dialogImage = findViewById(R.id.image_gradebonus);
        ImageView neuraStyle=findViewById(R.id.image_neura_gradebonus);
        FirebaseRemoteConfig.getInstance();
        // The level depends only on the sum of the two scores.
        Level2 level = LevelTable.levelFor(user.getScoreGenius() + user.getScoreRelax());
        String message1=getString(R.string.gradeMessage1);
        String message2=getString(R.string.gradeMessage2, level.level);
        // The seven trailing spaces make room for the icon. The image span covers six of them,
        // e.g. for message1 of 10 and message2 of 15 characters, offsets 25 to 31 of a
        // 32-character string.
        String message=message1+message2+"       ";
        Drawable niveauDraw=getDrawable(R.drawable.neura_niveau);
        // ImageSpan draws a drawable only within its bounds, so they are set to its intrinsic
        // size.
        niveauDraw.setBounds(0,0,niveauDraw.getIntrinsicWidth(), niveauDraw.getIntrinsicHeight());
        SpannableString s = new SpannableString(message);
        // Each style runs from the first occurrence of message2 to the end, covering the trailing
        // spaces too.
        s.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(message2), message.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.WHITE),message.indexOf(message2),message.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.2f),message.indexOf(message2),message.length(), 0);
        s.setSpan(new ImageSpan(niveauDraw,ImageSpan.ALIGN_BOTTOM),message1.length()+message2.length(),message1.length()+message2.length()+6,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageGrade.setText(s);
        if (level.bonus==0){
            dialogImage.setVisibility(View.GONE);
            dialogIn.setVisibility(View.GONE);
            // The button text is set only in this branch; the bonus branch keeps the layout's
            // text.
            okButton.setText(R.string.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            // The bonus branch hides the neura image and shows the bonus label, the reverse of the
            // no-bonus branch.
            neuraStyle.setVisibility(View.GONE);
            dialogIn.setVisibility(View.VISIBLE);
            dialogIn.setText(getString(R.string.grade_bonus_dialog_in_icone, level.bonus));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent data = new Intent();
                    // The calling activity reads this "choix" value from the result data.
                    data.putExtra("choix", "grade_bonus");
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
