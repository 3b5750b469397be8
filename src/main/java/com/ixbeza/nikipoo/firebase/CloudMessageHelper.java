/*
 * Handles data-only cloud messages from arrival to display. processMessage drops expired or
 * already-seen messages by id and applies settings-only actions directly. Other messages either
 * become a system notification or are queued in a Room table to be shown later as a dialog.
 * Tapping an in-app notification reopens MainActivity with the raw key-value map, which
 * checkPushIntent turns into navigation. checkDialog pops one queued message per call and routes
 * the dialog's confirm button the same way. Two Room databases are shared state, one of received
 * ids and one of pending dialog messages, and each helper opens and closes its own instance per
 * call.
 */
package com.ixbeza.nikipoo.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.room.Room;

import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.model.CloudMessage;
import com.ixbeza.nikipoo.model.CloudMessageId;
import com.ixbeza.nikipoo.room.dialognotifications.CloudMessageDb;
import com.ixbeza.nikipoo.room.processedcloudmessages.CloudMessageIdDb;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.ProfileEditActivity;
import com.ixbeza.nikipoo.ui.activities.RankingActivity;
import com.ixbeza.nikipoo.ui.activities.RawPageActivity;
import com.ixbeza.nikipoo.ui.activities.VideoListActivity;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.utils.BitmapUtil;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudMessageHelper {

    /**
     * Codes carried in the message's "action" value. -1, 8 and 10 only change stored state or the
     * dialog queue, and the others choose where a tap leads.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_NEW_CONTENT = 1;
    public static final int ACTION_OPEN_PROFILE = 2;
    public static final int ACTION_OPEN_LEADERBOARD = 3;
    public static final int ACTION_HOME_PAGE = 4;
    public static final int ACTION_RAW_PAGE = 5;
    public static final int ACTION_GAME = 6;
    public static final int ACTION_OPEN_LINK = 7;
    public static final int ACTION_DISCOUNT_GUIDE_VISIBILITY = 8;
    public static final int ACTION_OPEN_NEW_VIDEO = 9;
    public static final int ACTION_SHOW_CREATIVITY = 10;
    public static final int ACTION_CANCEL_NOTIFICATION = -1;

    /**
     * Codes carried in "display_type". Only 1 and 2 are branched on, so any other value, including
     * 0, shows nothing for a navigation action.
     */
    public static final int DISPLAY_NONE = 0;
    public static final int DISPLAY_NOTIFICATION = 1;
    public static final int DISPLAY_DIALOG = 2;

    /**
     * Works in a fixed order: expiry, then the duplicate check, then dispatch. A missing or
     * non-numeric required key throws inside the try, and the message is dropped with only a
     * printed stack trace.
     */
    public static void processMessage(Context context, HashMap<String, String> jsonMessage) {

        try {

            // expiration_time is in seconds, and a negative value means no expiry. For example
            // "100" expires once the clock passes 100000 ms, while "-1" never expires.
            long expirationTime = Long.valueOf(jsonMessage.get("expiration_time"));
            if (expirationTime >= 0) {
                if (System.currentTimeMillis() > expirationTime * 1000) {
                    return;
                }
            }

            // The id is recorded before the message is acted on, so a message whose later handling
            // throws still counts as seen, and a redelivery of it is ignored.
            int id = Integer.valueOf(jsonMessage.get("cloud_message_id"));
            if (alreadyReceived(context, id)) {
                Log.i("yyyyyyyyyy", "old");
                return;
            } else {
                Log.i("yyyyyyyyyy", "new");
                addToAlreadyReceivedDb(context, id);
            }

            int displayType = Integer.parseInt(jsonMessage.get("display_type"));
            int action = Integer.parseInt(jsonMessage.get("action"));

            // These three actions are handled whatever display_type says, and none of them shows
            // anything to the user.
            if (action == ACTION_CANCEL_NOTIFICATION) {
                cancelDialogMessage(context, Integer.parseInt(jsonMessage.get("cancelled_message_id")));
            } else if (action == ACTION_DISCOUNT_GUIDE_VISIBILITY) {
                SharedPref.setDiscountGuideVisibility(context, Integer.parseInt(jsonMessage.get("discount_guide_visibility")));
            } else if (action == ACTION_SHOW_CREATIVITY) {
                SharedPref.setShowCreativity(context, Boolean.parseBoolean(jsonMessage.get("show_creativity")));
            } else {
                if (displayType == DISPLAY_NOTIFICATION) {

                    // Actions that navigate inside the app share one PendingIntent builder. With
                    // display_type 1, an action outside these three branches posts nothing.
                    if (action == ACTION_HOME_PAGE || action == ACTION_NEW_CONTENT || action == ACTION_OPEN_PROFILE || action == ACTION_RAW_PAGE ||
                            action == ACTION_GAME || action == ACTION_OPEN_LEADERBOARD || action == ACTION_OPEN_NEW_VIDEO) {
                        createAndSendNotification(context, jsonMessage, CloudMessageHelper.getPendingIntentForApp(context, jsonMessage));
                    } else if (action == ACTION_OPEN_LINK) {
                        createAndSendNotification(context, jsonMessage, CloudMessageHelper.getPendingIntentForLink(context, jsonMessage));
                    } else if (action == ACTION_NONE) {
                        createAndSendNotification(context, jsonMessage, null);
                    }

                } else if (displayType == DISPLAY_DIALOG) {
                    // Dialog messages are only queued here, and checkDialog shows them later.
                    addToNotificationDb(context, CloudMessage.getCloudMessage(jsonMessage));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MainActivity is opened with the whole message map under the "map" extra, which
     * checkPushIntent reads back. A failure returns null, and the notification then has no tap
     * action.
     */
    public static PendingIntent getPendingIntentForApp(Context context, HashMap<String, String> jsonMessage) {

        PendingIntent pendingIntent = null;

        try {

            // A time-based request code keeps separate notifications from matching one
            // PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite an earlier
            // notification's map with a later one's.
            int requestCode = (int) System.currentTimeMillis();

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("map", jsonMessage);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pendingIntent;
    }

    /**
     * Loads every stored id and scans them linearly. The database can be closed first because the
     * list is already in memory.
     */
    private static boolean alreadyReceived(Context context, int id) {

        CloudMessageIdDb cloudMessageIdDb = Room.databaseBuilder(context, CloudMessageIdDb.class, Const.CLOUD_MESSAGE_IDS_DATABASE_NAME).allowMainThreadQueries().build();

        List<CloudMessageId> cloudMessageIdList = cloudMessageIdDb.cloudMessageIdDAO().getAll();
        cloudMessageIdDb.close();
        for (CloudMessageId cloudMessageId : cloudMessageIdList) {
            if (cloudMessageId.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * processMessage only calls this after alreadyReceived returned false, so each id is inserted
     * once through that path.
     */
    private static void addToAlreadyReceivedDb(Context context, int id) {

        CloudMessageIdDb cloudMessageIdDb = Room.databaseBuilder(context, CloudMessageIdDb.class, Const.CLOUD_MESSAGE_IDS_DATABASE_NAME).allowMainThreadQueries().build();

        CloudMessageId cloudMessageId = new CloudMessageId();
        cloudMessageId.setId(id);

        cloudMessageIdDb.cloudMessageIdDAO().insert(cloudMessageId);
        cloudMessageIdDb.close();
    }

    /**
     * Opens the message's "url" in whatever app handles ACTION_VIEW for it. With request code 0
     * and no flags, notifications for the same URL resolve to the same PendingIntent. Any
     * exception yields null, and the notification then opens nothing.
     */
    public static PendingIntent getPendingIntentForLink(Context context, HashMap<String, String> jsonMessage) {

        PendingIntent pendingIntent = null;

        try {

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonMessage.get("url")));

            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pendingIntent;
    }

    /**
     * The notification is posted on a fresh single-thread executor because the optional image is
     * downloaded from a URL inside the task. shutdown() right after submit lets the queued task
     * finish but accepts no further work.
     */
    public static void createAndSendNotification(Context context, HashMap<String, String> jsonMessage, PendingIntent pendingIntent) {

        ExecutorService executorService = Executors.newFixedThreadPool(1);

        executorService.submit(new Runnable() {
            @Override
            public void run() {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                int notificationId = new Random().nextInt(1000); /* Random id so a new notification does not overwrite an earlier one */

                // Channels exist only from Android O, and the channel id created here must match
                // the id given to the builder below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "nikipoo";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "nikipoo_android", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription("nikipoo_android_app");
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nikipoo")
                        .setSmallIcon(R.drawable.ic_launcher_for_round)
                        .setContentTitle(jsonMessage.get("display_title"))
                        .setContentText(jsonMessage.get("display_text"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);

                // The big-picture style is added only when an image URL is present and the
                // download returns a bitmap. Otherwise the same text-only notification is posted.
                if (jsonMessage.get("display_image") != null && !jsonMessage.get("display_image").isEmpty()) {

                    Bitmap bmp = BitmapUtil.getBitmapFromURL(jsonMessage.get("display_image"));

                    if (bmp != null) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bmp));
                        notificationManager.notify(notificationId, builder.build());
                    } else {
                        notificationManager.notify(notificationId, builder.build());
                    }

                } else {
                    notificationManager.notify(notificationId, builder.build());
                }

            }
        });
        executorService.shutdown();
    }

    /**
     * Receives the Intent that opened MainActivity. An Intent without the "map" extra is ignored,
     * so ordinary launches do nothing. The map was stored by getPendingIntentForApp, so its values
     * are still strings and are parsed here.
     */
    public static void checkPushIntent(MainActivity activity, Intent intent) {

        try {

            HashMap<String, String> jsonMessage = (HashMap<String, String>) intent.getSerializableExtra("map");

            if (jsonMessage == null) {
                return;
            }

            int action = Integer.valueOf(jsonMessage.get("action"));

            // New content needs which_button, which_item and champion_id. If one is missing, the
            // parse throws, the exception is caught, and nothing is loaded. A which_button equal
            // to Const.BUTTON_APP picks the mini-apps fragment, and any other value picks the
            // content fragment.
            if (action == ACTION_NEW_CONTENT) {
                Bundle bundle = new Bundle();
                bundle.putInt("which_button", Integer.valueOf(jsonMessage.get("which_button")));
                bundle.putInt("which_item", Integer.valueOf(jsonMessage.get("which_item")));
                bundle.putInt("champion_id", Integer.valueOf(jsonMessage.get("champion_id")));

                if (Integer.valueOf(jsonMessage.get("which_button")) == Const.BUTTON_APP) {
                    activity.loadFragment(MainActivity.FRAGMENT_MINI_APPS, bundle);
                } else {
                    activity.loadFragment(MainActivity.FRAGMENT_CONTENT, bundle);
                }
            } else if (action == ACTION_OPEN_NEW_VIDEO) {
                Intent toVideoList = new Intent(activity, VideoListActivity.class);
                toVideoList.putExtra("content_id", Integer.valueOf(jsonMessage.get("content_id")));
                activity.startActivity(toVideoList);
            } else if (action == ACTION_HOME_PAGE) {

            } else if (action == ACTION_OPEN_PROFILE) {
                Intent toProfile = new Intent(activity, ProfileEditActivity.class);
                activity.startActivity(toProfile);
            } else if (action == ACTION_OPEN_LEADERBOARD) {
                Intent toRanking = new Intent(activity, RankingActivity.class);
                activity.startActivity(toRanking);
            } else if (action == ACTION_GAME) {

            } else if (action == ACTION_RAW_PAGE) {
                // This path passes the whole map with sender "notification". checkDialog passes a
                // CloudMessage under "cloudMessage" with sender "dialog", so RawPageActivity
                // receives one of two shapes.
                Intent rawPageIntent = new Intent(activity, RawPageActivity.class);
                rawPageIntent.putExtra("sender", "notification");
                rawPageIntent.putExtra("map", jsonMessage);
                activity.startActivity(rawPageIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one message for checkDialog. allowMainThreadQueries lets this run on the thread that
     * delivers the push.
     */
    public static void addToNotificationDb(Context context, CloudMessage cloudMessage) {

        CloudMessageDb cloudMessageDb = Room.databaseBuilder(context, CloudMessageDb.class, Const.CLOUD_MESSAGES_DATABASE_NAME).allowMainThreadQueries().build();

        cloudMessageDb.cloudMessageDAO().insert(cloudMessage);

        cloudMessageDb.close();
    }

    /**
     * Shows at most one queued message per call. The first row getAll returns is deleted before
     * its expiry is checked, so an expired message is discarded silently and the next call moves
     * on to the following row.
     */
    public static void checkDialog(final MainActivity activity) {

        try {

            final CloudMessageDb cloudMessageDb = Room.databaseBuilder(activity, CloudMessageDb.class, Const.CLOUD_MESSAGES_DATABASE_NAME).allowMainThreadQueries().build();

            List<CloudMessage> pendingList = cloudMessageDb.cloudMessageDAO().getAll();
            if (pendingList == null || pendingList.size() <= 0) {
                cloudMessageDb.close();
                return;
            }

            final CloudMessage cloudMessage = pendingList.get(0);

            cloudMessageDb.cloudMessageDAO().deleteItem(cloudMessage);

            cloudMessageDb.close();

            // Uses the same seconds-based rule as processMessage, checked again because a message
            // can expire while it waits in the queue.
            long expirationDate = cloudMessage.getExpirationTime();
            if (expirationDate >= 0) {
                if (System.currentTimeMillis() > expirationDate * 1000) {
                    return;
                }
            }

            // Only the confirm button acts. It maps the stored fields to the same destinations as
            // checkPushIntent and also handles ACTION_OPEN_LINK, opening the URL through Utils.
            CustomGeneralDialog dialog = new CustomGeneralDialog(activity, new DialogActionListener2() {

                @Override
                public void onYes() {

                    int action = cloudMessage.getAction();

                    if (action == ACTION_NEW_CONTENT) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("which_button", cloudMessage.getWhichButton());
                        bundle.putInt("which_item", cloudMessage.getWhichItem());
                        bundle.putInt("champion_id", cloudMessage.getChampionId());

                        if (cloudMessage.getWhichButton() == Const.BUTTON_APP) {
                            activity.loadFragment(MainActivity.FRAGMENT_MINI_APPS, bundle);
                        } else {
                            activity.loadFragment(MainActivity.FRAGMENT_CONTENT, bundle);
                        }
                    } else if (action == ACTION_OPEN_NEW_VIDEO) {
                        Intent toVideoList = new Intent(activity, VideoListActivity.class);
                        toVideoList.putExtra("content_id", cloudMessage.getContentId());
                        activity.startActivity(toVideoList);
                    } else if (action == ACTION_HOME_PAGE) {

                    } else if (action == ACTION_OPEN_PROFILE) {
                        Intent toProfile = new Intent(activity, ProfileEditActivity.class);
                        activity.startActivity(toProfile);
                    } else if (action == ACTION_OPEN_LEADERBOARD) {
                        Intent toRanking = new Intent(activity, RankingActivity.class);
                        activity.startActivity(toRanking);
                    } else if (action == ACTION_GAME) {

                    } else if (action == ACTION_RAW_PAGE) {
                        Intent rawPageIntent = new Intent(activity, RawPageActivity.class);
                        rawPageIntent.putExtra("sender", "dialog");
                        rawPageIntent.putExtra("cloudMessage", cloudMessage);
                        activity.startActivity(rawPageIntent);
                    } else if (action == ACTION_OPEN_LINK) {
                        Utils.launchActionView(activity, cloudMessage.getUrl());
                    }

                }

                @Override
                public void onNo() {

                }

                @Override
                public void onDismiss() {

                }
            }, true);

            // Title and text come from the message, and the two literal strings are the confirm
            // and cancel button labels.
            dialog.setTitle(cloudMessage.getDisplayTitle()).setMessage(cloudMessage.getDisplayText()).setOk("باشه").setCancel("انصراف").show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the first queued dialog message whose id matches. Nothing changes if no row matches,
     * including when checkDialog has already shown and deleted that message.
     */
    public static void cancelDialogMessage(Context context, int cloudMessageId) {

        CloudMessageDb cloudMessageDb = Room.databaseBuilder(context, CloudMessageDb.class, Const.CLOUD_MESSAGES_DATABASE_NAME).allowMainThreadQueries().build();

        List<CloudMessage> pendingList = cloudMessageDb.cloudMessageDAO().getAll();
        for (CloudMessage cloudMessage : pendingList) {
            if (cloudMessage.getId() == cloudMessageId) {
                cloudMessageDb.cloudMessageDAO().deleteItem(cloudMessage);
                break;
            }
        }
        cloudMessageDb.close();
    }

}
