/*
 * Runs a matching game in which four random pictures appear in a left and a right column in
 * different orders, and the player draws a line from a picture to its twin. onCreate picks the
 * pictures, lays them out with their resource ids as view tags, loads sounds and, on first launch,
 * animates a pointing hand as help. The drawing view reports each finished line through
 * onPathDrawn. onPathDrawn maps both ends to images, undoes bad or repeated links, and records
 * matches in per-image flags. When all four are matched it opens the congrats screen, whose result
 * restarts or closes the game.
 */
package com.ixbeza.nikipoo.localgames.connectimages;

import android.animation.Animator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainConnectImages extends AppCompatActivity implements DrawListener
{
	public static final int CONGRATS_REQUEST = 1;
	public static final int RESULT_TRY_AGAIN = 1;
	public static final int RESULT_GO_HOME = 2;

	/**
	 * Resource ids of this round's four pictures, filled by addPics and reordered in place by
	 * populatePics.
	 */
	private ArrayList<Integer> pics = new ArrayList<Integer>();

	private DrawView drawView;

	private LinearLayout llRightPane;
	private LinearLayout llLeftPane;

	private ImageView ivRight1;
	private ImageView ivRight2;
	private ImageView ivRight3;
	private ImageView ivRight4;
	private ImageView ivLeft1;
	private ImageView ivLeft2;
	private ImageView ivLeft3;
	private ImageView ivLeft4;

	/**
	 * Set once an image has been linked; onPathDrawn uses them to refuse a second link to the same
	 * image and to detect the end of the game. They start false and are cleared only by starting a
	 * new activity.
	 */
	private boolean ivRight1Done = false;
	private boolean ivRight2Done = false;
	private boolean ivRight3Done = false;
	private boolean ivRight4Done = false;
	private boolean ivLeft1Done = false;
	private boolean ivLeft2Done = false;
	private boolean ivLeft3Done = false;
	private boolean ivLeft4Done = false;

	private SoundPool soundSuccess;
	private SoundPool soundFailure;
	private int soundIdSuccess;
	private int soundIdFailure;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_images_main);

		setWidgetReferences();
		setEventListeners();

		addPics();

		// With no pictures there is nothing to play, so the activity closes before populatePics
		// and loadSounds run.
		if (pics == null || pics.size() == 0)
		{
			finish();
			return;
		}

		populatePics();
		loadSounds();

		// Posted with a short delay instead of called directly, because showHelp reads view widths
		// and positions, which are zero until the first layout pass.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				MainConnectImages.this.showHelp();
			}
		}, 50);
	}

	private void showHelp()
	{
		// The preference defaults to true, so help shows on first launch; it is switched off
		// before the animation starts, so later launches return here.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_connect_game_help", true))
			return;
		PreferenceManager.getDefaultSharedPreferences(this)
				.edit()
				.putBoolean("show_connect_game_help", false)
				.apply();
		final FrameLayout frHelp = findViewById(R.id.frHelp);
		frHelp.setVisibility(View.VISIBLE);

		ImageView ivPointingHand = frHelp.findViewById(R.id.ivPointingHand);

		// The start point offsets the left pane's x by half of ivLeft3's width, and its y by half
		// of ivLeft3's height; the end point is found the same way on whichever right image shares
		// ivLeft3's tag.
		float startX = llLeftPane.getX() + ivLeft3.getWidth() / 2;
		float startY = ivLeft3.getY() + ivLeft3.getHeight() / 2;

		ImageView destImageView = null;
		if (ivLeft3.getTag() == ivRight1.getTag())
			destImageView = ivRight1;
		else if (ivLeft3.getTag() == ivRight2.getTag())
			destImageView = ivRight2;
		else if (ivLeft3.getTag() == ivRight3.getTag())
			destImageView = ivRight3;
		else if (ivLeft3.getTag() == ivRight4.getTag())
			destImageView = ivRight4;

		float endX = llRightPane.getX() + destImageView.getWidth() / 2;
		float endY = destImageView.getY() + destImageView.getHeight() / 2;

		ivPointingHand.setX(startX);
		ivPointingHand.setY(startY);

		// The hand glides from start to end over 3 seconds, then onAnimationEnd hides the overlay.
		ivPointingHand.animate()
				.x(endX)
				.y(endY)
				.setDuration(3000)
				.setListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{

					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
						frHelp.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{

					}
				});
	}

	private void setWidgetReferences()
	{
		drawView = findViewById(R.id.drawView);

		llRightPane = findViewById(R.id.llRight);
		llLeftPane = findViewById(R.id.llLeft);

		ivRight1 = findViewById(R.id.ivRight1);
		ivRight2 = findViewById(R.id.ivRight2);
		ivRight3 = findViewById(R.id.ivRight3);
		ivRight4 = findViewById(R.id.ivRight4);
		ivLeft1 = findViewById(R.id.ivLeft1);
		ivLeft2 = findViewById(R.id.ivLeft2);
		ivLeft3 = findViewById(R.id.ivLeft3);
		ivLeft4 = findViewById(R.id.ivLeft4);
	}

	private void setEventListeners()
	{
		drawView.setListener(this);
	}

	private void addPics()
	{
		// Draws four distinct indexes without replacement: each pick removes the chosen element,
		// so the nextInt bound shrinks, e.g. 10, 9, 8, 7 with ten resources.
		ArrayList<Integer> allPics = Utils.getAllPicsFromRes("memory_");

		if (allPics == null || allPics.size() == 0)
			return;

		Random random = new Random();
		int randomNumber;

		randomNumber = random.nextInt(allPics.size());
		pics.add(allPics.get(randomNumber));
		allPics.remove(randomNumber);

		randomNumber = random.nextInt(allPics.size());
		pics.add(allPics.get(randomNumber));
		allPics.remove(randomNumber);

		randomNumber = random.nextInt(allPics.size());
		pics.add(allPics.get(randomNumber));
		allPics.remove(randomNumber);

		randomNumber = random.nextInt(allPics.size());
		pics.add(allPics.get(randomNumber));
		allPics.remove(randomNumber);
	}

	private void populatePics()
	{
		Collections.shuffle(pics);
		ArrayList<Integer> rightPics = new ArrayList<>();
		rightPics.addAll(pics);

		Collections.shuffle(pics);
		ArrayList<Integer> leftPics = new ArrayList<>();
		leftPics.addAll(pics);

		//if rightPics and leftPics are same then repeat populate
		if (rightPics.get(0) == leftPics.get(0) && rightPics.get(1) == leftPics.get(1)
				&& rightPics.get(2) == leftPics.get(2) && rightPics.get(3) == leftPics.get(3))
		{
			// The recursion reshuffles both lists, and only a fully identical order is rejected.
			// For example, right [a,b,c,d] with left [b,a,c,d] is kept, even though rows 3 and 4
			// line up.
			populatePics();
			return;
		}

		ivRight1.setImageResource(rightPics.get(0));
		ivRight2.setImageResource(rightPics.get(1));
		ivRight3.setImageResource(rightPics.get(2));
		ivRight4.setImageResource(rightPics.get(3));
		// Tags hold the resource id; onPathDrawn and showHelp compare tags to decide which left
		// and right images show the same picture.
		ivRight1.setTag(rightPics.get(0));
		ivRight2.setTag(rightPics.get(1));
		ivRight3.setTag(rightPics.get(2));
		ivRight4.setTag(rightPics.get(3));

		ivLeft1.setImageResource(leftPics.get(0));
		ivLeft2.setImageResource(leftPics.get(1));
		ivLeft3.setImageResource(leftPics.get(2));
		ivLeft4.setImageResource(leftPics.get(3));
		ivLeft1.setTag(leftPics.get(0));
		ivLeft2.setTag(leftPics.get(1));
		ivLeft3.setTag(leftPics.get(2));
		ivLeft4.setTag(leftPics.get(3));
	}

	private void loadSounds()
	{
		// Two separate pools, each allowing up to 10 simultaneous streams, hold one sound apiece;
		// the returned ids are what play uses.
		soundSuccess = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIdSuccess = soundSuccess.load(this, R.raw.success, 1);
		soundFailure = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIdFailure = soundFailure.load(this, R.raw.fail, 1);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// onCreate returns before loadSounds when there are no pictures.
		if (soundSuccess != null)
		{
			// Both pools are created together in loadSounds, so one null check covers both.
			soundSuccess.release();
			soundFailure.release();
		}
	}

	private void playSuccess()
	{
		// Plays at full volume on both channels, with loop 0 meaning no repeat, at normal rate 1.
		soundSuccess.play(soundIdSuccess, 1, 1, 1, 0, 1f);
	}

	private void playFailure()
	{
		soundFailure.play(soundIdFailure, 1, 1, 1, 0, 1f);
	}

	@Override
	public void onPathDrawn(Pair<Float, Float> startP, Pair<Float, Float> endP)
	{
		// Every rejected line is removed with onClickUndo and a failure sound, leaving the flags
		// untouched.
		ImageView iv1 = checkIfStartPointInRange(startP);
		if (iv1 == null)
		{
			drawView.onClickUndo();
			playFailure();
			return;
		}

		ImageView iv2 = checkIfEndPointInRange(endP);
		if (iv2 == null)
		{
			drawView.onClickUndo();
			playFailure();
			return;
		}

		// A line that starts and ends on the same image is rejected, as is a link between two
		// different pictures.
		if (iv1 == iv2)
		{
			drawView.onClickUndo();
			playFailure();
			return;
		}

		if (iv1.getTag() != iv2.getTag())
		{
			drawView.onClickUndo();
			playFailure();
			return;
		}

		// Left images are checked first. When the four pictures differ, a valid match has one left
		// image, so its branch records it and the right flags stay false here. A left image that
		// is already matched rejects a new line.
		if (iv1 == ivLeft1 || iv2 == ivLeft1)
		{
			if (ivLeft1Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivLeft1Done = true;
		}

		else if (iv1 == ivLeft2 || iv2 == ivLeft2)
		{
			if (ivLeft2Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivLeft2Done = true;
		}

		else if (iv1 == ivLeft3 || iv2 == ivLeft3)
		{
			if (ivLeft3Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivLeft3Done = true;
		}

		else if (iv1 == ivLeft4 || iv2 == ivLeft4)
		{
			if (ivLeft4Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivLeft4Done = true;
		}

		else if (iv1 == ivRight1 || iv2 == ivRight1)
		{
			if (ivRight1Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivRight1Done = true;
		}

		else if (iv1 == ivRight2 || iv2 == ivRight2)
		{
			if (ivRight2Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivRight2Done = true;
		}

		else if (iv1 == ivRight3 || iv2 == ivRight3)
		{
			if (ivRight3Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivRight3Done = true;
		}

		else if (iv1 == ivRight4 || iv2 == ivRight4)
		{
			if (ivRight4Done)
			{
				drawView.onClickUndo();
				playFailure();
				return;
			}
			ivRight4Done = true;
		}

		// Each pair counts as done if either of its flags is set; once all four are, the congrats
		// activity opens instead of the success sound playing.
		if ((ivLeft1Done || ivRight1Done) &&
				(ivLeft2Done || ivRight2Done) &&
				(ivLeft3Done || ivRight3Done) &&
				(ivLeft4Done || ivRight4Done))
		{
			//game ended. start a congrats activity
			Intent i = new Intent(this, Congrats.class);
			startActivityForResult(i, CONGRATS_REQUEST);
			// Zero animations make the screen switch instantly.
			overridePendingTransition(0, 0);
		}
		else
		{
			playSuccess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CONGRATS_REQUEST && resultCode == RESULT_OK)
		{
			// A missing "result" extra counts as try again. Try again finishes this instance and
			// starts a fresh one, which picks new pictures and clears all flags. Other codes, or a
			// cancelled congrats screen, leave the game as is.
			int result = data.getIntExtra("result", RESULT_TRY_AGAIN);
			if (result == RESULT_TRY_AGAIN)
			{
				finish();
				startActivity(new Intent(this, MainConnectImages.class));
				overridePendingTransition(0, 0);
			}
			else if (result == RESULT_GO_HOME)
			{
				finish();
			}
		}
	}

	/**
	 * Hit test: x must lie strictly inside a pane's span, then y strictly inside one image's span
	 * in that pane; the left pane is tried first. For example, with the left pane at x 0 and width
	 * 300, and ivLeft2 at y 200 and height 200, the point (150, 250) gives ivLeft2, while y
	 * exactly 200 returns null.
	 */
	private ImageView checkIfStartPointInRange(Pair<Float, Float> p)
	{
		ImageView iv = null;

		//search in left pane
		if (llLeftPane.getX() < p.first && p.first < llLeftPane.getX() + llLeftPane.getWidth())
		{
			if (ivLeft1.getY() < p.second && p.second < ivLeft1.getY() + ivLeft1.getHeight())
			{
				iv = ivLeft1;
			}
			else if (ivLeft2.getY() < p.second && p.second < ivLeft2.getY() + ivLeft2.getHeight())
			{
				iv = ivLeft2;
			}
			else if (ivLeft3.getY() < p.second && p.second < ivLeft3.getY() + ivLeft3.getHeight())
			{
				iv = ivLeft3;
			}
			else if (ivLeft4.getY() < p.second && p.second < ivLeft4.getY() + ivLeft4.getHeight())
			{
				iv = ivLeft4;
			}
		}

		//search in right pane
		else if (llRightPane.getX() < p.first && p.first < llRightPane.getX() + llRightPane.getWidth())
		{
			if (ivRight1.getY() < p.second && p.second < ivRight1.getY() + ivRight1.getHeight())
			{
				iv = ivRight1;
			}
			else if (ivRight2.getY() < p.second && p.second < ivRight2.getY() + ivRight2.getHeight())
			{
				iv = ivRight2;
			}
			else if (ivRight3.getY() < p.second && p.second < ivRight3.getY() + ivRight3.getHeight())
			{
				iv = ivRight3;
			}
			else if (ivRight4.getY() < p.second && p.second < ivRight4.getY() + ivRight4.getHeight())
			{
				iv = ivRight4;
			}
		}

		return iv;
	}

	/**
	 * The same test as checkIfStartPointInRange, applied to the line's end point.
	 */
	private ImageView checkIfEndPointInRange(Pair<Float, Float> p)
	{
		ImageView iv = null;

		//search in left pane
		if (llLeftPane.getX() < p.first && p.first < llLeftPane.getX() + llLeftPane.getWidth())
		{
			if (ivLeft1.getY() < p.second && p.second < ivLeft1.getY() + ivLeft1.getHeight())
			{
				iv = ivLeft1;
			}
			else if (ivLeft2.getY() < p.second && p.second < ivLeft2.getY() + ivLeft2.getHeight())
			{
				iv = ivLeft2;
			}
			else if (ivLeft3.getY() < p.second && p.second < ivLeft3.getY() + ivLeft3.getHeight())
			{
				iv = ivLeft3;
			}
			else if (ivLeft4.getY() < p.second && p.second < ivLeft4.getY() + ivLeft4.getHeight())
			{
				iv = ivLeft4;
			}
		}

		//search in right pane
		else if (llRightPane.getX() < p.first && p.first < llRightPane.getX() + llRightPane.getWidth())
		{
			if (ivRight1.getY() < p.second && p.second < ivRight1.getY() + ivRight1.getHeight())
			{
				iv = ivRight1;
			}
			else if (ivRight2.getY() < p.second && p.second < ivRight2.getY() + ivRight2.getHeight())
			{
				iv = ivRight2;
			}
			else if (ivRight3.getY() < p.second && p.second < ivRight3.getY() + ivRight3.getHeight())
			{
				iv = ivRight3;
			}
			else if (ivRight4.getY() < p.second && p.second < ivRight4.getY() + ivRight4.getHeight())
			{
				iv = ivRight4;
			}
		}

		return iv;
	}
}
