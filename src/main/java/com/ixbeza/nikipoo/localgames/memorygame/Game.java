/*
 * Runs one round of a memory pairs game. onCreate reads the start level from the intent and the
 * difficulty from shared preferences, then sets the grid size and time limit; newGame builds a
 * table of face-down image tiles, and loadTiles shuffles image indices into `tiles` so each one
 * appears exactly twice. A click flips a card into firstTile or secondTile. After a second,
 * different tile, a one-second Timer messages UpdateTilesHandler, whose checkTiles runs on the
 * main thread under `lock` and either hides the pair or turns both cards back. When the last pair
 * is matched, onGameComplete scores the round, saves it through DBHelper and CommonUtils, and
 * opens Congrats, whose reply restarts or closes this screen.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.localgames.connectimages.Congrats;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Game extends AppCompatActivity {

    /**
     * Request code and result values exchanged with Congrats and read back in onActivityResult.
     */
    public static final int CONGRATS_REQUEST = 1;
    public static final int RESULT_TRY_AGAIN = 1;
    public static final int RESULT_GO_HOME = 2;

    /**
     * Shared monitor held by the click listener, the TimerTask and UpdateTilesHandler, so a
     * selection change and a pair check never interleave.
     */
    private static final Object lock = new Object();

    /**
     * Grid size set by the difficulty branch in onCreate; it must be set before newGame, because
     * createTableRow, loadTiles and the `tiles` array all read it.
     */
    private static int COL_COUNT;
    private static int ROW_COUNT;

    /**
     * Indexed [column][row]; each value is an index into `images`, and every value appears in
     * exactly two cells.
     */
    private int[][] tiles;
    /**
     * The current selection: clicks are accepted only while at least one of these is null, and
     * checkTiles clears both.
     */
    private Tile firstTile;
    private Tile secondTile;
    /**
     * Number of completed pair attempts, shown on screen and subtracted from the final score.
     */
    private int tries = 0;

    User user;
    private CommonUtils commonUtils;
    private Context context;
    String difficulty;

    Integer startLevel;
    Integer maxUnlockLevel; //user's unlock level based on game difficulty

    /**
     * Pairs still unmatched (half the card count); the countdown thread stops when this reaches
     * zero.
     */
    private int hits = 0;
    private int score = 0;
    private UpdateTilesHandler tilesHandler;
    private Handler progressBarHandler;
    private List<Drawable> images;
    private Drawable backImage;
    private DBHelper myDB;
    private SoundPool sound, successSoundPool, failSoundPool;
    private int soundSuccess;
    private int soundFail;
    private int soundCongo;

    private TableLayout mainTable;
    private RelativeLayout game_layout;

    private ProgressBar progressBar;
    private TextView tv_time;
    private TextView tv_score;
    private TextView tv_tries;
    /**
     * Seconds left on the countdown; whatever remains at completion is added to the score.
     */
    private int progressStatus;
    private boolean startProgress = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_local);

        //initializing
        myDB = new DBHelper(this);
        commonUtils = new CommonUtils(this);
        user = commonUtils.getUserSessionDetails();
        tilesHandler = new UpdateTilesHandler();
        progressBarHandler = new Handler();
        mainTable = findViewById(R.id.layout_game);
        context = mainTable.getContext();
        game_layout = findViewById(R.id.activity_game);
        progressBar = findViewById(R.id.progressbar);
        tv_time = findViewById(R.id.time);
        tv_score = findViewById(R.id.score);
        tv_tries = findViewById(R.id.tries);

        //Game Data
        startLevel = (Integer) getIntent().getExtras().get("startLevel");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        difficulty = sharedPreferences.getString("memory_difficulty_level", "Medium");
        images = Utils.getAllPicsFromRes(this, "memory_"); //load tile images for game
        if (images == null || images.size() == 0) finish();
        backImage = getResources().getDrawable(R.drawable.back_image);

        tv_time.setText(getTime(progressStatus));
        //setting difficulty properties and unlock level based on difficulty set by user
        if ("Easy".equals(difficulty) || "Fácil".equals(difficulty) || "簡單".equals(difficulty)) {
            difficulty = "Easy";
            COL_COUNT = 2;// 2 *x 4 = 8 CARD
            ROW_COUNT = 4;
            hits = 4;
            maxUnlockLevel = user.getEasyUnlockLevel();
            // Clamping keeps the time limit positive: level 7 gives 65 - 6*10 = 5 seconds, and
            // level 3 gives 45.
            if (startLevel > 7) {
                startLevel = 7; //Easy difficulty can't start above level 7
            }
            progressBar.setMax(65 - (startLevel-1)*10);
            progressStatus = 65 - (startLevel-1)*10;

        } else if ("Medium".equals(difficulty) || "Medio".equals(difficulty) || "中".equals(difficulty)) {
            difficulty = "Medium";
            COL_COUNT = 3;// 3 *x 4 = 12 CARD
            ROW_COUNT = 4;
            hits = 6;
            maxUnlockLevel = user.getMediumUnlockLevel();
            if (startLevel > 7) {
                startLevel = 7; //Medium difficulty can't start above level 7
            }
            progressBar.setMax(65 - (startLevel-1)*10);
            progressStatus = 65 - (startLevel-1)*10;

        } else if ("Hard".equals(difficulty) || "Difícil".equals(difficulty) || "硬".equals(difficulty)) {
            difficulty = "Hard";
            COL_COUNT = 4;// 4 *x 5 = 20 CARD
            ROW_COUNT = 5;
            hits = 10;
            maxUnlockLevel = user.getHardUnlockLevel();
            if (startLevel > 10) {
                startLevel = 10; //Hard difficulty can't start above level 10
            }
            // Hard allows three more levels: level 10 gives 95 - 9*10 = 5 seconds.
            progressBar.setMax(95 - (startLevel-1)*10);
            progressStatus = 95 - (startLevel-1)*10;
        }

        // Runs after the difficulty branch so that COL_COUNT, ROW_COUNT and `difficulty` are set
        // when the tiles are sized and built.
        newGame(); //Start game

        //game sounds
        successSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundSuccess = successSoundPool.load(context, R.raw.success, 1);
        failSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundFail = failSoundPool.load(context, R.raw.fail, 1);
        sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    private void newGame() { //Start new game
        tiles = new int[COL_COUNT][ROW_COUNT];
        TableLayout tl = findViewById(R.id.layout_game);//load main gamelayout

        for (int y = 0; y < ROW_COUNT; y++) { //each ROW
            tl.addView(createTableRow(y));
        }

        // Only firstTile is reset here; secondTile starts as null because the field is new.
        firstTile = null;//reset selected tiles
        loadTiles();//randomize tiles position
    }

    private void loadTiles() {
        try {
            final int totalCard = ROW_COUNT * COL_COUNT; //total cards to feed the tiles

            //Load temp tile list in order
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < totalCard; i++) {
                list.add(i);
            }

            Random random = new Random();

            //Randomize tiles position
            for (int i = totalCard - 1; i >= 0; i--) {
                int t = 0;
                if (i > 0) {
                    t = random.nextInt(i);
                }

                t = list.remove(t);

                // Cell i maps to column i % COL_COUNT and row i / COL_COUNT. Reducing modulo half
                // the card count pairs the values up: with 8 cards, 1 and 5 both become image 1.
                tiles[i % COL_COUNT][i / COL_COUNT] = t % (totalCard / 2); //fill tiles with card images
            }
        } catch (Exception e) {
        }
    }

    private TableRow createTableRow(int y) {
        TableRow tr = new TableRow(context);
        // Weight 1 spreads the rows evenly down the table height.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        tr.setLayoutParams(layoutParams);
        tr.setHorizontalGravity(Gravity.CENTER);

        for (int x = 0; x < COL_COUNT; x++) { //each COL
            tr.addView(createImageButtonTile(x, y));
        }

        return tr;
    }

    /**
     * Creating button image of each tiles
     */
    private View createImageButtonTile(final int x, final int y) {
        ImageView imageButton = new ImageView(context);

        //calculating image size based on screen dim and difficulty levels
        int screenWidth = Utils.getScreenDimens(this).first;
        // Usable height is the screen height minus 160 dp reserved for the controls around the
        // grid.
        int screenHeight = Utils.getScreenDimens(this).second - (int) new Utils().dpToPix(this, 160);
        int imgWidth = 0;
        int imgHeight = 0;
        if (difficulty.equals("Easy")) {
            imgWidth = (int) (screenWidth / 2.2);
            imgHeight = (int) (screenHeight / 4.6);
        } else if (difficulty.equals("Medium")) {
            imgWidth = (int) (screenWidth / 3.1);
            imgHeight = (int) (screenHeight / 4.6);
        } else if (difficulty.equals("Hard")) {
            imgWidth = (int) (screenWidth / 4.2);
            imgHeight = (int) (screenHeight / 5.8);
        }

        // Tiles are square, using the smaller dimension. For example, 1080 px wide and 1500 px
        // usable on Easy gives 490 and 326, so each tile is 326 px.
        int min = Math.min(imgWidth, imgHeight);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(min, min);
        imageButton.setLayoutParams(layoutParams);

        imageButton.setImageDrawable(backImage);
        // Encodes the grid position in the view id, for example x=3, y=4 gives 304; the click
        // handler decodes it as 304/100 and 304%100, which needs y below 100.
        imageButton.setId(x * 100 + y);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                synchronized (lock) { //lock while handling the click
                    if (startProgress) {
                        startTimer(); //start the progress bar on first tile flip
                        startProgress = false;
                    }
                    // While two tiles await comparison, extra clicks are ignored until checkTiles
                    // clears the selection.
                    if (firstTile == null || secondTile == null) {
                        int id = view.getId();

                        int x = id / 100;
                        int y = id % 100;

                        flipTile((ImageView) view, x, y);
                    }
                }
            }
        });

        return imageButton;
    }

    /**
     * Formats seconds as mm:ss, for example 75 gives minutes 1 and seconds 15, so "01:15".
     */
    private String getTime(int time) {
        int minutes = time / 60;
        int seconds = time - (minutes * 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Reveals the try-again button and counts down once per second on a background thread.
     */
    private void startTimer() {
        findViewById(R.id.btn_tryagain).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() { //start and update the progress bar every second
                // The loop also ends when hits reaches 0, which freezes progressStatus so
                // onGameComplete scores the time left.
                while (progressStatus > 0 && hits != 0) {
                    progressStatus--;
                    // Views may only be touched on the main thread, so each tick posts its UI
                    // update through a Handler.
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progressStatus);
                            tv_time.setText(getTime(progressStatus));
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    private void flipTile(final ImageView iv, final int x, final int y) {
        //reveal the tiles
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flip);
        anim.setTarget(iv);
        anim.setDuration(400);
        anim.start();

        // The face image is swapped after 200 ms, half of the 400 ms flip animation, so it changes
        // mid-turn.
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv.setImageDrawable(images.get(tiles[x][y])); //load the tiles images
            }
        }, 200);

        if (firstTile == null) {
            firstTile = new Tile(x, y, iv); //save first tile
        } else {
            // Clicking the already selected tile replays the flip but records no second tile and
            // counts no try.
            if (firstTile.x == x && firstTile.y == y) {
                return; //first tile can not be selected again
            }

            secondTile = new Tile(x, y, iv); //save second tile
            tries++;
            tv_tries.setText("" + tries);

            // The TimerTask runs on the Timer's own thread, so it only sends a message;
            // UpdateTilesHandler then runs checkTiles on the main thread.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            tilesHandler.sendEmptyMessage(0); //call handler to check tiles similarity
                        }
                    } catch (Exception e) {
                    }
                }
            };

            // The one-second delay leaves both faces visible before they are compared and then
            // hidden or turned back.
            new Timer(false).schedule(timerTask, 1 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sound.release();
        successSoundPool.release();
        failSoundPool.release();
    }

    /**
     * Closing the activity returns to the screen that launched it.
     */
    public void startNewGame(View view) { //new game clicked
        this.finish();
    }

    /**
     * Restarts with the same intent, so the same startLevel is replayed; the transition overrides
     * suppress the close and open animations.
     */
    public void tryAgain(View view) { //try again clicked
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish(); //terminate current activity
        overridePendingTransition(0, 0);
        startActivity(intent); //restart activity (new game)
        overridePendingTransition(0, 0);
    }

    /**
     * Score = 10 per pair + seconds left + startLevel*20 - tries, floored at 0. For example, Easy
     * at level 3 with 20 seconds left and 6 tries gives 40 + 20 + 60 - 6 = 114.
     */
    private void onGameComplete() {
        //calculate game score
        score += progressStatus;
        score += startLevel * 20;
        score -= tries;
        if (score < 0) score = 0;
        tv_score.setText("" + score);

        //saving users's score into user_gamescore
        myDB.insertUserScore(user.getId(), startLevel, user.getName(), "" + score, difficulty.toLowerCase());

        //update unlock level of user in db and shared preferences if user win his current unlock level
        if (maxUnlockLevel == startLevel) {
            myDB.updateUserUnlockLevel(user.getId(), difficulty, startLevel+1);
            commonUtils.updateSessionDetails(difficulty, startLevel+1);
        }

        //send data to congrats page
        Intent intent = new Intent(this, Congrats.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("score", ""+score);
        intent.putExtra("difficulty", difficulty);
        // Congrats receives the next level, one above the level just played.
        intent.putExtra("startLevel", startLevel+1);
        startActivityForResult(intent, CONGRATS_REQUEST);

        sound.play(soundCongo, 1, 1, 1, 0, 1);
    }

    //getting any data sent back from result activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONGRATS_REQUEST && resultCode==RESULT_OK) {
            // A missing "result" extra is treated as try again.
            int result = data.getIntExtra("result", RESULT_TRY_AGAIN);
            if (result == RESULT_TRY_AGAIN) {
                tryAgain(null);
            } else if (result == RESULT_GO_HOME) {
                finish();
            }
        }
    }

    class UpdateTilesHandler extends Handler { //call checktiles method
        public void handleMessage(Message msg) {
            synchronized (lock) {
                checkTiles();
            }
        }
    }

    /**
     * Called only after both firstTile and secondTile are set; compares their image indices and
     * always clears the selection afterwards.
     */
    public void checkTiles() {
        if (tiles[secondTile.x][secondTile.y] == tiles[firstTile.x][firstTile.y]) {
            successSoundPool.play(soundSuccess, 1, 1, 1, 0, 1); //sound on success
            firstTile.button.setVisibility(View.INVISIBLE); //hiding tiles
            secondTile.button.setVisibility(View.INVISIBLE); //hiding tiles
            hits--;
            score += 10; //increase score for each hit
            tv_score.setText("" + score);
            // Matching the last pair ends the game; hits was set to the pair count in onCreate.
            if (hits == 0) {
                onGameComplete();
            }
        } else {
            failSoundPool.play(soundFail, 1, 1, 1, 0, 1); //sound on unsuccessful
            secondTile.button.setImageDrawable(backImage); //reseting tiles
            firstTile.button.setImageDrawable(backImage); //reseting tiles
        }

        firstTile = null;
        secondTile = null;
    }
}
